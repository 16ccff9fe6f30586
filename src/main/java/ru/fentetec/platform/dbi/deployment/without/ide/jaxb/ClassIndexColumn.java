/*
 * JAXB binding for one index column: its sql-qual text, position and descending flag, all read
 * from attributes through the annotated setters.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Колонка индекса: имя колонки или выражение, позиция (с 1) и признак убывания
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ClassIndexColumn {

    private String sqlQual;
    /**
     * Primitive fields stay 0 and false when the attribute is absent, since the setter is then
     * never called.
     */
    private int position;
    private boolean descending;

    public String getSqlQual() {
        return sqlQual;
    }

    /**
     * Hyphenated attribute name, so it is given explicitly.
     */
    @XmlAttribute(name = "sql-qual")
    public void setSqlQual(String sqlQual) {
        this.sqlQual = sqlQual;
    }

    public int getPosition() {
        return position;
    }

    @XmlAttribute
    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getDescending() {
        return descending;
    }

    @XmlAttribute
    public void setDescending(boolean descending) {
        this.descending = descending;
    }
}
