/*
 * Turns the difference between two models into PostgreSQL DDL text. getAlterModelSql copies the
 * current model, lets a ModelComparator list the changes, drops those filtered out by class name,
 * and passes each of the rest to processChange, which reflectively picks the public processChange
 * overload for the change's exact class. Each handler writes its statement through the shared
 * SqlBuilder and then applies the change to the copy, so later changes find what earlier ones
 * created. The builder's writer is reset at the start of each alter.
 */
package org.apache.ddlutils.platform.postgresql;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformInfo;
import org.apache.ddlutils.alteration.AddColumnChange;
import org.apache.ddlutils.alteration.AddForeignKeyChange;
import org.apache.ddlutils.alteration.AddIndexChange;
import org.apache.ddlutils.alteration.AddPrimaryKeyChange;
import org.apache.ddlutils.alteration.AddTableChange;
import org.apache.ddlutils.alteration.ModelComparator;
import org.apache.ddlutils.alteration.RemoveColumnChange;
import org.apache.ddlutils.alteration.RemoveForeignKeyChange;
import org.apache.ddlutils.alteration.RemoveIndexChange;
import org.apache.ddlutils.alteration.TableChange;
import org.apache.ddlutils.alteration.TableDefinitionChangesPredicate;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ModelException;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.platform.CreationParameters;
import org.apache.ddlutils.platform.DefaultTableDefinitionChangesPredicate;
import org.apache.ddlutils.platform.JdbcModelReader;
import org.apache.ddlutils.platform.SqlBuilder;

/**
 * The platform implementation for PostgreSQL. Each change of the alter goes to the
 * processChange handler for its exact class, the subclasses' handlers included.
 */
public class PostgreSqlPlatform implements Platform {

	private final PlatformInfo _info = new PlatformInfo();

	/**
	 * Every handler reaches the builder through getSqlBuilder, so one installed with setSqlBuilder
	 * is used for all statements.
	 */
	private SqlBuilder _builder = new SqlBuilder(this);

	/**
	 * Null until setModelReader is called; readModelFromDatabase needs it.
	 */
	private JdbcModelReader _modelReader;

	private DataSource _dataSource;

	/**
	 * Also passed as the case-sensitive flag to the handlers' table and column lookups and to the
	 * comparator.
	 */
	private boolean _delimitedIdentifierModeOn;

	/** Simple class names of the changes to apply; empty applies all */
	private List<String> _changesClasses = new ArrayList<>();

	/** Simple class names of the changes never to apply */
	private List<String> _ignoredChangesClasses = new ArrayList<>();

	/**
	 * Returns the {@link Types} code of a column of the Java type.
	 * 
	 * @param type
	 *            The Java type name of the mapping, compared ignoring case
	 * @param hasTime
	 *            Whether a java.util.Date keeps the time
	 */
	public static int getJavaToSqlTypes(String type, boolean hasTime) {
		// A null or unknown type gives VARCHAR; e.g. "Java.Lang.Long" lowercases to java.lang.long
		// and gives BIGINT, while java.lang.Boolean and long_version give NUMERIC.
		switch (type == null ? "" : type.toLowerCase()) {
		case "java.math.bigdecimal":
		case "long_version":
		case "java.lang.boolean":
			return Types.NUMERIC;
		case "java.lang.long":
			return Types.BIGINT;
		case "java.util.date":
			return hasTime ? Types.TIMESTAMP : Types.DATE;
		case "java.sql.timestamp":
			return Types.TIMESTAMP;
		case "java.sql.clob":
			return Types.CLOB;
		case "java.sql.blob":
			return Types.BLOB;
		default:
			return Types.VARCHAR;
		}
	}

	@Override
	public PlatformInfo getPlatformInfo() {
		return _info;
	}

	public SqlBuilder getSqlBuilder() {
		return _builder;
	}

	public void setSqlBuilder(SqlBuilder builder) {
		_builder = builder;
	}

	public JdbcModelReader getModelReader() {
		return _modelReader;
	}

	public void setModelReader(JdbcModelReader modelReader) {
		_modelReader = modelReader;
	}

	@Override
	public boolean isDelimitedIdentifierModeOn() {
		return _delimitedIdentifierModeOn;
	}

	public void setDelimitedIdentifierModeOn(boolean delimitedIdentifierModeOn) {
		_delimitedIdentifierModeOn = delimitedIdentifierModeOn;
	}

	@Override
	public DataSource getDataSource() {
		return _dataSource;
	}

	@Override
	public void setDataSource(DataSource dataSource) {
		_dataSource = dataSource;
	}

	@Override
	public void setChangesClasses(List<String> changesClasses) {
		// Stored as given, not copied, so later changes to the caller's list take effect at the
		// next alter.
		_changesClasses = changesClasses;
	}

	@Override
	public void setIgnoredChangesClasses(List<String> ignoredChangesClasses) {
		_ignoredChangesClasses = ignoredChangesClasses;
	}

	protected TableDefinitionChangesPredicate getTableDefinitionChangesPredicate() {
		return new DefaultTableDefinitionChangesPredicate();
	}

	protected ModelComparator getModelComparator() {
		// Built anew for each alter, with the predicate from getTableDefinitionChangesPredicate,
		// which a subclass may override.
		return new ModelComparator(getPlatformInfo(), getTableDefinitionChangesPredicate(), isDelimitedIdentifierModeOn());
	}

	@Override
	public Database readModelFromDatabase(String name, String schema, String[] tableNames) throws SQLException {
		return getModelReader().getDatabase(name, schema, tableNames);
	}

	/**
	 * Compares a copy of the current model with the desired one and writes the SQL of each
	 * change that passes the change-class filter, applying it to the copy.
	 */
	@Override
	public String getAlterModelSql(Database currentModel, Database desiredModel) {
		// Working on a copy leaves the caller's current model as it was while each handler applies
		// its change.
		Database model = currentModel.copy();
		StringWriter buffer = new StringWriter();
		// Every handler prints through this builder, so its writer must point at the buffer before
		// the first change is handled.
		getSqlBuilder().setWriter(buffer);
		// Changes are handled in the order the comparator returns them; each applied change
		// updates the copy before the next one is handled.
		for (TableChange change : getModelComparator().compare(model, desiredModel)) {
			if (isChangeApplied(change)) {
				processChange(model, change);
			}
		}
		return buffer.toString();
	}

	/**
	 * A change is applied when its simple class name is not ignored and, where a list of changes
	 * to apply is given, is in it.
	 */
	protected boolean isChangeApplied(TableChange change) {
		String name = change.getClass().getSimpleName();
		// E.g. with ignored [RemoveColumnChange] and an empty apply list, an AddIndexChange is
		// applied and a RemoveColumnChange is not; a name in both lists is ignored.
		return !_ignoredChangesClasses.contains(name) && (_changesClasses.isEmpty() || _changesClasses.contains(name));
	}

	/**
	 * Calls the public processChange handler declared for the exact class of the change.
	 */
	protected void processChange(Database model, TableChange change) {
		try {
			// getMethod matches parameter types exactly, so a change class without its own public
			// overload is not routed to a handler of its superclass and ends as "No handler". The
			// null fills the CreationParameters parameter, which the handlers do not read.
			getClass().getMethod("processChange", Database.class, CreationParameters.class, change.getClass())
					.invoke(this, model, null, change);
		} catch (InvocationTargetException e) {
			// Whatever a handler throws, such as IOException or ModelException, is rethrown as
			// ModelException carrying the cause's message.
			throw new ModelException(change + ": " + e.getCause().getMessage(), e.getCause());
		} catch (ReflectiveOperationException e) {
			// Reached when no public overload takes this change class or it cannot be called.
			throw new ModelException("No handler for " + change, e);
		}
	}

	/**
	 * Returns the changed table of the model.
	 * 
	 * @throws ModelException
	 *             if the model has no such table
	 */
	public Table findChangedTable(Database currentModel, TableChange change) {
		// The table is looked up in the working copy, not in the desired model.
		Table table = currentModel.findTable(change.getChangedTable(), isDelimitedIdentifierModeOn());
		if (table == null) {
			throw new ModelException("Table is not in the model: " + change.getChangedTable());
		}
		return table;
	}

	public void processChange(Database currentModel, CreationParameters params, AddTableChange change) throws IOException {
		// The new table comes from the change, since the copy does not hold it until apply.
		getSqlBuilder().createTable(change.getNewTable());
		// Applying after writing keeps the copy in step with the DDL, so later changes can find
		// this table.
		change.apply(currentModel, isDelimitedIdentifierModeOn());
	}

	public void processChange(Database currentModel, CreationParameters params, AddColumnChange change) throws IOException {
		getSqlBuilder().addColumn(findChangedTable(currentModel, change), change.getNewColumn());
		change.apply(currentModel, isDelimitedIdentifierModeOn());
	}

	public void processChange(Database currentModel, CreationParameters params, RemoveColumnChange change) throws IOException {
		Table changedTable = findChangedTable(currentModel, change);

		// The column is looked up before apply removes it from the copy.
		getSqlBuilder().dropColumn(changedTable, changedTable.findColumn(change.getChangedColumn(), isDelimitedIdentifierModeOn()));
		change.apply(currentModel, isDelimitedIdentifierModeOn());
	}

	public void processChange(Database currentModel, CreationParameters params, AddPrimaryKeyChange change) throws IOException {
		Table changedTable = findChangedTable(currentModel, change);
		String[] names = change.getPrimaryKeyColumns();
		Column[] columns = new Column[names.length];

		// Resolves each key column name in the copy in the order the change gives, which becomes
		// the column order of ADD PRIMARY KEY.
		for (int idx = 0; idx < names.length; idx++) {
			columns[idx] = changedTable.findColumn(names[idx], isDelimitedIdentifierModeOn());
		}
		getSqlBuilder().createPrimaryKey(changedTable, columns);
		change.apply(currentModel, isDelimitedIdentifierModeOn());
	}

	public void processChange(Database currentModel, CreationParameters params, AddIndexChange change) throws IOException {
		getSqlBuilder().createIndex(findChangedTable(currentModel, change), change.getNewIndex());
		change.apply(currentModel, isDelimitedIdentifierModeOn());
	}

	public void processChange(Database currentModel, CreationParameters params, RemoveIndexChange change) throws IOException {
		// The index to drop comes from the change; DROP INDEX uses only its name.
		getSqlBuilder().dropIndex(findChangedTable(currentModel, change), change.getChangedIndex());
		change.apply(currentModel, isDelimitedIdentifierModeOn());
	}

	public void processChange(Database currentModel, CreationParameters params, AddForeignKeyChange change) throws IOException {
		getSqlBuilder().createForeignKey(currentModel, findChangedTable(currentModel, change), change.getNewForeignKey());
		change.apply(currentModel, isDelimitedIdentifierModeOn());
	}

	public void processChange(Database currentModel, CreationParameters params, RemoveForeignKeyChange change) throws IOException {
		getSqlBuilder().dropForeignKey(findChangedTable(currentModel, change), change.getForeignKey());
		change.apply(currentModel, isDelimitedIdentifierModeOn());
	}
}
