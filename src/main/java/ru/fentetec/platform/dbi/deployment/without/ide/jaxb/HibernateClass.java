/*
 * JAXB model of one mapped class element, holding its columns, meta entries, nested subclasses, an
 * optional join and an optional composite id. When a join is present, the table, schema, meta and
 * column getters copy the join's values into this object's fields, overwriting what was read for
 * the class itself. A subclass gets its parent link only when its parent's getChildClasses is
 * called, so getParentClass returns null until then, and KeyElement depends on that link.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "class")
public class HibernateClass {

    private String table;
    private String name;
    private String schema;
    private List<MetaElement> meta;
    private List<ColumnElement> columns;
    private List<HibernateClass> childClasses;
    private HibernateJoin join;
    private HibernateClass parentClass;
    private CompositeKey compositeId;


    @XmlElement(name = "join", type = HibernateJoin.class)
    public void setJoin(HibernateJoin join) {
        this.join = join;
    }

    /**
     * With a join, the join's meta overwrites the field, so the class's own entries are no longer
     * reachable afterwards.
     */
    public List<MetaElement> getMeta() {
        if (this.join != null) {
            this.meta = this.join.getMeta();
        }
        if (meta == null) {
            setMeta(new ArrayList<>());
        }
        return meta;
    }

    public void setMeta(List<MetaElement> meta) {
        this.meta = meta;
    }

    public String getTable() {
        if (this.join != null) {
            this.table = this.join.getTable();
        }
        return table;
    }

    @XmlAttribute
    public void setTable(String table) {
        this.table = table;
    }

    public String getName() {
        return name;
    }

    @XmlAttribute
    public void setName(String name) {
        this.name = name;
    }

    public String getSchema() {
        if (this.join != null) {
            this.schema = this.join.getSchema();
        }
        return schema;
    }

    @XmlAttribute
    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * With a join this returns the join's columns, or a new empty list if the join has none,
     * instead of those parsed for the class.
     */
    public List<ColumnElement> getColumns() {
        if (this.join != null) {
            this.columns = this.join.getColumns();
        }
        if (columns == null) {
            setColumns(new ArrayList<>());
        }
        return columns;
    }

    /**
     * Each element name maps to its own ColumnElement subclass, and all of them share this one
     * list.
     */
    @XmlElements({
            @XmlElement(name = "id", type = IdElement.class),
            @XmlElement(name = "version", type = VersionElement.class),
            @XmlElement(name = "many-to-one", type = ManyToOneElement.class),
            @XmlElement(name = "property", type = PropertyElement.class),
            @XmlElement(name = "component", type = ComponentElement.class),
            @XmlElement(name = "key", type = KeyElement.class),
            @XmlElement(name = "discriminator", type = DiscriminatorElement.class)
    })
    public void setColumns(List<ColumnElement> columns) {
        this.columns = columns;
    }

    /**
     * Every call sets this object as the parent of each child, which is how parent links come to
     * exist after unmarshalling.
     */
    public List<HibernateClass> getChildClasses() {
        if (childClasses != null) {
            childClasses.forEach(cls -> cls.setParentClass(this));
        } else {
            setChildClasses(new ArrayList<>());
        }
        return childClasses;
    }

    /**
     * Both joined-subclass and subclass children are read as HibernateClass, so the model keeps no
     * record of which kind a child was.
     */
    @XmlElements({
            @XmlElement(name = "joined-subclass", type = HibernateClass.class),
            @XmlElement(name = "subclass", type = HibernateClass.class)
    })
    public void setChildClasses(List<HibernateClass> childClasses) {
        this.childClasses = childClasses;
    }

    public void setParentClass(HibernateClass parentClass) {
        this.parentClass = parentClass;
    }

    public HibernateClass getParentClass() {
        return parentClass;
    }

    /**
     * Reads the clsprmkey meta entry; IdElement checks the same key to choose a string id.
     */
    public String getKeyAttr() {
        return getElementValue("clsprmkey");
    }

    public String getClassId() {
        return getElementValue("class-id");
    }


    /**
     * Refreshes meta from the join first, then returns the value of the first entry whose
     * attribute matches case-insensitively, or null.
     */
    private String getElementValue(String name) {
        if (this.join != null) {
            this.meta = this.join.getMeta();
        }

        if (meta == null || meta.isEmpty()) {
            return null;
        }
        Optional<MetaElement> element = meta.stream()
                .filter(m -> m.getAttribute().equalsIgnoreCase(name))
                .findFirst();
        return element.isPresent() ? element.get().getValue() : null;

    }

    public CompositeKey getCompositeId() {
        return compositeId;
    }

    @XmlElement(name = "composite-id")
    public void setCompositeId(CompositeKey compositeId) {
        this.compositeId = compositeId;
    }

}
