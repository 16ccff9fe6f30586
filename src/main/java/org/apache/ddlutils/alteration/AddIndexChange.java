/*
 * Records an index to add to a named table. ModelComparator makes one for each target index whose
 * name the table lacks, after columns and keys have changed.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Index;

/**
 * Change for adding an index.
 */
public class AddIndexChange extends TableChangeImplBase {

	/** The new index */
	private final Index _newIndex;

	public AddIndexChange(String tableName, Index newIndex) {
		super(tableName);
		_newIndex = newIndex;
	}

	public Index getNewIndex() {
		return _newIndex;
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		findChangedTable(model, caseSensitive).addIndex(_newIndex);
	}
}
