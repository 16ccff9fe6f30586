package org.apache.ddlutils;

/**
 * An error of a user group.
 */
public class DBIUserGroupException extends DBIElementException {

	private static final long serialVersionUID = 1L;

	public DBIUserGroupException(String message, String name) {
		super(message, name);
	}
}
