package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.ViewDdl;

/**
 * Change for adding PROCEDURE, FUNCTION, VIEW, TRIGGER.
 */
public class AddViewDdlChange extends TableChangeImplBase {
	
	/** New VIEW, PROCEDURE, FUNCTION, TRIGGER ddl */
	private ViewDdl _viewDdl;

	/**
	 * Creates a new change object.
	 * 
	 * @param tableName
	 *            The name of add object name
	 * @param newViewDdl
	 *            The new VIEW, PROCEDURE, FUNCTION, TRIGGER ddl
	 */
	public AddViewDdlChange(String tableName, ViewDdl newViewDdl){
		super(tableName);

		// The object is attached to the table named above when the change is applied.
		_viewDdl = newViewDdl;
	}

	/**
	 * Returns the VIEW, PROCEDURE, FUNCTION, TRIGGER ddl object should be created.
	 * 
	 * @return The VIEW, PROCEDURE, FUNCTION, TRIGGER ddl object should be created
	 */
	public ViewDdl getNewViewDdl() {
		return _viewDdl;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void apply(Database model, boolean caseSensitive) {
		// The object name must match a table in the model. The result is used without a null
		// check, unlike the removal change.
		Table table = findChangedTable(model, caseSensitive);

		table.addViewDdl(_viewDdl);
	}
}
