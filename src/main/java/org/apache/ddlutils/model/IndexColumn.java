package org.apache.ddlutils.model;

import java.io.Serializable;

/**
 * A column of an index: a column name, a quoted name or an expression, written as it stands.
 */
public class IndexColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _name;

	/** 1-based position in the index */
	private int _ordinalPosition;

	private boolean _descending;

	public IndexColumn(Column column) {
		_name = column.getName();
	}

	public IndexColumn(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public int getOrdinalPosition() {
		return _ordinalPosition;
	}

	public void setOrdinalPosition(int ordinalPosition) {
		_ordinalPosition = ordinalPosition;
	}

	public boolean isDescending() {
		return _descending;
	}

	public void setDescending(boolean descending) {
		_descending = descending;
	}
}
