package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Change for adding a table with its columns and primary key. Its indexes, foreign keys, checks
 * and view DDL are added by changes of their own.
 */
public class AddTableChange extends TableChangeImplBase {

	/** The new table */
	private final Table _newTable;

	public AddTableChange(Table newTable) {
		super(newTable.getName());
		_newTable = newTable;
	}

	public Table getNewTable() {
		return _newTable;
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		Table table = new Table();
		table.setName(_newTable.getName());
		table.setSchema(_newTable.getSchema());
		for (Column column : _newTable.getColumns()) {
			table.addColumn(Database.copyOf(column));
		}
		model.addTable(table);
	}
}
