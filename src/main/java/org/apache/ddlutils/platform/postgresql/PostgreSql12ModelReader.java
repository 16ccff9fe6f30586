/*
 * Builds a Database model for named tables of one schema from five catalog queries run in turn
 * over one connection: columns, primary keys, other indexes, foreign keys and check constraints.
 * Every query binds the schema and a text array of table names, and read hands each row to a
 * RowReader together with the table named in its first column, creating that table on first sight.
 * The TreeMap keys tables by name, so the model lists them in name order.
 */
package org.apache.ddlutils.platform.postgresql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.TreeMap;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.NonUniqueIndex;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.UniqueIndex;
import org.apache.ddlutils.platform.JdbcModelReader;

/**
 * Reads the model of a PostgreSQL schema from its catalog. Types are read back to the codes,
 * sizes and scales the platform writes, so an unchanged column compares equal.
 */
public class PostgreSql12ModelReader extends JdbcModelReader {

	/**
	 * Shared filter of the pg_catalog queries; its two parameters match the schema and name-array
	 * binds in read.
	 */
	private static final String TABLE_FILTER = " n.nspname = ? and t.relname = any(?) ";

	/**
	 * Only base tables, so views are skipped. The fourth column is precision for numeric and
	 * character length otherwise; ordering by ordinal_position adds the columns in table order,
	 * which getPrimaryKeyColumns and CREATE TABLE follow.
	 */
	private static final String COLUMNS_SQL = "select c.table_name, c.column_name, c.data_type,"
			+ " case when c.data_type = 'numeric' then c.numeric_precision else c.character_maximum_length end,"
			+ " c.numeric_scale, c.is_nullable = 'NO', c.column_default"
			+ " from information_schema.columns c join information_schema.tables t"
			+ " on t.table_schema = c.table_schema and t.table_name = c.table_name and t.table_type = 'BASE TABLE'"
			+ " where c.table_schema = ? and c.table_name = any(?) order by c.table_name, c.ordinal_position";

	/**
	 * One row per column of each table's primary-key index, matched through the index's key column
	 * numbers.
	 */
	private static final String PRIMARY_KEYS_SQL = "select t.relname, a.attname from pg_index i"
			+ " join pg_class t on t.oid = i.indrelid join pg_namespace n on n.oid = t.relnamespace"
			+ " join pg_attribute a on a.attrelid = t.oid and a.attnum = any(i.indkey)"
			+ " where i.indisprimary and" + TABLE_FILTER;

	/**
	 * One row per key column of each non-primary index, as generate_series walks 1 to indnkeyatts.
	 * pg_get_indexdef with a column number returns that column's text, which may be an expression,
	 * and the low bit of the zero-based indoption array marks a descending column, hence k.n - 1.
	 */
	private static final String INDEXES_SQL = "select t.relname, c.relname, i.indisunique,"
			+ " pg_get_indexdef(i.indexrelid, k.n, true), i.indoption[k.n - 1] & 1 = 1 from pg_index i"
			+ " join pg_class t on t.oid = i.indrelid join pg_class c on c.oid = i.indexrelid"
			+ " join pg_namespace n on n.oid = t.relnamespace cross join generate_series(1, i.indnkeyatts) k(n)"
			+ " where not i.indisprimary and" + TABLE_FILTER + "order by t.relname, c.relname, k.n";

	/**
	 * unnest with ordinality pairs conkey and confkey position by position, and ordering by k.pos
	 * adds the reference pairs in key order.
	 */
	private static final String FOREIGN_KEYS_SQL = "select t.relname, c.conname, f.relname, a.attname, fa.attname"
			+ " from pg_constraint c join pg_class t on t.oid = c.conrelid join pg_namespace n on n.oid = t.relnamespace"
			+ " join pg_class f on f.oid = c.confrelid"
			+ " cross join unnest(c.conkey, c.confkey) with ordinality k(col, fcol, pos)"
			+ " join pg_attribute a on a.attrelid = c.conrelid and a.attnum = k.col"
			+ " join pg_attribute fa on fa.attrelid = c.confrelid and fa.attnum = k.fcol"
			+ " where c.contype = 'f' and" + TABLE_FILTER + "order by t.relname, c.conname, k.pos";

	private static final String CHECKS_SQL = "select t.relname, c.conname, pg_get_constraintdef(c.oid) from pg_constraint c"
			+ " join pg_class t on t.oid = c.conrelid join pg_namespace n on n.oid = t.relnamespace"
			+ " where c.contype = 'c' and" + TABLE_FILTER;

	/** Handles one row of a catalog query for its table */
	private interface RowReader {
		void read(Table table, ResultSet row) throws SQLException;
	}

	public PostgreSql12ModelReader(Platform platform) {
		super(platform);
	}

	@Override
	public Database getDatabase(String name, String schema, String[] tableNames) throws SQLException {
		Map<String, Table> tables = new TreeMap<>();
		try (Connection connection = getPlatform().getDataSource().getConnection()) {
			Array names = connection.createArrayOf("text", tableNames);
			read(connection, COLUMNS_SQL, schema, names, tables, this::readColumn);
			// Runs after the columns query so findColumn finds the key column; the name is matched
			// case-sensitively as the catalog returns it.
			read(connection, PRIMARY_KEYS_SQL, schema, names, tables,
					(table, row) -> table.addPrimaryKeyColumn(table.findColumn(row.getString(2), true)));
			read(connection, INDEXES_SQL, schema, names, tables, this::readIndexColumn);
			read(connection, FOREIGN_KEYS_SQL, schema, names, tables, this::readReference);
			read(connection, CHECKS_SQL, schema, names, tables, (table, row) -> {
				CheckConstraint check = new CheckConstraint();
				check.setName(row.getString(2));
				check.setCondition(row.getString(3));
				table.addCheckConstraint(check);
			});
		}
		Database database = new Database(name);
		database.addTables(tables.values());
		return database;
	}

	private void read(Connection connection, String sql, String schema, Array names, Map<String, Table> tables, RowReader reader)
			throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, schema);
			statement.setArray(2, names);
			try (ResultSet row = statement.executeQuery()) {
				while (row.next()) {
					// The first row seen for a table name creates the table with the schema asked
					// for; rows of later queries reuse it.
					Table table = tables.computeIfAbsent(row.getString(1), tableName -> {
						Table newTable = new Table();
						newTable.setName(tableName);
						newTable.setSchema(schema);
						return newTable;
					});
					reader.read(table, row);
				}
			}
		}
	}

	private void readColumn(Table table, ResultSet row) throws SQLException {
		Column column = new Column();
		column.setName(row.getString(2));
		column.setTypeCode(getTypeCode(row.getString(3)));
		// The size is set only when the column counts as sized for the type code just set.
		if (column.isSized()) {
			column.setSize(row.getString(4));
		}
		// getInt gives 0 for a null scale, e.g. for varchar.
		column.setScale(row.getInt(5));
		column.setRequired(row.getBoolean(6));
		column.setDefaultValue(row.getString(7));
		table.addColumn(column);
	}

	private void readIndexColumn(Table table, ResultSet row) throws SQLException {
		// Rows come ordered by index name, so the first row of an index creates it with its
		// uniqueness and later rows append columns.
		Index index = table.findIndex(row.getString(2), true);
		if (index == null) {
			index = row.getBoolean(3) ? new UniqueIndex() : new NonUniqueIndex();
			index.setName(row.getString(2));
			table.addIndex(index);
		}
		IndexColumn column = new IndexColumn(row.getString(4));
		// Positions follow row order: with two columns already held the next gets 3, so addColumn
		// appends it at the end.
		column.setOrdinalPosition(index.getColumnCount() + 1);
		column.setDescending(row.getBoolean(5));
		index.addColumn(column);
	}

	private void readReference(Table table, ResultSet row) throws SQLException {
		// The first row of a constraint creates the key with its referenced table; later rows only
		// add column pairs.
		ForeignKey foreignKey = table.findForeignKey(row.getString(2), true);
		if (foreignKey == null) {
			foreignKey = new ForeignKey();
			foreignKey.setName(row.getString(2));
			foreignKey.setForeignTableName(row.getString(3));
			table.addForeignKey(foreignKey);
		}
		Reference reference = new Reference();
		reference.setLocalColumnName(row.getString(4));
		reference.setForeignColumnName(row.getString(5));
		foreignKey.addReference(reference);
	}

	/**
	 * Maps a PostgreSQL type name to the code the platform writes it for.
	 */
	private static int getTypeCode(String dataType) {
		switch (dataType) {
		case "character varying":
			return Types.VARCHAR;
		case "character":
			return Types.CHAR;
		case "numeric":
			return Types.NUMERIC;
		case "bigint":
			return Types.BIGINT;
		case "date":
			return Types.DATE;
		case "timestamp without time zone":
			return Types.TIMESTAMP;
		case "text":
			return Types.CLOB;
		case "bytea":
			return Types.BLOB;
		default:
			return Types.OTHER;
		}
	}
}
