/*
 * Index whose isUnique is true, so createIndex writes UNIQUE INDEX.
 */
package org.apache.ddlutils.model;

/**
 * A unique index.
 */
public class UniqueIndex extends IndexImplBase {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isUnique() {
		return true;
	}
}
