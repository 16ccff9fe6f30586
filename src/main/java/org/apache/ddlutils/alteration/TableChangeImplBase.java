package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Base of the table changes: keeps the name of the changed table.
 */
public abstract class TableChangeImplBase implements TableChange {

	/** The name of the changed table */
	private final String _tableName;

	public TableChangeImplBase(String tableName) {
		_tableName = tableName;
	}

	@Override
	public String getChangedTable() {
		return _tableName;
	}

	/**
	 * Returns the changed table of the model, or <code>null</code> if it has none.
	 */
	public Table findChangedTable(Database model, boolean caseSensitive) {
		return model.findTable(_tableName, caseSensitive);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + _tableName;
	}
}
