package org.apache.ddlutils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ModelException;
import org.apache.ddlutils.platform.postgresql.PostgreSql12Platform;
import org.apache.log4j.Logger;

/**
 * Entry points of the schema engine used by the deployers.
 */
public class PlatformUtils {

	private static final Logger logger = Logger.getLogger(PlatformUtils.class);

	/**
	 * Creates the platform registered as {@link PostgreSql12Platform#DATABASENAME}.
	 */
	public static Platform createNewPlatformInstance() {
		return PlatformFactory.createNewPlatformInstance(PostgreSql12Platform.DATABASENAME);
	}

	/**
	 * Runs a script of one or more statements ($$ bodies included) on the connection.
	 * 
	 * @throws ModelException
	 *             if a statement fails
	 */
	public static void evaluateBatch(Connection connection, Platform platform, String sql) {
		if (sql == null || sql.trim().isEmpty()) {
			return;
		}
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		} catch (SQLException e) {
			throw new ModelException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the SQL that alters the current model to the desired one.
	 */
	public static String getAlterModelSql(Platform platform, Database currentModel, Database desiredModel) {
		return platform.getAlterModelSql(currentModel, desiredModel);
	}

	/**
	 * Alters the schema of the connection from the current model to the desired one.
	 */
	public static void alterModel(Connection connection, Platform platform, Database currentModel, Database desiredModel) {
		evaluateBatch(connection, platform, getAlterModelSql(platform, currentModel, desiredModel));
	}

	/**
	 * Reads the named tables of the schema; catalog and table types are not used by PostgreSQL.
	 * 
	 * @return The model, or <code>null</code> if it could not be read
	 */
	public static Database getModelTables(Platform platform, String modelName, String catalog, String schema,
			String[] tableTypes, String[] tableNames) {
		try {
			return platform.readModelFromDatabase(modelName, schema, tableNames);
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}
}
