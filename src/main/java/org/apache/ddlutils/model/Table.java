/*
 * Holds a table's columns, indexes, foreign keys, check constraints and view DDL in lists kept in
 * insertion order. The primary key has no list of its own: it is the flag on each column, so
 * getPrimaryKeyColumns follows column order, not the order in which key columns were marked.
 * Lookups by name go through the private find, which returns the first match under
 * Database.namesMatch or null.
 */
package org.apache.ddlutils.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * A table with its columns, indexes, foreign keys, check constraints and view DDL. The getters
 * return copies of the lists, so a caller may change the table while it walks them.
 */
public class Table implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _name;

	private String _schema;

	private final List<Column> _columns = new ArrayList<>();

	private final List<Index> _indices = new ArrayList<>();

	private final List<ForeignKey> _foreignKeys = new ArrayList<>();

	private final List<CheckConstraint> _checkConstraints = new ArrayList<>();

	private final List<ViewDdl> _viewDdls = new ArrayList<>();

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getSchema() {
		return _schema;
	}

	public void setSchema(String schema) {
		_schema = schema;
	}

	public void addColumn(Column column) {
		_columns.add(column);
	}

	public void addColumns(Collection<Column> columns) {
		_columns.addAll(columns);
	}

	public void removeColumn(Column column) {
		// Removes only the first equal entry; a primary-key column removed here also drops out of
		// getPrimaryKeyColumns, since the key lives on the column.
		_columns.remove(column);
	}

	public void removeAllColumns() {
		_columns.clear();
	}

	public Column[] getColumns() {
		return _columns.toArray(new Column[0]);
	}

	/**
	 * Marks an added column as part of the primary key.
	 */
	public void addPrimaryKeyColumn(Column column) {
		// Only sets the flag; the column must also be in the column list to be returned by
		// getPrimaryKeyColumns.
		column.setPrimaryKey(true);
	}

	/**
	 * Returns the primary key columns in column order.
	 */
	public Column[] getPrimaryKeyColumns() {
		return _columns.stream().filter(Column::isPrimaryKey).toArray(Column[]::new);
	}

	public Column findColumn(String name) {
		return findColumn(name, false);
	}

	public Column findColumn(String name, boolean caseSensitive) {
		return find(_columns.stream(), Column::getName, name, caseSensitive);
	}

	public void addIndex(Index index) {
		_indices.add(index);
	}

	public void removeIndex(Index index) {
		_indices.remove(index);
	}

	public Index[] getIndices() {
		return _indices.toArray(new Index[0]);
	}

	public Index findIndex(String name, boolean caseSensitive) {
		return find(_indices.stream(), Index::getName, name, caseSensitive);
	}

	public void addForeignKey(ForeignKey foreignKey) {
		_foreignKeys.add(foreignKey);
	}

	public void removeForeignKey(ForeignKey foreignKey) {
		_foreignKeys.remove(foreignKey);
	}

	public ForeignKey[] getForeignKeys() {
		return _foreignKeys.toArray(new ForeignKey[0]);
	}

	public ForeignKey findForeignKey(String name, boolean caseSensitive) {
		return find(_foreignKeys.stream(), ForeignKey::getName, name, caseSensitive);
	}

	public void addCheckConstraint(CheckConstraint checkConstraint) {
		_checkConstraints.add(checkConstraint);
	}

	public void removeCheckConstraint(CheckConstraint checkConstraint) {
		_checkConstraints.remove(checkConstraint);
	}

	public CheckConstraint[] getCheckConstraints() {
		return _checkConstraints.toArray(new CheckConstraint[0]);
	}

	/**
	 * Returns the table's own check constraint of the same name, or <code>null</code>.
	 */
	public CheckConstraint findCheckConstraint(CheckConstraint checkConstraint, boolean caseSensitive) {
		// In case-sensitive mode names are compared with equals; otherwise the decision is left to
		// the constraint's own equalsIgnoreCase.
		return _checkConstraints.stream()
				.filter(c -> caseSensitive ? c.getName().equals(checkConstraint.getName()) : c.equalsIgnoreCase(checkConstraint))
				.findFirst().orElse(null);
	}

	public void addViewDdl(ViewDdl viewDdl) {
		_viewDdls.add(viewDdl);
	}

	public ViewDdl[] getViewDdls() {
		return _viewDdls.toArray(new ViewDdl[0]);
	}

	/**
	 * Streams the list in insertion order and returns the first element whose name namesMatch
	 * accepts, so with two matching names the one added first wins; an empty list or no match
	 * gives null.
	 */
	private static <T> T find(Stream<T> objects, Function<T, String> getName, String name, boolean caseSensitive) {
		return objects.filter(o -> Database.namesMatch(getName.apply(o), name, caseSensitive)).findFirst().orElse(null);
	}
}
