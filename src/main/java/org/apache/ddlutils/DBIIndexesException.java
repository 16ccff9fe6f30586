package org.apache.ddlutils;

/**
 * An error of an index.
 */
public class DBIIndexesException extends DBIElementException {

	private static final long serialVersionUID = 1L;

	public DBIIndexesException(String message, String name) {
		super(message, name);
	}
}
