package org.apache.ddlutils.platform;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformInfo;
import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.ViewDdl;

/**
 * Writes the DDL statements of the model changes to a writer. Tables are written without schema:
 * they go into the connection's current schema.
 */
public class SqlBuilder {

	/** The platform whose conventions are followed */
	private final Platform _platform;

	/** Where the statements go */
	private Writer _writer;

	public SqlBuilder(Platform platform) {
		_platform = platform;
	}

	public void setWriter(Writer writer) {
		_writer = writer;
	}

	protected void print(String text) throws IOException {
		_writer.write(text);
	}

	protected void printEndOfStatement() throws IOException {
		print(";\n");
	}

	/**
	 * Returns a table, index or constraint name in the platform's delimiters.
	 */
	public String getDelimitedIdentifier(String name) {
		PlatformInfo info = _platform.getPlatformInfo();
		if (info.isDelimitedIdentifiersSupported() && _platform.isDelimitedIdentifierModeOn()) {
			return info.getDelimiterToken() + name + info.getDelimiterToken();
		}
		return name;
	}

	/**
	 * Returns a column name: one already in double quotes as it stands, one that SQL takes only
	 * in quotes (e.g. with '#') quoted, any other in the column delimiters.
	 */
	public String getColumnName(String name) {
		if (name.startsWith("\"")) {
			return name;
		}
		if (!name.matches("[A-Za-z_][A-Za-z0-9_$]*")) {
			return "\"" + name + "\"";
		}
		String token = _platform.getPlatformInfo().getDelimiterColumnToken();
		return token + name + token;
	}

	/**
	 * Returns the SQL type of a column, with size and scale where the type has them.
	 */
	protected String getSqlType(Column column) {
		String type = column.getType();
		if (!column.isSized() || column.getSize() == null) {
			return type;
		}
		boolean scaled = column.isScaled() && column.getScale() > 0;
		return type + "(" + column.getSize() + (scaled ? "," + column.getScale() : "") + ")";
	}

	protected String getColumnDefinition(Column column) {
		return getColumnName(column.getName()) + " " + getSqlType(column) + (column.isRequired() ? " NOT NULL" : "");
	}

	protected String getColumnList(Column[] columns) {
		return Stream.of(columns).map(c -> getColumnName(c.getName())).collect(Collectors.joining(", "));
	}

	protected String getAlterTable(Table table) {
		return "ALTER TABLE " + getDelimitedIdentifier(table.getName()) + " ";
	}

	public void createTable(Table table) throws IOException {
		print("CREATE TABLE " + getDelimitedIdentifier(table.getName()) + " (\n    ");
		print(Stream.of(table.getColumns()).map(this::getColumnDefinition).collect(Collectors.joining(",\n    ")));
		if (table.getPrimaryKeyColumns().length > 0) {
			print(",\n    PRIMARY KEY (" + getColumnList(table.getPrimaryKeyColumns()) + ")");
		}
		print("\n)");
		printEndOfStatement();
	}

	public void addColumn(Table table, Column column) throws IOException {
		print(getAlterTable(table) + "ADD COLUMN " + getColumnDefinition(column));
		printEndOfStatement();
	}

	public void dropColumn(Table table, Column column) throws IOException {
		print(getAlterTable(table) + "DROP COLUMN " + getColumnName(column.getName()));
		printEndOfStatement();
	}

	public void createPrimaryKey(Table table, Column[] primaryKeyColumns) throws IOException {
		print(getAlterTable(table) + "ADD PRIMARY KEY (" + getColumnList(primaryKeyColumns) + ")");
		printEndOfStatement();
	}

	/**
	 * Writes CREATE INDEX; the index column texts are written as they stand.
	 */
	public void createIndex(Table table, Index index) throws IOException {
		String columns = Arrays.stream(index.getColumns())
				.map(c -> c.getName() + (c.isDescending() ? " DESC" : ""))
				.collect(Collectors.joining(", "));
		print("CREATE " + (index.isUnique() ? "UNIQUE " : "") + "INDEX " + getDelimitedIdentifier(index.getName())
				+ " ON " + getDelimitedIdentifier(table.getName()) + " (" + columns + ")");
		printEndOfStatement();
	}

	public void dropIndex(Table table, Index index) throws IOException {
		print("DROP INDEX " + getDelimitedIdentifier(index.getName()));
		printEndOfStatement();
	}

	public void createForeignKey(Database database, Table table, ForeignKey foreignKey) throws IOException {
		print(getAlterTable(table) + "ADD CONSTRAINT " + getDelimitedIdentifier(foreignKey.getName()) + " FOREIGN KEY ("
				+ Stream.of(foreignKey.getReferences()).map(r -> getColumnName(r.getLocalColumnName())).collect(Collectors.joining(", "))
				+ ") REFERENCES " + getDelimitedIdentifier(foreignKey.getForeignTableName()) + " ("
				+ Stream.of(foreignKey.getReferences()).map(r -> getColumnName(r.getForeignColumnName())).collect(Collectors.joining(", "))
				+ ")");
		printEndOfStatement();
	}

	public void dropForeignKey(Table table, ForeignKey foreignKey) throws IOException {
		print(getAlterTable(table) + "DROP CONSTRAINT " + getDelimitedIdentifier(foreignKey.getName()));
		printEndOfStatement();
	}

	/**
	 * Writes the check constraint; the condition is written as it stands.
	 */
	public void createCheckConstraint(Table table, CheckConstraint checkConstraint) throws IOException {
		print(getAlterTable(table) + "ADD CONSTRAINT " + getDelimitedIdentifier(checkConstraint.getName()) + " CHECK ("
				+ checkConstraint.getCondition() + ")");
		printEndOfStatement();
	}

	public void dropCheckConstraint(Table table, CheckConstraint checkConstraint) throws IOException {
		print(getAlterTable(table) + "DROP CONSTRAINT " + getDelimitedIdentifier(checkConstraint.getName()));
		printEndOfStatement();
	}

	/**
	 * Writes the DDL of a view, procedure, function or trigger as it stands, ended by a
	 * semicolon.
	 */
	public void createViewDdl(Table table, ViewDdl viewDdl) throws IOException {
		String ddl = viewDdl.getDdl().trim();
		print(ddl);
		if (ddl.endsWith(";")) {
			print("\n");
		} else {
			printEndOfStatement();
		}
	}
}
