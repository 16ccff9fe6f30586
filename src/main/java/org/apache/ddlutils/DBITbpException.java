package org.apache.ddlutils;

/**
 * An error of a class (table). It may be left out of the error count of the summary.
 */
public class DBITbpException extends DBIElementException {

	private static final long serialVersionUID = 1L;

	/** Whether the error is counted among the failed classes */
	private final boolean _countErrors;

	public DBITbpException(String message, String name, boolean countErrors) {
		super(message, name);
		_countErrors = countErrors;
	}

	/**
	 * Determines whether the error is counted among the failed classes.
	 * 
	 * @return <code>true</code> if it is counted
	 */
	public boolean isCountErrors() {
		return _countErrors;
	}
}
