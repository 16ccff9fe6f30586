/*
 * JAXB root for a hibernate-mapping document, whose class child is unmarshalled into a
 * HibernateClass.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Корневой элемент hbm-файла; содержит один класс
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "hibernate-mapping")
public class HibernateMapping {

    private HibernateClass hbmClass;

    public HibernateClass getHbmClass() {
        return hbmClass;
    }

    /**
     * A document without a class element leaves the getter returning null.
     */
    @XmlElement(name = "class")
    public void setHbmClass(HibernateClass hbmClass) {
        this.hbmClass = hbmClass;
    }
}
