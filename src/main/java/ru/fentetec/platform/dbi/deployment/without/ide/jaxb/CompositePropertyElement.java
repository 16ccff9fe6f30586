/*
 * Adds a required column for one property of a composite mapping. The name goes through
 * DeployerUtils.getColumnName, type and size come from the type attribute, and setSize then
 * overrides the size for BigDecimal and String values.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Table;
import org.apache.log4j.Logger;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class CompositePropertyElement extends PropertyElement {

    private static final Logger logger = Logger.getLogger(CompositePropertyElement.class);

    @Override
    public DeployerUtils.ModelColumnType getModelColumnType() {
        return DeployerUtils.ModelColumnType.SIMPLE_ATTRIBUTE;
    }

    @Override
    public void addColumn(Table table) {
        // Without a column attribute the property is logged as an error and no column is added.
        if (getColumn() == null) {
            logger.error("Column does not exist. Property: " + getName() + " table: " + table.getName());
            return;
        }
        Column column = super.createDBColumn();
        column.setName(DeployerUtils.getColumnName(getColumn()));

        // When the context's flag is off, "true" is passed in place of the has-time meta value.
        if(getInfoForDeploy().getGenDateTimeJava()) {
            DeployerUtils.setColumnTypeAndSize(column, getType(), getSize(), getHasTime());
        } else {
            DeployerUtils.setColumnTypeAndSize(column, getType(), getSize(), "true");
        }

        Integer scale = getScale();
        if (scale != null) {
            column.setScale(scale);
        }
        column.setRequired(true);
        setSize(column);
        DeployerUtils.addColumn(table, column, true);
    }

    /**
     * Runs after the first sizing, so its values win: BigDecimal gets 38 and String gets 128,
     * while other types keep their earlier size.
     */
    private void setSize(Column column) {
        switch (getType()) {
            case DeployerUtils.JAVA_MATH_BIG_DECIMAL:
                DeployerUtils.setColumnTypeAndSize(column, getType(), 38, getHasTime());
                break;
            case DeployerUtils.JAVA_LANG_STRING:
                DeployerUtils.setColumnTypeAndSize(column, getType(), 128, getHasTime());
                break;
            default:
                break;
        }
    }
}
