package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Holds the constraint to drop. Subclasses differ only by type, and the type picks the platform's
 * processChange overload.
 */
public class RemoveCheckConstraintChangeBase extends TableChangeImplBase {
	
	/** Check constraint to be removed */
	private CheckConstraint _removeCheckConstraint;

	/**
	 * Creates the change.
	 * 
	 * @param tableName
	 *            The name of host for check constraint
	 * @param checkConstraint
	 *            The check constraint to remove
	 */
	public RemoveCheckConstraintChangeBase(String tableName, CheckConstraint checkConstraint) {
		super(tableName);

		_removeCheckConstraint = checkConstraint;
	}

	/**
	 * Returns the check constraint object specified in this change.
	 * 
	 * @return The check constraint to remove
	 */
	public CheckConstraint getRemoveCheckConstraint() {
		return _removeCheckConstraint;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void apply(Database model, boolean caseSensitive) {
		Table table = findChangedTable(model, caseSensitive);

		// If the table is already gone from the model, applying this change does nothing.
		if (table != null) {
			// Looks up the table's own matching instance, because the stored object may be a
			// clone. If nothing matches, null is passed on.
			CheckConstraint checkConstraint = table.findCheckConstraint(_removeCheckConstraint, caseSensitive);
			table.removeCheckConstraint(checkConstraint);
		}
	}

}
