package ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils;

import com.google.common.base.Strings;

import java.util.Set;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformUtils;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.platform.postgresql.PostgreSqlPlatform;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.MetaElement;

/**
 * Класс DeployerUtils содержит методы и константы для работы с объектной моделью и моделью БД в формате DDLUTILS
 * 
 */
public class DeployerUtils {
    public static final String LONG_VERSION = "long_version";

    public static final String JAVA_SQL_CLOB = "java.sql.Clob";
    public static final String JAVA_SQL_BLOB = "java.sql.Blob";
    public static final String JAVA_UTIL_DATE = "java.util.Date";
    public static final String JAVA_TIMESTAMP = "java.sql.Timestamp";
    public static final String JAVA_LANG_BOOLEAN = "java.lang.Boolean";
    public static final String JAVA_MATH_BIG_DECIMAL = "java.math.BigDecimal";
    public static final String JAVA_LANG_STRING = "java.lang.String";
    public static final String JAVA_LANG_LONG = "java.lang.Long";

    /**
     * Each name template takes two %s values, e.g. formatting with "A" and "B" gives
     * "Z#IX_A_COL#B".
     */
    public static final String COLLECTION_INDEX_NAME_FORMAT = "Z#IX_%s_COL#%s";
    public static final String COLLECTION_ID_INDEX_NAME = "Z#IX_%s_COLL";
    public static final String REFERENCE_INDEX_NAME = "Z#IX_%s_REF#%s";
    public static final String REFERENCE_CONSTRAINT_NAME = "Z#FK_%s_REF#%s";
    public static final String FK_TO_PARENT_CONSTRAINT_NAME = "FK_%s_%s";

    /**
     * The trailing dot lets a class name be appended directly to this package prefix.
     */
    public static final String BUSSINESS_ORM = "ru.fentetec.platform.business.orm.";
    public static final String CURRENT_MODEL = "currentModel";
    public static final String DESIRED_MODEL = "desiredModel";

    /**
     * Перечисление описывает назначение колонки в модели БД.
     * 
     * 
     */
    public enum ModelColumnType {
        ID, // id-колонка
        CLASS_ID, // колонка классоидентификатора
        STATE_ID, // колонка идентификатора состояния
        COLLECTION_ID, // колонка идентификатора коллекции
        SN, // короткое наименование
        SU, // уникальный ключ
        REFERENCE, // колонка ссылочного поля
        COLLECTION, // колонка элемента коллекции
        SIMPLE_ATTRIBUTE, // колонка простого атрибута
        STRUCTURE_ATTRIBUTE, // колонка структрного атрибута
        KEY, // колонка key
        UNKNOWN // остальные
    }

    /**
     * Возвращает значение мета-информации данного класса
     * 
     * @param hibernateClass
     *            hbm-класс
     * @param metaName
     *            наименование мета-информации
     * @return значение мета-информации или null, если она не задана
     */
    public static String getMetaValue(HibernateClass hibernateClass, String metaName) {
        // The meta name is matched ignoring case and the first match wins, so later duplicates are
        // never seen.
        MetaElement m = hibernateClass.getMeta().stream().filter(meta -> meta.getAttribute().equalsIgnoreCase(metaName))
                .findFirst().orElse(null);
        if (m != null) {
            return m.getValue();
        }
        return null;
    }

    /**
     * Возвращает корневой класс иерархии
     * 
     * @param hibernateClass
     *            hbm-класс, для которого необходимо определить класс корня
     * @return рекурсивно возвращает именно сам родительский класс
     */
    public static HibernateClass getParentClass(HibernateClass hibernateClass) {
        // Walks up the parent chain and returns the topmost class; a class without a parent is
        // returned as is. A cycle in the chain would recurse until the stack overflows.
        if (hibernateClass.getParentClass() != null) {
            return getParentClass(hibernateClass.getParentClass());
        }
        return hibernateClass;
    }

    /**
     * Добавляет колонку в таблицу
     * 
     * @param table
     *            добавляемая таблица
     * @param column
     *            добавляемая колонка
     */
    public static void addColumn(Table table, Column column) {
        addColumn(table, column, false);
    }

    /**
     * Добавляет колонку в таблицу
     * 
     * @param table
     *            добавляемая таблица
     * @param column
     *            добавляемая колонка
     * @param pk
     *            признак первичного ключа таблицы
     */
    public static void addColumn(Table table, Column column, boolean pk) {
        // A null column or one without a name is skipped silently, together with its primary-key
        // flag. The column is added before it is marked as part of the key.
        if ((column != null) && (!Strings.isNullOrEmpty(column.getName()))) {
            table.addColumn(column);
            if (pk) {
                table.addPrimaryKeyColumn(column);
            }
        }
    }

    /**
     * Добавляет индекс в таблицу
     * 
     * @param table
     *            добавляемая таблица
     * @param index
     *            добавляемый индекс
     */
    public static void addIndex(Table table, Index index) {
        // A null index or one without a name is skipped silently.
        if ((index != null) && (!Strings.isNullOrEmpty(index.getName()))) {
            table.addIndex(index);
        }
    }

    /**
     * Добавляет внешний ключ в таблицу
     * 
     * @param table
     *            добавляемая таблица
     * @param foreignKey
     *            добавляемый внешний ключ
     */
    public static void addForeignKey(Table table, ForeignKey foreignKey) {
        // A null foreign key or one without a name is skipped silently.
        if ((foreignKey != null) && (!Strings.isNullOrEmpty(foreignKey.getName()))) {
            table.addForeignKey(foreignKey);
        }
    }

    /**
     * Устанавливает параметры идентификационной колонки
     * 
     * @param column
     *            устанавливаемая колонка
     */
    public static void setColumnIdentifierType(Column column) {
        // Identifier columns use the LONG_VERSION type with size 38 and no time part.
        setColumnTypeAndSize(column, LONG_VERSION, 38, "false");
    }

    /**
     * Устанавливает параметры типа и размера колонки.
     * 
     * @param column
     *            устанавливаемая колонка
     * @param type
     *            тип поля
     * @param size
     *            размер поля
     * @param hasTime
     *            признак наличия времени
     */
    public static void setColumnTypeAndSize(Column column, String type, Integer size, String hasTime) {
        // Only the exact lower-case string "true" enables the time part; null or any other text
        // means no time, although the type names below are compared ignoring case.
        column.setTypeCode(
                PostgreSqlPlatform.getJavaToSqlTypes(type, hasTime == null ? false : hasTime.equals("true")));
        Integer columnSize = null;
        // Boolean always gets size 1, even when a size is passed. A String without a size gets
        // 128. Any other type takes the given size. With no size at all, the column's existing
        // size is left as is. Example: ("java.lang.String", null) gives "128";
        // ("java.lang.Boolean", 10) gives "1".
        if (JAVA_LANG_BOOLEAN.equalsIgnoreCase(type)) {
            columnSize = 1;
        } else if (JAVA_LANG_STRING.equalsIgnoreCase(type) && size == null) {
            columnSize = 128;
        } else if (size != null) {
            columnSize = size;
        }

        if (columnSize != null) {
            column.setSize(columnSize.toString());
        }
    }

    /**
     * Возвращает наименование таблицы в формате DDLUTILS.
     * 
     * @param tableName
     *            наименование таблицы
     * @return наименование таблицы в формате DDLUTILS
     */
    public static String getTableName(String tableName) {
        // Table names are trimmed, upper-cased and stripped of double quotes, so ` "z#acc" `
        // becomes `Z#ACC`.
        return tableName.trim().toUpperCase().replace("\"", "");
    }

    /**
     * Возвращает наименование колонки в формате DDLUTILS.
     * 
     * @param columnName
     *            наименование колонки
     * @return наименование колонки в формате DDLUTILS
     */
    public static String getColumnName(String columnName) {
        // Unlike table names, column names keep their case; only surrounding spaces and double
        // quotes are removed.
        return columnName.trim().replace("\"", "");
    }

    /**
     * Возвращает текущую модель DBI по списку таблиц
     * 
     * @param platform
     *            платформа DDLUTILS
     * @param schema
     *            выбранная схема
     * @param tables
     *            список наименований таблиц, по которым нужно сформировать текущую модель DBI
     * @return {@link Database}
     */
    public static Database prepareDBIModel(Platform platform, String schema, String[] tables) {
        return PlatformUtils.getModelTables(platform, CURRENT_MODEL, null, schema, null, tables);
    }

    public static Database prepareDBIModel(Platform platform, String schema, Set<String> tables) {
        // The array follows the set's iteration order.
        return prepareDBIModel(platform, schema, tables.toArray(new String[tables.size()]));
    }
}
