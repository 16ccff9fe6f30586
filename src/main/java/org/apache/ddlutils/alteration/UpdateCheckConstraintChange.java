package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.CheckConstraint;

/**
 * Change for update check constraint.
 */
public class UpdateCheckConstraintChange extends RemoveCheckConstraintChange {
	
	/**
	 * Creates ChangeObject for update check constraint.
	 * 
	 * @param tableName
	 *            Name of the table from which the check constraint should be removed
	 * @param checkConstraint
	 *            The cloned version of removed check constraint
	 */
	public UpdateCheckConstraintChange(String tableName, CheckConstraint checkConstraint) {
		// Carried out exactly like a removal: the platform casts this change and forwards it to
		// the RemoveCheckConstraintChange handler.
		super(tableName, checkConstraint);
	}
}
