/*
 * Marks an index as non-unique; all column handling comes from IndexImplBase.
 */
package org.apache.ddlutils.model;

/**
 * A non-unique index.
 */
public class NonUniqueIndex extends IndexImplBase {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isUnique() {
		return false;
	}
}
