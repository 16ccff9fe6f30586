package org.apache.ddlutils.platform.postgresql;

import java.io.IOException;
import java.sql.Types;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.platform.SqlBuilder;

/**
 * The SQL builder of PostgreSQL 12 and later.
 */
public class PostgreSql12Builder extends SqlBuilder {

	public PostgreSql12Builder(Platform platform) {
		super(platform);
	}

	@Override
	protected String getSqlType(Column column) {
		switch (column.getTypeCode()) {
		case Types.CLOB:
			return "TEXT";
		case Types.BLOB:
			return "BYTEA";
		default:
			return super.getSqlType(column);
		}
	}

	/**
	 * Brings the column to its new type, size and not-null in place, keeping its data.
	 */
	public void recreateColumn(Table table, Column column) throws IOException {
		String name = getColumnName(column.getName());
		String type = getSqlType(column);

		print(getAlterTable(table) + "ALTER COLUMN " + name + " TYPE " + type + " USING " + name + "::" + type
				+ ", ALTER COLUMN " + name + (column.isRequired() ? " SET" : " DROP") + " NOT NULL");
		printEndOfStatement();
	}

	/**
	 * Drops the primary key, which PostgreSQL names "&lt;table&gt;_pkey".
	 */
	public void dropPrimaryKey(Table table) throws IOException {
		print(getAlterTable(table) + "DROP CONSTRAINT " + getDelimitedIdentifier(table.getName() + "_pkey"));
		printEndOfStatement();
	}
}
