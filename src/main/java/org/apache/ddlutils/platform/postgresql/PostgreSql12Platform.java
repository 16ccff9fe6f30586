/*
 * Extends the PostgreSQL platform so that the version-12 builder and model reader are used,
 * identifiers are delimited with double quotes, and a set of table changes is turned straight into
 * SQL. getTableDefinitionChangesPredicate decides which changes count as supported, and
 * getModelComparator hands that predicate to the comparator. Each processChange overload finds the
 * affected table in the current model, has the SQL builder write the statements, and then applies
 * the change to that model so the next change works on the updated state. Several overloads cast
 * the builder to PostgreSql12Builder, which the constructor installs.
 */
package org.apache.ddlutils.platform.postgresql;

import java.io.IOException;

import org.apache.ddlutils.PlatformInfo;
import org.apache.ddlutils.alteration.AddCheckConstraintChange;
import org.apache.ddlutils.alteration.AddColumnChange;
import org.apache.ddlutils.alteration.AddForeignKeyChange;
import org.apache.ddlutils.alteration.AddIndexChange;
import org.apache.ddlutils.alteration.AddPrimaryKeyChange;
import org.apache.ddlutils.alteration.AddViewDdlChange;
import org.apache.ddlutils.alteration.ColumnDefinitionChange;
import org.apache.ddlutils.alteration.ModelComparator;
import org.apache.ddlutils.alteration.PrimaryKeyChange;
import org.apache.ddlutils.alteration.RemoveCheckConstraintChange;
import org.apache.ddlutils.alteration.RemoveColumnChange;
import org.apache.ddlutils.alteration.RemoveIndexChange;
import org.apache.ddlutils.alteration.RemovePrimaryKeyChange;
import org.apache.ddlutils.alteration.TableChange;
import org.apache.ddlutils.alteration.TableDefinitionChangesPredicate;
import org.apache.ddlutils.alteration.UpdateCheckConstraintChange;
import org.apache.ddlutils.alteration.UpdateIndexChange;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.platform.CreationParameters;
import org.apache.ddlutils.platform.DefaultTableDefinitionChangesPredicate;

/**
 * The platform implementation for PostgreSql.
 */
public class PostgreSql12Platform extends PostgreSqlPlatform {
	
	/** Database name of this platform. */
	public static final String DATABASENAME = "ru.fentetec.platform.dbi.checker.services.ddlutils.PostgreSql12";

	/**
	 * Creates a new platform instance.
	 */
	public PostgreSql12Platform() {
		// The processChange overloads that cast getSqlBuilder() to PostgreSql12Builder rely on
		// this builder; installing a builder of another type later makes those casts throw
		// ClassCastException.
		setSqlBuilder(new PostgreSql12Builder(this));
		setModelReader(new PostgreSql12ModelReader(this));

		PlatformInfo info = getPlatformInfo();

		info.setDelimitedIdentifiersSupported(true);
		info.setDelimiterToken("\"");
		info.setDelimiterColumnToken("");

		// Every apply call below passes isDelimitedIdentifierModeOn() as its caseSensitive flag,
		// so with this mode on, all model lookups of tables, columns and constraints match names
		// case-sensitively.
		setDelimitedIdentifierModeOn(true);
	}

	@Override
	protected TableDefinitionChangesPredicate getTableDefinitionChangesPredicate() {
		return new DefaultTableDefinitionChangesPredicate() {

			@Override
			protected boolean isSupported(Table intermediateTable, TableChange change) {
				// Column removals, column definition changes and adding or removing a primary key
				// are reported as supported whatever their content.
				if (change instanceof RemoveColumnChange) {
					return true;
				} else if (change instanceof ColumnDefinitionChange) {
					return true;
				} else if (change instanceof AddColumnChange) {
					AddColumnChange addColumnChange = (AddColumnChange) change;
					// An added column is supported only if it has no default value and no
					// following column, that is, if it is appended at the end; a new column with a
					// default, or one placed before an existing column, yields false.
					return (addColumnChange.getNewColumn().getDefaultValue() == null)
							&& (addColumnChange.getNextColumn() == null);
				} else if ((change instanceof AddPrimaryKeyChange) || (change instanceof RemovePrimaryKeyChange)) {
					return true;
				}
				// Any other change type, including index, foreign key and check constraint
				// changes, is reported as unsupported by this predicate.
				return false;
			}
		};
	}

	@Override
	protected ModelComparator getModelComparator() {
		// The comparator receives a fresh predicate from the method above, so both use the same
		// support rules.
		ModelComparator comparator = new ModelComparator(getPlatformInfo(),
				getTableDefinitionChangesPredicate(), false);

		// The comparator is told that primary key columns may not be dropped.
		comparator.setCanDropPrimaryKeyColumns(false);

		return comparator;
	}

  /**
   * {@inheritDoc}
   */
  public void processChange(Database currentModel, CreationParameters params, ColumnDefinitionChange change) throws IOException
  {
      // The column is recreated instead of altered. Then the change is applied to the model, so
      // later changes see the new definition.
      Table  changedTable = findChangedTable(currentModel, change);

      ((PostgreSql12Builder)getSqlBuilder()).recreateColumn(changedTable, change.getNewColumn());
      change.apply(currentModel, isDelimitedIdentifierModeOn());
  }

  /**
   * {@inheritDoc}
   */
  public void processChange(Database currentModel, CreationParameters params, RemovePrimaryKeyChange change) throws IOException
  {
      // The table is looked up before apply so the builder still sees the primary key that is
      // being dropped.
      Table changedTable = findChangedTable(currentModel, change);

      ((PostgreSql12Builder)getSqlBuilder()).dropPrimaryKey(changedTable);
      change.apply(currentModel, isDelimitedIdentifierModeOn());
  }

  /**
   * {@inheritDoc}
   */
  public void processChange(Database currentModel, CreationParameters params, PrimaryKeyChange change) throws IOException
  {
      Table    changedTable   = findChangedTable(currentModel, change);
      String[] newPKColumns   = change.getNewPrimaryKeyColumns();
      Column[] primaryKeyCols = new Column[newPKColumns.length];

      for (int colIdx = 0; colIdx < newPKColumns.length; colIdx++)
      {
          // Key columns are resolved from the current table before any SQL is written; new key
          // columns {"ID", "CODE"} give a two-element array in that order, matched
          // case-sensitively while delimited mode is on.
          primaryKeyCols[colIdx] = changedTable.findColumn(newPKColumns[colIdx], isDelimitedIdentifierModeOn());
      }
      ((PostgreSql12Builder)getSqlBuilder()).dropPrimaryKey(changedTable);
      // The old key is dropped before the new one is created because a table can hold only one
      // primary key, and the model is updated only after both statements are written.
      getSqlBuilder().createPrimaryKey(changedTable, primaryKeyCols);
      change.apply(currentModel, isDelimitedIdentifierModeOn());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processChange(Database currentModel, CreationParameters params, AddIndexChange change) throws IOException
  {
      Table changedTable = findChangedTable(currentModel, change);

      // The index SQL is written against the table as it stands; apply then adds the index to the
      // model.
      getSqlBuilder().createIndex(changedTable, change.getNewIndex());
      change.apply(currentModel, isDelimitedIdentifierModeOn());
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void processChange(Database currentModel, CreationParameters params, AddForeignKeyChange change) throws IOException
  {
      Table changedTable = findChangedTable(currentModel, change);

      // The builder gets the whole model as well as the table, since a foreign key can refer to a
      // different table.
      getSqlBuilder().createForeignKey(currentModel, changedTable, change.getNewForeignKey());
      change.apply(currentModel, isDelimitedIdentifierModeOn());
  }
  
  /**
   * {@inheritDoc}
   */
  public void processChange(Database currentModel, CreationParameters params, AddCheckConstraintChange change) throws IOException
  {
      Table changedTable = findChangedTable(currentModel, change);

      // The constraint SQL is written first; apply then adds the same constraint object to the
      // table through addCheckConstraint.
      getSqlBuilder().createCheckConstraint(changedTable, change.getNewCheckConstraint());
      change.apply(currentModel, isDelimitedIdentifierModeOn());
  }
  
  /**
   * {@inheritDoc}
   */
  public void processChange(Database currentModel, CreationParameters params, RemoveCheckConstraintChange change) throws IOException
  {
      Table changedTable = findChangedTable(currentModel, change);

      // The builder gets the constraint held by the change, while apply looks up the matching
      // constraint on the table with findCheckConstraint and removes that one; apply does nothing
      // if the table is not found.
      getSqlBuilder().dropCheckConstraint(changedTable, change.getRemoveCheckConstraint());
      change.apply(currentModel, isDelimitedIdentifierModeOn());
  }

  /**
   * {@inheritDoc}
   */
  public void processChange(Database currentModel, CreationParameters params, UpdateCheckConstraintChange change) throws IOException
  {
      // The cast selects the RemoveCheckConstraintChange overload at compile time; without it the
      // call would resolve to this same method and recurse until the stack overflows. An update is
      // therefore carried out as a removal.
      processChange(currentModel, params, (RemoveCheckConstraintChange)change);
  }
  
  /**
   * {@inheritDoc}
   */
  public void processChange(Database currentModel, CreationParameters params, UpdateIndexChange change) throws IOException
  {
      // The cast selects the overload that takes RemoveIndexChange and avoids calling this method
      // again, so an index update is handled as a removal of the index.
      processChange(currentModel, params, (RemoveIndexChange)change);
  }
  
  /**
   * {@inheritDoc}
   */
  public void processChange(Database currentModel, CreationParameters params, AddViewDdlChange change) throws IOException
  {
      Table changedTable = findChangedTable(currentModel, change);

      // The DDL for the view, procedure, function or trigger is written for the named object;
      // apply then adds it to that table in the model.
      getSqlBuilder().createViewDdl(changedTable, change.getNewViewDdl());
      change.apply(currentModel, isDelimitedIdentifierModeOn());
  }
}
