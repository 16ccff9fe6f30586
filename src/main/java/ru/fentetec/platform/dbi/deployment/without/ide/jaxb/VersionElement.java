package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Версия записи: колонка, как у простого свойства
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class VersionElement extends PropertyElement {
}
