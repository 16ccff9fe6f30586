/*
 * Adds the required identifier column for a class, choosing its type from the class meta and from
 * any column that already exists.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import com.google.common.base.Strings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class IdElement extends ColumnElement {

    @Override
    public DeployerUtils.ModelColumnType getModelColumnType() {
        return DeployerUtils.ModelColumnType.ID;
    }

    @Override
    public void addColumn(Table table) {
        Column columnDB = super.createDBColumn();
        columnDB.setRequired(true);
        // A non-empty clsprmkey meta on the class always gives a string column of size 128.
        if (!Strings.isNullOrEmpty(DeployerUtils.getMetaValue(getInfoForDeploy().getHibernateClass(), "clsprmkey"))) {
            DeployerUtils.setColumnTypeAndSize(columnDB, DeployerUtils.JAVA_LANG_STRING, 128, "false");
        } else {
            boolean isIdentByRec = false;
            // Otherwise an existing column of the same table and name typed VARCHAR in the current
            // model keeps a 128-character string type; a missing table, a missing column or any
            // other type gets the identifier type from DeployerUtils.
            Table fTable = getInfoForDeploy().getCurrentModel().findTable(table.getName());
            if (fTable != null) {
                Column fColumn = fTable.findColumn(columnDB.getName());
                if (fColumn != null && "VARCHAR".equalsIgnoreCase(fColumn.getType())) {
                    isIdentByRec = true;
                }
            }
            if (isIdentByRec) {
                DeployerUtils.setColumnTypeAndSize(columnDB, DeployerUtils.JAVA_LANG_STRING, 128, "false");
            } else {
                DeployerUtils.setColumnIdentifierType(columnDB);
            }
        }
        DeployerUtils.addColumn(table, columnDB, true);
    }
}
