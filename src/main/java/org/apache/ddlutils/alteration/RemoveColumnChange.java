/*
 * Records the name of a column to drop. ModelComparator makes one for each column missing from the
 * target table, unless it is a key column and dropping key columns is turned off.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Change for removing a column.
 */
public class RemoveColumnChange extends TableChangeImplBase {

	/** The name of the removed column */
	private final String _columnName;

	public RemoveColumnChange(String tableName, String columnName) {
		super(tableName);
		_columnName = columnName;
	}

	public String getChangedColumn() {
		return _columnName;
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		Table table = findChangedTable(model, caseSensitive);

		// The column is looked up by name in the model passed in, so the change works on whichever
		// copy it is applied to.
		table.removeColumn(table.findColumn(_columnName, caseSensitive));
	}
}
