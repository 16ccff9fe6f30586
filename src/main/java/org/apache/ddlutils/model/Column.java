package org.apache.ddlutils.model;

import java.io.Serializable;
import java.sql.JDBCType;
import java.sql.Types;

/**
 * A column of a table. The type is a {@link java.sql.Types} code.
 */
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _name;

	private boolean _primaryKey;

	private boolean _required;

	private int _typeCode;

	/** The size (length or precision), as text */
	private String _size;

	private int _scale;

	private String _defaultValue;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public boolean isPrimaryKey() {
		return _primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		_primaryKey = primaryKey;
	}

	public boolean isRequired() {
		return _required;
	}

	public void setRequired(boolean required) {
		_required = required;
	}

	public int getTypeCode() {
		return _typeCode;
	}

	public void setTypeCode(int typeCode) {
		_typeCode = typeCode;
	}

	/**
	 * Returns the JDBC name of the type, e.g. "VARCHAR".
	 */
	public String getType() {
		return JDBCType.valueOf(_typeCode).getName();
	}

	/**
	 * Determines whether the type takes a size (length or precision).
	 */
	public boolean isSized() {
		return _typeCode == Types.VARCHAR || _typeCode == Types.CHAR || isScaled();
	}

	/**
	 * Determines whether the type takes a scale.
	 */
	public boolean isScaled() {
		return _typeCode == Types.NUMERIC || _typeCode == Types.DECIMAL;
	}

	public String getSize() {
		return _size;
	}

	public void setSize(String size) {
		_size = size;
	}

	public int getScale() {
		return _scale;
	}

	public void setScale(int scale) {
		_scale = scale;
	}

	public String getDefaultValue() {
		return _defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		_defaultValue = defaultValue;
	}
}
