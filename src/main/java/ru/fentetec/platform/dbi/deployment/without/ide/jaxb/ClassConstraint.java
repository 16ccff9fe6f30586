/*
 * JAXB binding for one constraint element: with property access, the annotated setters, not the
 * fields, map the class-id, name and condition attributes, and the getters return the values after
 * unmarshalling.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ограничение-проверка класса (файл .chk.xml):
 * {@code <constraint class-id="..." name="..." condition="..."/>}
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "constraint")
public class ClassConstraint {

    private String classId;
    private String name;
    private String condition;

    public String getClassId() {
        return classId;
    }

    /**
     * The XML attribute name is hyphenated, so it is given explicitly; name and condition use the
     * property name as it stands.
     */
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

    public String getCondition() {
        return condition;
    }

    @XmlAttribute
    public void setCondition(String condition) {
        this.condition = condition;
    }
}
