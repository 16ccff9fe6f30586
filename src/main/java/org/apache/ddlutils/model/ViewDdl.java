package org.apache.ddlutils.model;

import java.io.Serializable;

/**
 * DDL of a VIEW, PROCEDURE, FUNCTION or TRIGGER that belongs to a table. It is run as it stands.
 */
public class ViewDdl implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The name of the object */
	private final String _name;

	/** The DDL text */
	private final String _ddl;

	public ViewDdl(String name, String ddl) {
		_name = name;
		_ddl = ddl;
	}

	public String getName() {
		return _name;
	}

	public String getDdl() {
		return _ddl;
	}
}
