package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;

/**
 * A change of one table of the model.
 */
public interface TableChange {

	/**
	 * Returns the name of the changed table.
	 */
	String getChangedTable();

	/**
	 * Applies this change to the model.
	 * 
	 * @param model
	 *            The model
	 * @param caseSensitive
	 *            Whether names are matched case sensitively
	 */
	void apply(Database model, boolean caseSensitive);
}
