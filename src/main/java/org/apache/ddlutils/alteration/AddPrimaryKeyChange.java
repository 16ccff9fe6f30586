package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Change for adding a primary key to a table that has none.
 */
public class AddPrimaryKeyChange extends TableChangeImplBase {

	/** The names of the key columns */
	private final String[] _primaryKeyColumns;

	public AddPrimaryKeyChange(String tableName, String[] primaryKeyColumns) {
		super(tableName);
		_primaryKeyColumns = primaryKeyColumns;
	}

	public String[] getPrimaryKeyColumns() {
		return _primaryKeyColumns;
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		Table table = findChangedTable(model, caseSensitive);

		for (String columnName : _primaryKeyColumns) {
			table.addPrimaryKeyColumn(table.findColumn(columnName, caseSensitive));
		}
	}
}
