package org.apache.ddlutils.platform;

import java.util.List;

import org.apache.ddlutils.alteration.TableChange;
import org.apache.ddlutils.alteration.TableDefinitionChangesPredicate;
import org.apache.ddlutils.model.Table;

/**
 * Asks {@link #isSupported(Table, TableChange)} for each change; platforms override it.
 */
public class DefaultTableDefinitionChangesPredicate implements TableDefinitionChangesPredicate {

	@Override
	public boolean areSupported(Table intermediateTable, List<TableChange> changes) {
		return changes.stream().allMatch(change -> isSupported(intermediateTable, change));
	}

	/**
	 * Determines whether the platform makes the change in place; every change is supported
	 * unless a platform says otherwise.
	 */
	protected boolean isSupported(Table intermediateTable, TableChange change) {
		return true;
	}
}
