/*
 * Immutable value holder for metadata lookups. The full constructor fills every field, and the
 * short one is the form MetadataDao.getClass uses.
 */
package ru.fentetec.platform.securityadmin;

public class MetaObjectImpl implements IMetaObject {
    
    private final String id;
    
    private final String classId;
    
    private final String shortname;
    
    private final String fullname;
    
    private final String type;
    
    public MetaObjectImpl(String id, String classId, String shortname, String fullname, String type) {
        this.shortname = shortname;
        this.fullname = fullname;
        this.id = id;
        this.type = type;
        this.classId = classId;
    }
    
    /**
     * Leaves id, classId and type null, matching the IMetaObject rule that class objects have no
     * id or owning class.
     */
    public MetaObjectImpl(String shortname, String fullname) {
        this(null, null, shortname, fullname, null);
    }
    
    @Override
    public String getShortname() {
        return shortname;
    }
    
    @Override
    public String getFullname() {
        return fullname;
    }
    
    @Override
    public String getId() {
        return id;
    }
    
    @Override
    public String getType() {
        return type;
    }
    
    @Override
    public String getClassId() {
        return classId;
    }
}
