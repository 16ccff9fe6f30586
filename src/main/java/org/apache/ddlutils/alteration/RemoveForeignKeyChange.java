/*
 * Records a foreign key to drop. ModelComparator makes one for each key of an existing table whose
 * name the target table lacks, before any table is added or column changed.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Table;

/**
 * Change for removing a foreign key.
 */
public class RemoveForeignKeyChange extends TableChangeImplBase {

	/** The removed foreign key */
	private final ForeignKey _foreignKey;

	public RemoveForeignKeyChange(String tableName, ForeignKey foreignKey) {
		super(tableName);
		_foreignKey = foreignKey;
	}

	public ForeignKey getForeignKey() {
		return _foreignKey;
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		Table table = findChangedTable(model, caseSensitive);

		// The key is found again by its name, so the instance removed is the one held by the model
		// this change is applied to.
		table.removeForeignKey(table.findForeignKey(_foreignKey.getName(), caseSensitive));
	}
}
