package org.apache.ddlutils.platform;

import java.sql.SQLException;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.model.Database;

/**
 * Reads the model of a schema from the platform's data source.
 */
public abstract class JdbcModelReader {

	/** The platform whose data source is read */
	private final Platform _platform;

	public JdbcModelReader(Platform platform) {
		_platform = platform;
	}

	public Platform getPlatform() {
		return _platform;
	}

	/**
	 * Reads the named tables of the schema: columns, primary key, indexes other than the key's,
	 * foreign keys and check constraints. Tables that do not exist are skipped.
	 */
	public abstract Database getDatabase(String name, String schema, String[] tableNames) throws SQLException;
}
