/*
 * Records a foreign key to add to a named table. ModelComparator makes one for each target key
 * whose name the table lacks, after the column and key changes.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;

/**
 * Change for adding a foreign key.
 */
public class AddForeignKeyChange extends TableChangeImplBase {

	/** The new foreign key */
	private final ForeignKey _newForeignKey;

	public AddForeignKeyChange(String tableName, ForeignKey newForeignKey) {
		super(tableName);
		_newForeignKey = newForeignKey;
	}

	public ForeignKey getNewForeignKey() {
		return _newForeignKey;
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		// The table must already be in the model, because findChangedTable returns null otherwise.
		findChangedTable(model, caseSensitive).addForeignKey(_newForeignKey);
	}
}
