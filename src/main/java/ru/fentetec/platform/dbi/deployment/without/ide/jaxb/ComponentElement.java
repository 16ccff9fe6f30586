/*
 * Groups nested property, many-to-one and component mappings and adds no column of its own.
 * addColumn hands its own deployment context to every child before that child adds itself to the
 * same table, so nested components pass it down level by level.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ComponentElement extends ColumnElement {

    private List<ColumnElement> columns;

    public List<ColumnElement> getColumns() {
        if (columns == null) {
            setColumns(new ArrayList<>());
        }
        return columns;
    }

    @XmlElements({
            @XmlElement(name = "many-to-one", type = ManyToOneElement.class),
            @XmlElement(name = "property", type = PropertyElement.class),
            @XmlElement(name = "component", type = ComponentElement.class)})
    public void setColumns(List<ColumnElement> columns) {
        this.columns = columns;
    }

    @Override
    public DeployerUtils.ModelColumnType getModelColumnType() {
        return DeployerUtils.ModelColumnType.STRUCTURE_ATTRIBUTE;
    }

    @Override
    public void addColumn(Table table) {
        // The context has to be set first because the addColumn implementations read
        // getInfoForDeploy().
        getColumns().forEach(c -> {
            c.setInfoForDeploy(getInfoForDeploy());
            c.addColumn(table);
        });
    }
}
