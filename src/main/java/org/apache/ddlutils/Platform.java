package org.apache.ddlutils;

import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ddlutils.model.Database;

/**
 * A database platform: reads the model of a schema and writes the SQL that brings it to another
 * model.
 */
public interface Platform {

	/**
	 * Returns the conventions of the SQL this platform writes.
	 */
	PlatformInfo getPlatformInfo();

	/**
	 * Determines whether table, index and constraint names are written in delimiters.
	 */
	boolean isDelimitedIdentifierModeOn();

	void setDataSource(DataSource dataSource);

	DataSource getDataSource();

	/**
	 * Sets the simple class names of the changes to apply; an empty list applies every change
	 * that is not ignored.
	 */
	void setChangesClasses(List<String> changesClasses);

	/**
	 * Sets the simple class names of the changes never to apply.
	 */
	void setIgnoredChangesClasses(List<String> ignoredChangesClasses);

	/**
	 * Reads the named tables of the schema from the data source.
	 * 
	 * @param name
	 *            The name of the model
	 * @param schema
	 *            The schema
	 * @param tableNames
	 *            The names of the tables to read; absent ones are skipped
	 * @return The model
	 */
	Database readModelFromDatabase(String name, String schema, String[] tableNames) throws SQLException;

	/**
	 * Returns the SQL that alters the current model to the desired one. The current model is left
	 * unchanged.
	 */
	String getAlterModelSql(Database currentModel, Database desiredModel);
}
