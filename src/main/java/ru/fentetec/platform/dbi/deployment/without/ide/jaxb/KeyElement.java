/*
 * Adds the key column that links a subclass table to its parent's table, along with a foreign key
 * to the parent. For a class with no parent, addColumn adds nothing.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class KeyElement extends ColumnElement {

    @Override
    public DeployerUtils.ModelColumnType getModelColumnType() {
        return DeployerUtils.ModelColumnType.KEY;
    }

    @Override
    public void addColumn(Table table) {
        if (getInfoForDeploy().getHibernateClass().getParentClass() != null) {
            String parentTableName = DeployerUtils.getTableName(getInfoForDeploy().getHibernateClass().getParentClass().getTable());
            // The tables map is keyed by upper-case name, and the parent table and its column
            // named like this key must already be there, because their type code and size are
            // copied.
            Table parentTable = getInfoForDeploy().getTables().get(parentTableName.toUpperCase());
            Column parentColumn = parentTable.findColumn(getColumn());
            Column columnDB = createDBColumn();
            columnDB.setRequired(true);
            columnDB.setTypeCode(parentColumn.getTypeCode());
            columnDB.setSize(parentColumn.getSize());

            DeployerUtils.addColumn(table, columnDB, true);

            ForeignKey foreignKey = new ForeignKey();
            // The constraint name is the DeployerUtils pattern filled with the child table name
            // and the upper-cased key column.
            foreignKey.setName(String.format(DeployerUtils.FK_TO_PARENT_CONSTRAINT_NAME, table.getName(), getColumn().toUpperCase()));
            Reference reference = new Reference();
            reference.setLocalColumn(columnDB);
            reference.setForeignColumnName(getColumn());
            foreignKey.setForeignTable(parentTable);
            foreignKey.addReference(reference);

            DeployerUtils.addForeignKey(table, foreignKey);
        }
    }
}
