package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;

/**
 * Change of the type, size, scale or not-null of a column.
 */
public class ColumnDefinitionChange extends TableChangeImplBase {

	/** The name of the changed column */
	private final String _columnName;

	/** The column as it should be */
	private final Column _newColumn;

	public ColumnDefinitionChange(String tableName, String columnName, Column newColumn) {
		super(tableName);
		_columnName = columnName;
		_newColumn = newColumn;
	}

	public Column getNewColumn() {
		return _newColumn;
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		Column column = findChangedTable(model, caseSensitive).findColumn(_columnName, caseSensitive);

		column.setTypeCode(_newColumn.getTypeCode());
		column.setSize(_newColumn.getSize());
		column.setScale(_newColumn.getScale());
		column.setRequired(_newColumn.isRequired());
	}
}
