package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Column;

/**
 * Change for adding a column at the end of a table.
 */
public class AddColumnChange extends TableChangeImplBase {

	/** The new column */
	private final Column _newColumn;

	/** The existing column the new one would stand before, or null when it is appended */
	private final String _nextColumnName;

	public AddColumnChange(String tableName, Column newColumn, String nextColumnName) {
		super(tableName);
		_newColumn = newColumn;
		_nextColumnName = nextColumnName;
	}

	public Column getNewColumn() {
		return _newColumn;
	}

	/**
	 * Returns the column the new one would stand before; <code>null</code> means at the end.
	 */
	public String getNextColumn() {
		return _nextColumnName;
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		findChangedTable(model, caseSensitive).addColumn(Database.copyOf(_newColumn));
	}
}
