package org.apache.ddlutils.model;

import java.io.Serializable;

/**
 * Represents a constraint check in a database table.
 */
public class CheckConstraint implements Serializable {	
	/** Generated serialVersionUID for the class */
	private static final long serialVersionUID = 7833254626253719913L;

	/** The name of the CHECK CONSTRAINT */
	private String _name;
	
	/** The condition of the CHECK CONSTRAINT */
	private String _condition;

	/**
	 * Returns the name of the check.
	 * 
	 * @return The name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Sets name of the check.
	 * 
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		_name = name;
	}

	/**
	 * Returns the condition of the check.
	 * 
	 * @return The condition
	 */
	public String getCondition() {
		return _condition;
	}

	/**
	 * Sets condition of the check.
	 * 
	 * @param condition
	 *            The condition string
	 */
	public void setCondition(String condition) {
		_condition = condition;
	}

	/**
	 * Checks whether this check object has the same name as the given object, ignoring case.
	 * Names are only compared if both are non-empty.
	 * 
	 * @param other
	 *            The other object
	 * @return <code>true</code> If the other object is equal to this object ignoring case of the name
	 */
	public boolean equalsIgnoreCase(CheckConstraint other) {
		// This only catches null, since the parameter is already typed CheckConstraint.
		if (!(other instanceof CheckConstraint)) {
			return false;
		}

		// Names are compared only when both are non-empty. If either is null or empty, the result
		// is true, and the condition is never compared. E.g. "ck_a" vs "" and "ck_a" vs "CK_A"
		// both give true.
		boolean checkName = (_name != null) && (_name.length() > 0) && (other._name != null)
				&& (other._name.length() > 0);

		return !checkName
				|| _name.equalsIgnoreCase(other._name);
	}
}
