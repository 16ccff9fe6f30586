/*
 * Describes one class-to-column link and renders it as a single SELECT branch of a VW_C2O_ view.
 * Setters fill the table, column, target, parent, child and key data, and getClassId and getQual
 * derive text from the table and column names. generateSelectScript reads all of this state, so
 * the setters it depends on must run before it.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.view.c2o;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewC2OData implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private static final String FORMAT = "FM9999999999999999999";
    
    private static final String ESCAPE = "\"";
    
    private String tableName;
    
    private String columnName;
    
    private String targetClassId;
    
    private String parentClassId;
    
    private List<String> childClasses = new ArrayList<>();
    
    private String keyAttr;
    
    public String getClassId() {
        // Removes every "Z#" from the table name, so "Z#ACC" gives "ACC". A null table name
        // throws.
        return tableName.replace("Z#", "");
    }
    
    public String getTableName() {
        return tableName;
    }
    
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
    public String getColumnName() {
        return columnName;
    }
    
    public void setColumnName(String columnName) {
        this.columnName = columnName;
        // Names containing '#' are wrapped in double quotes, so C_A#B becomes "C_A#B". A null name
        // is stored first and then throws here.
        if (columnName.contains("#")) {
            this.columnName = "\"" + columnName + "\"";
        }
    }
    
    public String getQual() {
        // Drops "C_" from the column name, which may be quoted, so C_CLIENT gives CLIENT.
        return getColumnName().replace("C_", "");
    }
    
    public String getTargetClassId() {
        return targetClassId;
    }
    
    public void setTargetClassId(String targetClassId) {
        this.targetClassId = targetClassId;
    }
    
    public String getLogging() {
        return "0";
    }
    
    public void setKeyAttr(String keyAttr) {
        this.keyAttr = keyAttr;
    }
    
    public String generateSelectScript() {
        StringBuilder result = new StringBuilder();
        String col = "";
        String tbp = "";
        String alias = "";
        String id = "";
        // если класс имеет связь со своим родителем или потомками 
        if (parentClassId != null || !childClasses.isEmpty()) {
            // A table that is its own parent reads its CLASS_ID column directly. Otherwise the
            // parent is joined as b and this table as a, matched on ID.
            if (getTableName().equalsIgnoreCase(parentClassId)) {
                col = "CLASS_ID";
                tbp = ESCAPE + getTableName() + ESCAPE;
            } else {
                //используем алиасы
                alias = "a.";
                // CLASS_ID класса-потомка
                col = "b.CLASS_ID";
                //добавляет в from parentClassId b, tableName
                tbp = ESCAPE + parentClassId + ESCAPE + " b, " + ESCAPE + getTableName() + ESCAPE;
            }
        }
        //класс не имеет связи со своим родителем или потомками
        if (Strings.isNullOrEmpty(tbp)) {
            // With no parent or child link, the class id becomes a string literal, so Z#ACC yields
            // 'ACC'.
            col = "'" + getClassId() + "'";
            tbp = ESCAPE + getTableName() + ESCAPE;
        }
        //добавляет where
        if (!Strings.isNullOrEmpty(alias)) {
            tbp = tbp + " a where b.ID = a.ID";
        }
        if (Strings.isNullOrEmpty(keyAttr)) {
            id = "to_char(" + alias + "ID,'" + FORMAT + "')";
        } else {
            id = alias + "ID";
        }
        // The six values follow the view's column order: ID, CLASS_ID, OBJECT_ID, TARGET_ID, QUAL,
        // LOGGING. For example, table Z#ACC, column C_CLIENT, target CL, no parent and no key give
        // SELECT C_CLIENT, 'ACC', to_char(ID, FORMAT), 'CL', 'CLIENT', '0' from "Z#ACC".
        result.append("SELECT ").append(alias + getColumnName()).append(", ").append(col).append(", ");
        result.append(id).append(", '").append(getTargetClassId()).append("', '");
        result.append(getQual()).append("', '0' from ").append(tbp);
        return result.toString();
    }
    
    public String getParentClassId() {
        return parentClassId;
    }
    
    public void setParentClassId(String parentClassId) {
        this.parentClassId = parentClassId;
    }
    
    public List<String> getChildClassId() {
        // Returns the live list, so entries added through it also count in generateSelectScript.
        return childClasses;
    }
    
    public void addChildClassId(String childClass) {
        childClasses.add(childClass);
    }
}
