/*
 * Maps a reference property: the class attribute is kept as the referenced class, getTargetClassId
 * reads the target-class-id meta, and addColumn hands the work to the inherited
 * addReferenceColumn.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ManyToOneElement extends PropertyElement {

    private String refClass;

    /**
     * Overrides the inherited lookup so the reference logic sees the value of the XML class
     * attribute.
     */
    @Override
    protected String getRefClass() {
        return refClass;
    }

    @XmlAttribute(name = "class")
    public void setRefClass(String refClass) {
        this.refClass = refClass;
    }

    public String getTargetClassId() {
        return getElementValue("target-class-id");
    }

    @Override
    public DeployerUtils.ModelColumnType getModelColumnType() {
        return DeployerUtils.ModelColumnType.REFERENCE;
    }

    @Override
    public void addColumn(Table table) {
        addReferenceColumn(table);
    }
}
