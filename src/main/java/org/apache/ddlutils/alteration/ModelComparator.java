package org.apache.ddlutils.alteration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.ddlutils.PlatformInfo;
import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.ViewDdl;
import org.apache.log4j.Logger;

/**
 * Compares two models and returns the changes that turn the first into the second, in an order
 * the database accepts: removals and updates of foreign keys, indexes and checks; new tables;
 * column and key changes; new indexes, checks, foreign keys and view DDL. Tables are never
 * removed. Each change is applied to a copy of the first model as it is made, so later steps see
 * it.
 */
public class ModelComparator {

	private static final Logger logger = Logger.getLogger(ModelComparator.class);

	/** Decides which column and key changes are made */
	private final TableDefinitionChangesPredicate _tableDefinitionChangesPredicate;

	/** Whether names are compared case sensitively */
	private final boolean _caseSensitive;

	/** Whether primary key columns may be removed */
	private boolean _canDropPrimaryKeyColumns = true;

	/**
	 * Creates a comparator.
	 * 
	 * @param platformInfo
	 *            The conventions of the platform
	 * @param tableDefinitionChangesPredicate
	 *            Decides which column and key changes are made
	 * @param caseSensitive
	 *            Whether names are compared case sensitively
	 */
	public ModelComparator(PlatformInfo platformInfo, TableDefinitionChangesPredicate tableDefinitionChangesPredicate,
			boolean caseSensitive) {
		_tableDefinitionChangesPredicate = tableDefinitionChangesPredicate;
		_caseSensitive = caseSensitive;
	}

	public void setCanDropPrimaryKeyColumns(boolean canDropPrimaryKeyColumns) {
		_canDropPrimaryKeyColumns = canDropPrimaryKeyColumns;
	}

	/**
	 * Returns the changes that turn the source model into the target model. The source model is
	 * not changed.
	 */
	public List<TableChange> compare(Database sourceModel, Database targetModel) {
		Database intermediateModel = sourceModel.copy();
		List<TableChange> changes = new ArrayList<>();

		for (Table targetTable : targetModel.getTables()) {
			Table table = intermediateModel.findTable(targetTable.getName(), _caseSensitive);
			if (table != null) {
				removeOrUpdateObjects(intermediateModel, changes, table, targetTable);
			}
		}
		for (Table targetTable : targetModel.getTables()) {
			if (intermediateModel.findTable(targetTable.getName(), _caseSensitive) == null) {
				apply(intermediateModel, changes, new AddTableChange(targetTable));
			}
		}
		for (Table targetTable : targetModel.getTables()) {
			compareColumns(intermediateModel, changes, intermediateModel.findTable(targetTable.getName(), _caseSensitive), targetTable);
		}
		for (Table targetTable : targetModel.getTables()) {
			addObjects(intermediateModel, changes, intermediateModel.findTable(targetTable.getName(), _caseSensitive), targetTable);
		}
		return changes;
	}

	private void removeOrUpdateObjects(Database model, List<TableChange> changes, Table table, Table targetTable) {
		for (ForeignKey foreignKey : table.getForeignKeys()) {
			if (targetTable.findForeignKey(foreignKey.getName(), _caseSensitive) == null) {
				apply(model, changes, new RemoveForeignKeyChange(table.getName(), foreignKey));
			}
		}
		for (Index index : table.getIndices()) {
			Index targetIndex = targetTable.findIndex(index.getName(), _caseSensitive);
			if (targetIndex == null) {
				apply(model, changes, new RemoveIndexChange(table.getName(), index));
			} else if (!index.equals(targetIndex)) {
				apply(model, changes, new UpdateIndexChange(table.getName(), index));
			}
		}
		for (CheckConstraint check : table.getCheckConstraints()) {
			CheckConstraint targetCheck = targetTable.findCheckConstraint(check, _caseSensitive);
			if (targetCheck == null) {
				apply(model, changes, new RemoveCheckConstraintChange(table.getName(), check));
			} else if (!normalizeCondition(check.getCondition()).equals(normalizeCondition(targetCheck.getCondition()))) {
				apply(model, changes, new UpdateCheckConstraintChange(table.getName(), check));
			}
		}
	}

	private void compareColumns(Database model, List<TableChange> changes, Table table, Table targetTable) {
		for (Column column : table.getColumns()) {
			if (targetTable.findColumn(column.getName(), _caseSensitive) == null
					&& (_canDropPrimaryKeyColumns || !column.isPrimaryKey())) {
				applyIfSupported(model, changes, table, new RemoveColumnChange(table.getName(), column.getName()));
			}
		}
		Column[] targetColumns = targetTable.getColumns();
		for (int idx = 0; idx < targetColumns.length; idx++) {
			Column targetColumn = targetColumns[idx];
			Column column = table.findColumn(targetColumn.getName(), _caseSensitive);
			if (column == null) {
				Column[] columns = table.getColumns();
				String nextColumn = idx < columns.length ? columns[idx].getName() : null;
				applyIfSupported(model, changes, table, new AddColumnChange(table.getName(), targetColumn, nextColumn));
			} else if (isColumnChanged(column, targetColumn)) {
				applyIfSupported(model, changes, table, new ColumnDefinitionChange(table.getName(), column.getName(), targetColumn));
			}
		}
		Column[] primaryKey = table.getPrimaryKeyColumns();
		Column[] targetPrimaryKey = targetTable.getPrimaryKeyColumns();
		// The key columns are named as the intermediate table names them.
		String[] keyNames = Stream.of(targetPrimaryKey)
				.map(c -> table.findColumn(c.getName(), _caseSensitive))
				.filter(Objects::nonNull).map(Column::getName).toArray(String[]::new);
		if (primaryKey.length == 0 && targetPrimaryKey.length > 0) {
			applyIfSupported(model, changes, table, new AddPrimaryKeyChange(table.getName(), keyNames));
		} else if (primaryKey.length > 0 && targetPrimaryKey.length == 0) {
			applyIfSupported(model, changes, table, new RemovePrimaryKeyChange(table.getName()));
		} else if (!Arrays.equals(Stream.of(primaryKey).map(Column::getName).toArray(String[]::new), keyNames)) {
			applyIfSupported(model, changes, table, new PrimaryKeyChange(table.getName(), keyNames));
		}
	}

	private void addObjects(Database model, List<TableChange> changes, Table table, Table targetTable) {
		for (Index index : targetTable.getIndices()) {
			if (table.findIndex(index.getName(), _caseSensitive) == null) {
				apply(model, changes, new AddIndexChange(table.getName(), index));
			}
		}
		for (CheckConstraint check : targetTable.getCheckConstraints()) {
			if (table.findCheckConstraint(check, _caseSensitive) == null) {
				apply(model, changes, new AddCheckConstraintChange(table.getName(), check));
			}
		}
		for (ForeignKey foreignKey : targetTable.getForeignKeys()) {
			if (table.findForeignKey(foreignKey.getName(), _caseSensitive) == null) {
				apply(model, changes, new AddForeignKeyChange(table.getName(), foreignKey));
			}
		}
		for (ViewDdl viewDdl : targetTable.getViewDdls()) {
			apply(model, changes, new AddViewDdlChange(table.getName(), viewDdl));
		}
	}

	private void apply(Database model, List<TableChange> changes, TableChange change) {
		changes.add(change);
		change.apply(model, _caseSensitive);
	}

	private void applyIfSupported(Database model, List<TableChange> changes, Table table, TableChange change) {
		if (_tableDefinitionChangesPredicate.areSupported(table, List.of(change))) {
			apply(model, changes, change);
		} else {
			logger.warn("Change is not supported and is not applied: " + change);
		}
	}

	/**
	 * Determines whether the type, size, scale or not-null of a column differ. Sizes and scales
	 * count for the types that take them.
	 */
	protected boolean isColumnChanged(Column column, Column targetColumn) {
		return column.getTypeCode() != targetColumn.getTypeCode()
				|| (targetColumn.isSized() && !Objects.equals(column.getSize(), targetColumn.getSize()))
				|| (targetColumn.isScaled() && column.getScale() != targetColumn.getScale())
				|| column.isRequired() != targetColumn.isRequired();
	}

	/**
	 * Brings a check condition to a form in which PostgreSQL's rewriting of it compares equal:
	 * without case, blanks, brackets, quotes, casts and a leading CHECK.
	 */
	protected static String normalizeCondition(String condition) {
		String result = condition == null ? "" : condition.toLowerCase().replaceAll("\\s+", "");
		if (result.startsWith("check")) {
			result = result.substring("check".length());
		}
		return result.replaceAll("::[a-z_]+", "").replaceAll("[()\"]", "");
	}
}
