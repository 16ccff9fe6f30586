package org.apache.ddlutils.alteration;

import java.util.List;

import org.apache.ddlutils.model.Table;

/**
 * Decides which changes of a table's columns and key the platform can make in place.
 */
public interface TableDefinitionChangesPredicate {

	/**
	 * Determines whether the platform can make all the changes on the table.
	 * 
	 * @param intermediateTable
	 *            The table as it is before the changes
	 * @param changes
	 *            The changes
	 * @return <code>true</code> if all are supported
	 */
	boolean areSupported(Table intermediateTable, List<TableChange> changes);
}
