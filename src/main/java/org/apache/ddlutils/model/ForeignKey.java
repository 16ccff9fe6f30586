package org.apache.ddlutils.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A foreign key. The referenced table is kept by name, so a key may point at a table of another
 * model.
 */
public class ForeignKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _name;

	private String _foreignTableName;

	private final List<Reference> _references = new ArrayList<>();

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getForeignTableName() {
		return _foreignTableName;
	}

	public void setForeignTableName(String foreignTableName) {
		_foreignTableName = foreignTableName;
	}

	public void setForeignTable(Table foreignTable) {
		_foreignTableName = foreignTable.getName();
	}

	public void addReference(Reference reference) {
		_references.add(reference);
	}

	public Reference[] getReferences() {
		return _references.toArray(new Reference[0]);
	}
}
