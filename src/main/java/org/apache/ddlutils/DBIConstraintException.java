package org.apache.ddlutils;

/**
 * An error of a check constraint.
 */
public class DBIConstraintException extends DBIElementException {

	private static final long serialVersionUID = 1L;

	public DBIConstraintException(String message, String name) {
		super(message, name);
	}
}
