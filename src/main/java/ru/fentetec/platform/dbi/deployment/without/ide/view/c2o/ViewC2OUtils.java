/*
 * Builds SQL text for VW_C2O_ views. One method writes a DROP statement; the other writes a CREATE
 * OR REPLACE whose body joins, with UNION ALL, the select branches produced by each ViewC2OData.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.view.c2o;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewC2OUtils {
    
    /**
     * Falls back to "\n" when the line.separator property is unset.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
    
    public static final String CREATE = "CREATE OR REPLACE ";
    
    public static final String DROP = "DROP ";
    
    public static final String PREFIX_NAME = "VIEW VW_C2O_";
    
    public static final String PREFIX_NAME_IS_EXIST = "VIEW IF EXISTS VW_C2O_";
    
    public static final String COLUMN_VIEW = " (ID,CLASS_ID,OBJECT_ID,TARGET_ID,QUAL,LOGGING) as ";
    
    /**
     * Создает скрипт на удаление представления Vw_C2O_*
     * @param tableName - имя класса
     * @return script
     */
    public static String generateDropViewC2O(final String tableName) {
        StringBuilder viewScript = new StringBuilder();
        viewScript.append(DROP);
        // For example, tableName ACC gives DROP VIEW IF EXISTS VW_C2O_ACC; followed by a line
        // break.
        viewScript.append(PREFIX_NAME_IS_EXIST + tableName);
        viewScript.append(";");
        viewScript.append(LINE_SEPARATOR);
        
        return viewScript.toString();
    }
    
    /**
     * Создает скрипт на создание DDL представления Vw_C2O_*
     * @param tableName - имя класса
     * @param dataViewC2O - данные
     * @return script
     */
    public static String generateDDLViewC2O(final String tableName, final List<ViewC2OData> dataViewC2O) {
        StringBuilder viewScript = new StringBuilder();
        // An empty list yields an empty string rather than a view with no branches.
        if (dataViewC2O.isEmpty()) {
            return viewScript.toString();
        }
        
        viewScript.append(CREATE);
        viewScript.append(PREFIX_NAME + tableName);
        viewScript.append(LINE_SEPARATOR);
        viewScript.append(COLUMN_VIEW);
        viewScript.append(LINE_SEPARATOR);
        String classId = null;
        //Сортировка по имени класса
        Comparator<ViewC2OData> compare = (ViewC2OData v1, ViewC2OData v2) -> v1.getTableName()
                .compareTo(v2.getTableName());
        // Sorts the caller's list in place by table name, so branches come out in the same order
        // for the same input. A null table name throws.
        Collections.sort(dataViewC2O, compare);
        for (ViewC2OData view : dataViewC2O) {
            //Переносы только между классами
            if (classId != null) {
                viewScript.append(LINE_SEPARATOR);
                viewScript.append("UNION ALL ");
                viewScript.append(LINE_SEPARATOR);
            }
            viewScript.append(view.generateSelectScript());
            classId = view.getTargetClassId();
        }
        viewScript.append(";");
        viewScript.append(LINE_SEPARATOR);
        return viewScript.toString();
    }
}
