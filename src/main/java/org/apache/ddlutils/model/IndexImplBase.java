package org.apache.ddlutils.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The common part of the unique and non-unique indexes.
 */
public abstract class IndexImplBase implements Index {

	private static final long serialVersionUID = 1L;

	private String _name;

	private TypeIndex _typeIndex;

	/** The columns in ordinal position order */
	private final List<IndexColumn> _columns = new ArrayList<>();

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void setName(String name) {
		_name = name;
	}

	@Override
	public int getColumnCount() {
		return _columns.size();
	}

	@Override
	public IndexColumn getColumn(int idx) {
		return _columns.get(idx);
	}

	@Override
	public IndexColumn[] getColumns() {
		return _columns.toArray(new IndexColumn[0]);
	}

	@Override
	public IndexColumn findColumn(String name) {
		return findColumn(name, false);
	}

	@Override
	public IndexColumn findColumn(String name, boolean caseSensitive) {
		return _columns.stream().filter(c -> Database.namesMatch(c.getName(), name, caseSensitive)).findFirst().orElse(null);
	}

	@Override
	public boolean hasColumn(Column column) {
		return hasColumn(column.getName(), false);
	}

	@Override
	public boolean hasColumn(String column, boolean caseSensitive) {
		return findColumn(column, caseSensitive) != null;
	}

	/**
	 * Inserts the column before the first one of a higher ordinal position.
	 */
	@Override
	public void addColumn(IndexColumn column) {
		int idx = 0;
		while (idx < _columns.size() && _columns.get(idx).getOrdinalPosition() <= column.getOrdinalPosition()) {
			idx++;
		}
		_columns.add(idx, column);
	}

	@Override
	public void removeColumn(IndexColumn column) {
		_columns.remove(column);
	}

	@Override
	public void removeColumn(int idx) {
		_columns.remove(idx);
	}

	@Override
	public Index getClone() throws ModelException {
		return Database.copyOf(this);
	}

	/**
	 * Same uniqueness and the same columns in the same order, names compared without case and
	 * quotes.
	 */
	@Override
	public boolean equals(Index other) {
		if (other == null || isUnique() != other.isUnique() || getColumnCount() != other.getColumnCount()) {
			return false;
		}
		for (int idx = 0; idx < getColumnCount(); idx++) {
			IndexColumn column = getColumn(idx);
			IndexColumn otherColumn = other.getColumn(idx);
			if (!Database.namesMatch(column.getName(), otherColumn.getName(), false)
					|| column.isDescending() != otherColumn.isDescending()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toVerboseString() {
		StringBuilder result = new StringBuilder(isUnique() ? "Unique index [" : "Index [");
		result.append(getName()).append("] columns:");
		_columns.forEach(c -> result.append(' ').append(c.getName()).append(c.isDescending() ? " DESC" : ""));
		return result.toString();
	}

	@Override
	public TypeIndex getTypeIndex() {
		return _typeIndex;
	}

	@Override
	public void setTypeIndex(TypeIndex type) {
		_typeIndex = type;
	}

	/**
	 * The model keeps the primary key on its columns, so no index of it backs the key.
	 */
	@Override
	public boolean isPKIndex() {
		return false;
	}
}
