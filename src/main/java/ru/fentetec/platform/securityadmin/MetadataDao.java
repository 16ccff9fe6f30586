/*
 * Looks up metadata rows for classes, methods, criteria and transitions through the stored
 * connection and wraps each row in a MetaObjectImpl. Every lookup prepares a query on a new
 * SqlCursor, binds the arguments, opens it, fetches one row, builds the result and closes the
 * cursor in a finally block. A SecadminException matching SqlCursor.NO_DATA_FOUND becomes a null
 * return; any other is rethrown.
 */
package ru.fentetec.platform.securityadmin;

import java.sql.Connection;

public class MetadataDao implements IMetadataDao {
    
    /**
     * Set by setConnection and passed to every new SqlCursor, so it has to be set before any
     * lookup.
     */
    private Connection connection;
    
    @Override
    public void setConnection(Connection connection) {
        this.connection = connection;
    }
    
    @Override
    public String getSetting(String name) {
        // Reads no data: every name gives an empty string.
        return "";
    }
    
    @Override
    public IMetaObject getClass(String classId) throws SecadminException {
        try {
            SqlCursor sql = new SqlCursor(connection);
            sql.prepare("select Name from Classes where Id = ?");
            sql.setString(1, classId);
            sql.open(true);
            try {
                sql.fetchExactlyOne();
                // The class id becomes the short name and Name the full name, while id, classId
                // and type stay null.
                return new MetaObjectImpl(classId, sql.getString(1));
            }
            finally {
                // This runs before the catch below, so the cursor is closed even when no row is
                // found.
                sql.close();
            }
        } catch (SecadminException e) {
            if (e.equalsTo(SqlCursor.NO_DATA_FOUND)) {
                return null;
            }
            
            throw e;
        }
    }
    
    @Override
    public IMetaObject getMethod(String classId, String shortname) throws SecadminException {
        try {
            SqlCursor sql = new SqlCursor(connection);
            sql.prepare("select Id, Name, Flags from Methods where Class_Id = ? and Short_Name = ?");
            sql.setString(1, classId);
            sql.setString(2, shortname);
            sql.open(true);
            try {
                sql.fetchExactlyOne();
                // Id, Name and Flags fill id, full name and type, while the class id and short
                // name come from the arguments.
                return new MetaObjectImpl(sql.getString(1), classId, shortname, sql.getString(2), sql.getString(3));
            }
            finally {
                sql.close();
            }
        } catch (SecadminException e) {
            if (e.equalsTo(SqlCursor.NO_DATA_FOUND)) {
                return null;
            }
            
            throw e;
        }
    }
    
    @Override
    public IMetaObject getCriteria(String shortname) throws SecadminException {
        try {
            SqlCursor sql = new SqlCursor(connection);
            sql.prepare("select Id, class_id, Name, Flags from Criteria where Short_Name = ?");
            sql.setString(1, shortname);
            sql.open(true);
            try {
                sql.fetchExactlyOne();
                // Unlike the method lookup, the owning class id comes from the row, since the
                // query matches on short name alone.
                return new MetaObjectImpl(sql.getString(1), sql.getString(2), shortname, sql.getString(3),
                        sql.getString(4));
            }
            finally {
                sql.close();
            }
        } catch (SecadminException e) {
            if (e.equalsTo(SqlCursor.NO_DATA_FOUND)) {
                return null;
            }
            
            throw e;
        }
    }
    
    @Override
    public IMetaObject getTransition(String classId, String shortname) throws SecadminException {
        try {
            SqlCursor sql = new SqlCursor(connection);
            sql.prepare("select Id, Name from Transitions where Class_Id = ? and Short_Name = ?");
            sql.setString(1, classId);
            sql.setString(2, shortname);
            sql.open(true);
            try {
                sql.fetchExactlyOne();
                // The query reads no flags, so type is null.
                return new MetaObjectImpl(sql.getString(1), classId, shortname, sql.getString(2), null);
            }
            finally {
                sql.close();
            }
        } catch (SecadminException e) {
            if (e.equalsTo(SqlCursor.NO_DATA_FOUND)) {
                return null;
            }
            
            throw e;
        }
    }
}
