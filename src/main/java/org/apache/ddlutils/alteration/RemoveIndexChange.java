package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;

/**
 * Change for removing an index.
 */
public class RemoveIndexChange extends TableChangeImplBase {

	/** The removed index */
	private final Index _index;

	public RemoveIndexChange(String tableName, Index index) {
		super(tableName);
		_index = index;
	}

	public Index getChangedIndex() {
		return _index;
	}

	@Override
	public void apply(Database model, boolean caseSensitive) {
		Table table = findChangedTable(model, caseSensitive);

		// The model's own instance is looked up, because the stored object may be a copy.
		table.removeIndex(table.findIndex(_index.getName(), caseSensitive));
	}
}
