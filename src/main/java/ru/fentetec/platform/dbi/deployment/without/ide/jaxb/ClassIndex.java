/*
 * JAXB binding for an index element: the class-id, name and uniqueness attributes go through
 * annotated setters, and each nested column element becomes a ClassIndexColumn in the column list.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Индекс класса (файл .idx.xml):
 * {@code <index class-id="..." name="..." uniqueness="UNIQUE"><column sql-qual="..." position="1"/></index>}
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "index")
public class ClassIndex {

    private String classId;
    private String name;
    private String uniqueness;
    /**
     * Null until JAXB sets it or getColumns is first called.
     */
    private List<ClassIndexColumn> columns;

    public String getClassId() {
        return classId;
    }

    @XmlAttribute(name = "class-id")
    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    @XmlAttribute
    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueness() {
        return uniqueness;
    }

    @XmlAttribute
    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }

    public List<ClassIndexColumn> getColumns() {
        // Creating the list lazily means an index with no column elements, or one built in code,
        // yields an empty mutable list instead of null.
        if (columns == null) {
            setColumns(new ArrayList<>());
        }
        return columns;
    }

    /**
     * Each repeated column element becomes one entry of this list.
     */
    @XmlElement(name = "column")
    public void setColumns(List<ClassIndexColumn> columns) {
        this.columns = columns;
    }
}
