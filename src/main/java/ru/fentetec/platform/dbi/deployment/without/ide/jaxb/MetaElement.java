/*
 * JAXB binding for a meta element, taking its name from the attribute named attribute and its
 * value from the element's text.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Мета-информация маппинга: {@code <meta attribute="имя">значение</meta>}
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class MetaElement {

    private String attribute;
    private String value;

    public String getAttribute() {
        return attribute;
    }

    @XmlAttribute
    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getValue() {
        return value;
    }

    /**
     * XmlValue binds the element's text content, so <meta attribute="x">y</meta> gives attribute x
     * and value y.
     */
    @XmlValue
    public void setValue(String value) {
        this.value = value;
    }
}
