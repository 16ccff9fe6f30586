package org.apache.ddlutils.model;

/**
 * Represents an index on a database table. The index is identified via its name which is unique for
 * a table.
 */
public interface  Index extends IDataBaseObject  {

	/**
	 * Determines whether the index is unique.
	 * 
	 * @return <code>true</code> if the index is unique
	 */
	public boolean isUnique();

	/**
	 * Returns the name of the index.
	 * 
	 * @return The name
	 */
	public String getName();

	/**
	 * Sets name of this index.
	 * 
	 * @param name
	 *            The name of the index
	 */
	public void setName(String name);

	/**
	 * Returns the number of index columns.
	 * 
	 * @return The number of columns
	 */
	public int getColumnCount();

	/**
	 * Returns the specified column.
	 * 
	 * @param idx
	 *            The column index
	 * @return The column
	 */
	public IndexColumn getColumn(int idx);

	/**
	 * Returns the columns that make up the index.
	 * 
	 * @return The columns
	 */
	public IndexColumn[] getColumns();

	/**
	 * Returns the index column with the specified name.
	 * 
	 * @param name
	 *            The name of the column
	 * @return The index column or <code>null</code> if there is no such index column
	 */
	public IndexColumn findColumn(String name);

	/**
	 * Returns the index column with the specified name.
	 * 
	 * @param name
	 *            The name of the column
	 * @param caseSensitive
	 *            Whether the check is case sensitive
	 * @return The index column or <code>null</code> if there is no such index column
	 */
	public IndexColumn findColumn(String name, boolean caseSensitive);

	/**
	 * Determines whether this index covers the given column.
	 * 
	 * @param column
	 *            The column
	 * @return <code>true</code> if this index includes a column with the same name as the given one
	 */
	public boolean hasColumn(Column column);

	/**
	 * Determines whether this index covers the specified column. Note that this function does not
	 * care whether the index column is actually pointing to the given column (e.g. by checking the
	 * {@link org.apache.ddlutils.model.IndexColumn#getColumnIndex()} method), but only compares the
	 * column names.
	 * 
	 * @param column
	 *            The column to check
	 * @param caseSensitive
	 *            Whether the check is case sensitive
	 * @return <code>true</code> if this index includes a column with the same name as the given one
	 */
	public boolean hasColumn(String column, boolean caseSensitive);

	/**
	 * Adds a column to the index.
	 * 
	 * @param column
	 *            The column
	 */
	public void addColumn(IndexColumn column);

	/**
	 * Removes a column from the index.
	 * 
	 * @param column
	 *            The column to remove
	 */
	public void removeColumn(IndexColumn column);

	/**
	 * Removes a column from the index.
	 * 
	 * @param idx
	 *            The index of the column to remove
	 */
	public void removeColumn(int idx);

	/**
	 * Creates a clone of this index.
	 * @return The clone
	 * @throws ModelException 
	 */
	public Index getClone() throws ModelException;

	/**
	 * Checks whether this index is equal to the given object, ignoring the order of indices.
	 * 
	 * @param other
	 *            The other object
	 * @return <code>true</code> If the other object is equal to this object disregarding the order
	 */
	public boolean equals(Index other);
	
	/**
	 * The abstract keyword has no effect in an interface. Also note that equals(Index) above
	 * overloads Object.equals rather than overriding it, so hash-based collections and
	 * List.contains never call it.
	 */
	public abstract String toVerboseString();
	
	/**
	 * The index type is read and written on its own, apart from isUnique and the column list. The
	 * interface sets no rule for null.
	 */
	public TypeIndex getTypeIndex();
	public void setTypeIndex(TypeIndex type);

  /**
   * Says whether this index backs a primary key, as opposed to any unique index.
   */
  public abstract boolean isPKIndex();
}
