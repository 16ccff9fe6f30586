/*
 * Drops a table's primary key in the model by clearing the key flag of each key column, while the
 * columns themselves stay. ModelComparator makes it when the target table has no key.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;

/**
 * Change for removing the primary key of a table.
 */
public class RemovePrimaryKeyChange extends TableChangeImplBase {

	public RemovePrimaryKeyChange(String tableName) {
		super(tableName);
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		for (Column column : findChangedTable(model, caseSensitive).getPrimaryKeyColumns()) {
			column.setPrimaryKey(false);
		}
	}
}
