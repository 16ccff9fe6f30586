package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Change for adding a check constraint.
 */
public class AddCheckConstraintChange extends TableChangeImplBase {
	
	/** Check constraint which should be created */
	private CheckConstraint _newCheckConstraint;

	/**
	 * Creates a new change object.
	 * 
	 * @param tableName
	 *            The changed table
	 * @param newCheckConstraint
	 *            The new check constraint which should be created
	 */
	public AddCheckConstraintChange(String tableName, CheckConstraint newCheckConstraint) {
		super(tableName);

		// The constraint object is kept as given, so later edits to it also change what this
		// change adds.
		_newCheckConstraint = newCheckConstraint;
	}

	/**
	 * Returns the check constraint which should be created.
	 * 
	 * @return The check constraint which should be created
	 */
	public CheckConstraint getNewCheckConstraint() {
		return _newCheckConstraint;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void apply(Database model, boolean caseSensitive) {
		// The table must already be in the model. The result is used without a null check, so a
		// missing table ends in a NullPointerException.
		Table table = findChangedTable(model, caseSensitive);

		table.addCheckConstraint(_newCheckConstraint);
	}
}
