package org.apache.ddlutils;

/**
 * Conventions of the SQL a platform writes.
 */
public class PlatformInfo {

	/** Whether identifiers may be written in delimiters */
	private boolean _delimitedIdentifiersSupported;

	/** The delimiter of table, index and constraint names */
	private String _delimiterToken = "\"";

	/** The delimiter of column names */
	private String _delimiterColumnToken = "\"";

	public boolean isDelimitedIdentifiersSupported() {
		return _delimitedIdentifiersSupported;
	}

	public void setDelimitedIdentifiersSupported(boolean delimitedIdentifiersSupported) {
		_delimitedIdentifiersSupported = delimitedIdentifiersSupported;
	}

	public String getDelimiterToken() {
		return _delimiterToken;
	}

	public void setDelimiterToken(String delimiterToken) {
		_delimiterToken = delimiterToken;
	}

	public String getDelimiterColumnToken() {
		return _delimiterColumnToken;
	}

	public void setDelimiterColumnToken(String delimiterColumnToken) {
		_delimiterColumnToken = delimiterColumnToken;
	}
}
