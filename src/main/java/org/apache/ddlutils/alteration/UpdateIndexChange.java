package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Index;

/**
 * Change for update index with data changes only.
 */
public class UpdateIndexChange extends RemoveIndexChange {
	
	/**
	 * Creates ChangeObject for update index which contains data changes only.
	 * 
	 * @param tableName
	 *            Name of the table from which the index should be removed
	 * @param removedIndex
	 *            The cloned version of removed index - it should contain the same data as the index on the
	 *            table with specified name
	 */
	public UpdateIndexChange(String tableName, Index removedIndex) {
		// Carried out as a plain index removal: the platform casts this change to
		// RemoveIndexChange and reuses that handler.
		super(tableName, removedIndex);
	}
}
