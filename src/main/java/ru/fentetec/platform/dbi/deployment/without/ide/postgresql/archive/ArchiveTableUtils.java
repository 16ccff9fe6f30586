/*
 * Builds PostgreSQL scripts that create or drop an archive table named "Z#<table>#ARC". The name
 * is double-quoted so it keeps its case and its # characters.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql.archive;

public class ArchiveTableUtils {

	/**
	 * This package-private constructor throws, so the class is used only through its static
	 * methods.
	 */
	ArchiveTableUtils() {
		throw new IllegalStateException("Utility class");
	}

	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
	
	public static String generateDDLArchive(String tableName) {
		StringBuilder tableScript = new StringBuilder();
		tableScript.append("CREATE TABLE IF NOT EXISTS ");
		tableScript.append("\"Z#" + tableName +"#ARC\" (");
		tableScript.append(LINE_SEPARATOR);
		// The column lines use a fixed CRLF separator, while the header and the closing line use
		// the platform line separator.
		tableScript.append(" \"ID\"       NUMERIC(38,0),\r\n" + 
				"  \"QUAL\"     VARCHAR(700),\r\n" + 
				"  \"TIME\"     TIMESTAMP(6),\r\n" + 
				"  \"USERNAME\" VARCHAR(30),\r\n" + 
				"  \"BASE_ID\"  VARCHAR(16),\r\n" + 
				"  \"VALUE\"    VARCHAR(4000)");
		tableScript.append(");");
		tableScript.append(LINE_SEPARATOR);
		return tableScript.toString();
	}

	public static String generateDropDDLArchive(String tableName) {
		StringBuilder tableScript = new StringBuilder();
		tableScript.append("DROP TABLE IF EXISTS ");
		tableScript.append("\"Z#" + tableName +"#ARC\";");
		tableScript.append(LINE_SEPARATOR);
		return tableScript.toString();
	}

}
