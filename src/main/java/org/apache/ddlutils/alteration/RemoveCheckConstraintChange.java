package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.CheckConstraint;

/**
 * Change for removing a check constraint from a table.
 */
public class RemoveCheckConstraintChange extends RemoveCheckConstraintChangeBase {

	/**
	 * Creates ChangeObject for removing a check constraint.
	 * 
	 * @param tableName
	 *            Name of the table from which the check constraint should be removed
	 * @param checkConstraint
	 *            The check constraint to remove
	 */
	public RemoveCheckConstraintChange(String tableName, CheckConstraint checkConstraint) {
		// All lookup and removal logic is in the base class. This type only selects the matching
		// processChange overload.
		super(tableName, checkConstraint);
	}
}
