package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Дискриминатор: колонка, как у простого свойства (CLASS_ID получает свой тип)
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class DiscriminatorElement extends PropertyElement {
}
