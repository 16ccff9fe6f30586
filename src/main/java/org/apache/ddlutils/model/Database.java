/*
 * Holds a named, ordered list of tables, with lookups by name and a deep copy made by
 * serialization. ModelComparator changes a copy, so the model it was given keeps its tables as
 * they were read.
 */
package org.apache.ddlutils.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A model of database tables.
 */
public class Database implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String _name;

	private final List<Table> _tables = new ArrayList<>();

	public Database(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	/**
	 * Returns a new list, so a caller can iterate over it while changes add tables; the Table
	 * objects in it are shared with the model.
	 */
	public List<Table> getTables() {
		return new ArrayList<>(_tables);
	}

	public int getTableCount() {
		return _tables.size();
	}

	public void addTable(Table table) {
		_tables.add(table);
	}

	public void addTables(Collection<Table> tables) {
		_tables.addAll(tables);
	}

	public Table findTable(String name) {
		return findTable(name, false);
	}

	/**
	 * Returns the first match in insertion order, or null when none matches; a later table with
	 * the same name is never found.
	 */
	public Table findTable(String name, boolean caseSensitive) {
		return _tables.stream().filter(t -> namesMatch(t.getName(), name, caseSensitive)).findFirst().orElse(null);
	}

	/**
	 * Returns a deep copy of this model.
	 */
	public Database copy() {
		return copyOf(this);
	}

	/**
	 * Returns a deep copy of a model object.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T copyOf(T object) {
		// Serialization copies the whole object graph, so every class it reaches must be
		// Serializable; a failure becomes a ModelException.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(object);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (T) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new ModelException("Could not copy the model", e);
		}
	}

	/**
	 * Compares two names of the model; double quotes around a name are not part of it.
	 */
	public static boolean namesMatch(String name, String otherName, boolean caseSensitive) {
		// Two nulls match, and a null never matches a non-null name. For example, "Acc" written
		// with quotes matches ACC when case is ignored.
		if (name == null || otherName == null) {
			return name == otherName;
		}
		String first = name.replace("\"", "");
		String second = otherName.replace("\"", "");
		return caseSensitive ? first.equals(second) : first.equalsIgnoreCase(second);
	}
}
