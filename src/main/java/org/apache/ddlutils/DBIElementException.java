package org.apache.ddlutils;

/**
 * An error of one deployed element. The deployers collect these instead of throwing them; the
 * name says which element failed and sorts the error into its summary row.
 */
public class DBIElementException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The name of the failed element */
	private final String _name;

	/**
	 * Creates an error of the named element.
	 * 
	 * @param message
	 *            The error text
	 * @param name
	 *            The name of the element
	 */
	public DBIElementException(String message, String name) {
		super(message);
		_name = name;
	}

	/**
	 * Creates an error caused by an exception. The cause's message takes the place of a %s in
	 * the text, or follows the text when it has none.
	 * 
	 * @param message
	 *            The error text
	 * @param cause
	 *            The exception that caused it
	 */
	public DBIElementException(String message, Throwable cause) {
		super(message.contains("%s") ? String.format(message, cause.getMessage()) : message + cause.getMessage(), cause);
		_name = "";
	}

	/**
	 * Returns the name of the failed element.
	 * 
	 * @return The name
	 */
	public String getName() {
		return _name;
	}
}
