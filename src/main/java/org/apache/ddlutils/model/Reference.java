/*
 * Holds one local-to-foreign column pair of a foreign key, both by name only; setLocalColumn
 * copies the column's name at call time, so a later rename of that Column does not reach the
 * reference.
 */
package org.apache.ddlutils.model;

import java.io.Serializable;

/**
 * A column pair of a foreign key. Columns are kept by name.
 */
public class Reference implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _localColumnName;

	private String _foreignColumnName;

	public String getLocalColumnName() {
		return _localColumnName;
	}

	public void setLocalColumn(Column localColumn) {
		_localColumnName = localColumn.getName();
	}

	public void setLocalColumnName(String localColumnName) {
		_localColumnName = localColumnName;
	}

	public String getForeignColumnName() {
		return _foreignColumnName;
	}

	public void setForeignColumnName(String foreignColumnName) {
		_foreignColumnName = foreignColumnName;
	}
}
