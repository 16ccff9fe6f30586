/*
 * JAXB binding for a composite key: its key-property children are collected as column elements.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Составной ключ: элемент composite-id с колонками key-property
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class CompositeKey {

    private List<ColumnElement> keyColumnElements;

    public List<ColumnElement> getKeyColumnElements() {
        // Lazy creation returns an empty list rather than null when there are no key-property
        // elements.
        if (keyColumnElements == null) {
            setKeyColumnElements(new ArrayList<>());
        }
        return keyColumnElements;
    }

    /**
     * Each key-property element is unmarshalled as CompositePropertyElement, while the list stays
     * typed by the ColumnElement base.
     */
    @XmlElement(name = "key-property", type = CompositePropertyElement.class)
    public void setKeyColumnElements(List<ColumnElement> keyColumnElements) {
        this.keyColumnElements = keyColumnElements;
    }
}
