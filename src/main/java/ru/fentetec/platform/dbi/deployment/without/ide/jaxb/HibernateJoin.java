/*
 * JAXB binding for a join element: table and schema come from attributes, meta children fill a
 * list of MetaElement, and key, many-to-one, property and component children fill one shared
 * column list.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * Элемент join: таблица подкласса со своими колонками и мета-информацией
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class HibernateJoin {

    private String table;
    private String schema;
    private List<MetaElement> meta;
    private List<ColumnElement> columns;

    public String getTable() {
        return table;
    }

    @XmlAttribute
    public void setTable(String table) {
        this.table = table;
    }

    public String getSchema() {
        return schema;
    }

    @XmlAttribute
    public void setSchema(String schema) {
        this.schema = schema;
    }

    public List<MetaElement> getMeta() {
        // Both lists are created lazily, so callers get an empty list instead of null.
        if (meta == null) {
            setMeta(new ArrayList<>());
        }
        return meta;
    }

    /**
     * Has no element annotation, so under property access it binds to child elements named after
     * the property, meta.
     */
    public void setMeta(List<MetaElement> meta) {
        this.meta = meta;
    }

    public List<ColumnElement> getColumns() {
        if (columns == null) {
            setColumns(new ArrayList<>());
        }
        return columns;
    }

    /**
     * The element name picks the concrete subclass, and children of all four kinds are kept
     * together in one list in document order.
     */
    @XmlElements({
            @XmlElement(name = "key", type = KeyElement.class),
            @XmlElement(name = "many-to-one", type = ManyToOneElement.class),
            @XmlElement(name = "property", type = PropertyElement.class),
            @XmlElement(name = "component", type = ComponentElement.class)
    })
    public void setColumns(List<ColumnElement> columns) {
        this.columns = columns;
    }
}
