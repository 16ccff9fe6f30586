package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;

/**
 * Change of the primary key columns: the old key is replaced by a new one, so this is a kind of
 * key addition.
 */
public class PrimaryKeyChange extends AddPrimaryKeyChange {

	public PrimaryKeyChange(String tableName, String[] newPrimaryKeyColumns) {
		super(tableName, newPrimaryKeyColumns);
	}

	public String[] getNewPrimaryKeyColumns() {
		return getPrimaryKeyColumns();
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		for (Column column : findChangedTable(model, caseSensitive).getPrimaryKeyColumns()) {
			column.setPrimaryKey(false);
		}
		super.apply(model, caseSensitive);
	}
}
