/*
 * Builds the database column for one property of a mapped class, read through JAXB property
 * access, and adds it to a DdlUtils Table. getModelColumnType classifies the property by its
 * column name and its meta entries. addColumn then dispatches to one builder per kind. The
 * builders create the column, and where needed a system index and a foreign key, through
 * DeployerUtils. They read and write shared deployment state from getInfoForDeploy: resolved class
 * mappings, the current model and the C2O view data map. A reference column can only be built
 * after its target class is in the resolved mappings.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import com.google.common.base.Strings;

import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.NonUniqueIndex;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.TypeIndex;
import org.apache.ddlutils.model.UniqueIndex;
import org.apache.log4j.Logger;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.Messages;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils.ModelColumnType;
import ru.fentetec.platform.dbi.deployment.without.ide.view.c2o.ViewC2OData;

/**
 * PROPERTY access makes JAXB bind through the getters and setters rather than through the fields.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)

/**
 * Свойство
 */
public class PropertyElement extends ColumnElement {

	/**
	 * In the shown code this is used only by addSimpleColumn, to report a property that has no
	 * column and is skipped.
	 */
	private final static Logger logger = Logger.getLogger(PropertyElement.class);

	public Integer getSize() {
        return getElementValueInt("size");
	}

	/**
	 * Applied only by addSimpleColumn, and only when present.
	 */
	public Integer getScale() {
        return getElementValueInt("scale");
    }

    /**
     * In addSimpleColumn a present precision replaces the size already set on the column.
     */
    public Integer getPrecision() {
        return getElementValueInt("precision");
    }

    /**
     * Reads the seq_target element value, which addCollectionColumn uses as the collection key.
     * Collection detection in getModelColumnType looks at the meta list instead.
     */
    public String getTarget() {
        return getElementValue("seq_target");
    }

    /**
     * Определим по метаданным тип, соответствующую колонку в бизнесмодели
     */
    @Override
    public ModelColumnType getModelColumnType() {
        // Column-name checks come first, so a column named SN is treated as SN even if it also
        // carries reference or collection metadata. All name comparisons ignore case.
        String column = getColumn();
        if ("SN".equalsIgnoreCase(column)) {
            return ModelColumnType.SN;
        }

        if ("CLASS_ID".equalsIgnoreCase(column)) {
            return ModelColumnType.CLASS_ID;
        }

        if ("STATE_ID".equalsIgnoreCase(column)) {
            return ModelColumnType.STATE_ID;
        }

        // The literal includes the double quotes, so only a quoted "COLLECTION_ID" matches. An
        // unquoted COLLECTION_ID falls through to the metadata checks.
        if ("\"COLLECTION_ID\"".equalsIgnoreCase(column)) {
            return ModelColumnType.COLLECTION_ID;
        }

        if ("SU".equalsIgnoreCase(column)) {
            return ModelColumnType.SU;
        }

        // Tested before reference_type, so a property with both a non-null seq_target meta value
        // and a reference_type is classified as a collection.
        boolean isCollection = getMeta().stream()
                .anyMatch(el -> "seq_target".equals(el.getAttribute()) && el.getValue() != null);
        if (isCollection) {
            return ModelColumnType.COLLECTION;

        }

        // A missing reference_type (getMetaValue returns null) and an empty one both fail this
        // test.
        if (!Strings.isNullOrEmpty(getMetaValue("reference_type"))) {
            return ModelColumnType.REFERENCE;
        }

        // Anything not matched above, including a null column name, ends up here.
        return ModelColumnType.SIMPLE_ATTRIBUTE;
    }

    /**
     * Получить информацию по метаданным для указанного аттрибута
     * @param metaName
     */
    public String getMetaValue(String metaName) {
        // Takes the first meta entry whose attribute matches ignoring case, and returns its value,
        // or null when there is none.
        MetaElement m = getMeta().stream()
                .filter(meta -> meta.getAttribute().equalsIgnoreCase(metaName)).findFirst().orElse(null);
        if (m != null) {
            return m.getValue();
        } else {
            return null;
        }
    }

    @Override
    public void addColumn(Table table) {

        // SIMPLE_ATTRIBUTE and any other enum constant not listed reach the default branch.
        DeployerUtils.ModelColumnType columnType = getModelColumnType();

        switch (columnType) {
            case CLASS_ID:
                addClassIdColumn(table);
                break;
            case SN:
                addSNColumn(table);
                break;
            case REFERENCE:
                addReferenceColumn(table);
                break;
            case STATE_ID:
                addStateIdColumn(table);
                break;
            case COLLECTION_ID:
                addCollectionIdColumn(table);
                break;
            case COLLECTION:
                addCollectionColumn(table);
                break;
            case SU:
                addSUColumn(table);
                break;
            default:
                addSimpleColumn(table);
        }
    }

    /**
     * Добавть колонку CLASS_ID в таблицу @param table
     */
    protected void addClassIdColumn(Table table) {
        Column columnDB = super.createDBColumn();
        // Class identifiers are stored as strings of length 16. The last argument is the same
        // string flag that addSimpleColumn fills from getHasTime.
        DeployerUtils.setColumnTypeAndSize(columnDB, DeployerUtils.JAVA_LANG_STRING, 16, "false");
        DeployerUtils.addColumn(table, columnDB);
    }

    /**
     * Добавить колонку SN
     */
    protected void addSNColumn(Table table) {
        Column columnDB = super.createDBColumn();
        // Keeps the name given by createDBColumn. Only the type is switched to the identifier
        // type.
        DeployerUtils.setColumnIdentifierType(columnDB);
        DeployerUtils.addColumn(table, columnDB);
    }

    /**
     * Добавить колонку для ссылки
     * @param table
     */
    protected void addReferenceColumn(Table table) {

        // Both FK branches point at this column, and the first branch also looks it up in the
        // referenced table to choose the local column type.
        String idColumnName = "id";

        // имя колонки
        String columnName = DeployerUtils.getColumnName(getColumn());

        // имя класса ссылаемой сущности
        String refClass = getRefClass();

        // если класс пустой, то генерировать исключение
        if (Strings.isNullOrEmpty(refClass)) {
            // A reference without reference_class cannot be resolved, so deployment stops with a
            // message naming table.column.
            throw new DbiRuntimeException(String.format(Messages.getString("ErrorCantFindRefClass")
                    , table.getName() + "." + columnName));
        }

        // для ссылок на эти классы создается строковая колонка без индекса и FK
        if ("ru.fentetec.platform.business.orm.Metaclass".equalsIgnoreCase(refClass)
                || "ru.fentetec.platform.business.orm.ClassAttributes".equalsIgnoreCase(refClass)
                || "ru.fentetec.platform.business.orm.Criteria".equalsIgnoreCase(refClass)
                || "ru.fentetec.platform.business.orm.CriteriaColumns".equalsIgnoreCase(refClass)
                || "ru.fentetec.platform.business.orm.Method".equalsIgnoreCase(refClass)
                || "ru.fentetec.platform.business.orm.MethodControls".equalsIgnoreCase(refClass)
                || "ru.fentetec.platform.business.orm.States".equalsIgnoreCase(refClass)
                || "ru.fentetec.platform.business.orm.Users".equalsIgnoreCase(refClass)) {

            // For these system classes, compared ignoring case, the reference is stored as a plain
            // string of length 128, with no index and no foreign key.
            Column columnDB = super.createDBColumn();
            columnDB.setName(columnName);
            DeployerUtils.setColumnTypeAndSize(columnDB, DeployerUtils.JAVA_LANG_STRING, 128, "false");
            DeployerUtils.addColumn(table, columnDB);

        } else {
            // ищем в созданных классах, класс на который ссылаемся
            // обычные ссылки
            HibernateClass referenceClass = getInfoForDeploy().getResolvedMappings()
                    .get(refClass.replace(DeployerUtils.BUSSINESS_ORM, "").toUpperCase());

            // не нашли
            if (referenceClass == null) {
                // The lookup key is refClass with the BUSSINESS_ORM text removed and the rest
                // uppercased. The referenced class must already be resolved, or deployment fails
                // here.
                throw new DbiRuntimeException(String.format(Messages.getString("ErrorCantResolveRefClass")
                        , refClass, table.getName() + "." + columnName));
            }

                // добавляем колонку в таблицу
                Column columnDB = super.createDBColumn();
                columnDB.setName(columnName);
                // Starts with the identifier type. The FK code below may switch it to a string of
                // length 128 when the referenced id is a string.
                DeployerUtils.setColumnIdentifierType(columnDB);
                DeployerUtils.addColumn(table, columnDB);

                // создаем индекс, если ссылка не unconstrained
                if (!getUnconstrained()) {
                    // A non-unique system index named from the REFERENCE_INDEX_NAME pattern with
                    // table and column.
                    Index index = new NonUniqueIndex();
                    index.setTypeIndex(TypeIndex.SYS);
                    IndexColumn indexColumn = new IndexColumn(columnDB);
                    indexColumn.setOrdinalPosition(1);
                    // An index column name containing # is wrapped in double quotes, so it is
                    // emitted as a quoted identifier.
                    if (indexColumn.getName().contains("#")) {
                        indexColumn.setName("\"" + indexColumn.getName() + "\"");
                    }
                    // Z#IX_<таблица>_REF#<колонка>
                    index.setName(String.format(DeployerUtils.REFERENCE_INDEX_NAME, table.getName(), columnName));
                    index.addColumn(indexColumn);
                    DeployerUtils.addIndex(table, index);
                }

                // создание ограничения FK
                // получим таблицу
                String referenceClassTable = referenceClass.getTable().replaceAll("\"","");
                // Quotes are stripped from the mapped table name before it is looked up in the
                // current model.
                Table referenceTable = getInfoForDeploy().getCurrentModel().findTable(referenceClassTable);
                Reference reference = new Reference();
                reference.setLocalColumn(columnDB);
                ForeignKey foreignKey = new ForeignKey();
                foreignKey.setName(String.format(DeployerUtils.REFERENCE_CONSTRAINT_NAME,table.getName(), columnName));
                // When the referenced table is already in the model, the FK gets the Table object
                // and the local type follows that table's id column. Otherwise the FK gets only
                // the table name, and the type follows the IdElement of the class returned by
                // getParentClass.
                if (referenceTable != null) {
                    reference.setForeignColumnName(idColumnName);
                    foreignKey.setForeignTable(referenceTable);
                    // если тип колонки String, то меняем тип текущей колонки
                    Column c = referenceTable.findColumn(idColumnName);
                    if (c != null && c.getTypeCode() == Types.VARCHAR) {
                        DeployerUtils.setColumnTypeAndSize(columnDB, DeployerUtils.JAVA_LANG_STRING, 128, "false");
                    }
                } else {
                    reference.setForeignColumnName(idColumnName);
                    foreignKey.setForeignTableName(referenceClassTable);
                    HibernateClass parent = DeployerUtils.getParentClass(referenceClass);
                    for (ColumnElement c : parent.getColumns()) {
                        // Only the first IdElement decides, and the loop stops at it even when its
                        // type is not a string.
                        if (c instanceof IdElement) {
                            if (DeployerUtils.JAVA_LANG_STRING.equalsIgnoreCase(c.getType())) {
                                DeployerUtils.setColumnTypeAndSize(columnDB, DeployerUtils.JAVA_LANG_STRING, 128, "false");
                            }
                            break;
                        }
                    }
                }
                // The FK is always built, but it is attached to the table only for constrained
                // references, matching the index rule above.
                foreignKey.addReference(reference);

                if (!getUnconstrained()) {
                    DeployerUtils.addForeignKey(table, foreignKey);
                }
            }
    }

    /**
     * Получить класс, на который ссылаемся, из метаданных
     */
    protected String getRefClass() {
        return getMetaValue("reference_class");
    }

    /**
     * Получить признак, что ссылка без ограничения
     */
    protected Boolean getUnconstrained() {
        // Boolean.valueOf gives true only for "true" in any case. A missing element (null) or any
        // other text means the reference is constrained.
        return Boolean.valueOf(getElementValue("unconstrained"));
    }

    /**
     * Добавить поле для хранения State
     * @param table
     */
    private void addStateIdColumn(Table table) {
        Column columnDB = super.createDBColumn();
        // State identifiers use the same string-16 layout as CLASS_ID.
        DeployerUtils.setColumnTypeAndSize(columnDB, DeployerUtils.JAVA_LANG_STRING, 16, "false");
        DeployerUtils.addColumn(table, columnDB);
    }

    /**
     * Добавить колонку с идентификаторов коллекции
     */
    private void addCollectionIdColumn(Table table) {

        // добавим поле collection_id - ссылка на коллекцию
        Column column = super.createDBColumn();
        // Collection ids use the identifier type and get a non-unique system index. Its name comes
        // from COLLECTION_ID_INDEX_NAME and the table name alone.
        DeployerUtils.setColumnIdentifierType(column);
        DeployerUtils.addColumn(table, column);

        // Создадим индекс для поля collection_id
        Index index = new NonUniqueIndex();
        index.setTypeIndex(TypeIndex.SYS);
        IndexColumn indexColumn = new IndexColumn(column);
        indexColumn.setOrdinalPosition(1);

        if (indexColumn.getName().contains("#")) {
            indexColumn.setName("\"" + indexColumn.getName() + "\"");
        }
        index.setName(String.format(DeployerUtils.COLLECTION_ID_INDEX_NAME, table.getName()));
        index.addColumn(indexColumn);
        DeployerUtils.addIndex(table, index);
    }

    /**
     * Добавить колонку SU
     */
    private void addSUColumn(Table table) {
        Column column = super.createDBColumn();
        // Like SN, only the identifier type is set, and no index is created.
        DeployerUtils.setColumnIdentifierType(column);
        DeployerUtils.addColumn(table, column);
    }

    /**
     * добавить колонку типа коллекции - эта колонка появляется у root класса
     * @param table
     */
    private void addCollectionColumn(Table table) {
        // добавляем колонку
        Column column = new Column();
        // Built with new Column rather than createDBColumn, so only the name, the identifier type
        // and, when constrained, the required flag are set here.
        column.setName(DeployerUtils.getColumnName(getColumn()));
        DeployerUtils.setColumnIdentifierType(column);

        // необходимо заполнить данные для построения представления С2О
        saveDataViewC2O(column, table);
        // если тип коллекции Constrained, то создаем уникальный индекс
        if (!getUnconstrained()) {
            // A constrained collection column is NOT NULL and unique. Its index name uses the
            // uppercased table and column names, and the index is added with table.addIndex
            // directly.
            column.setRequired(true);
            Index index = new UniqueIndex();
            index.setTypeIndex(TypeIndex.SYS);
            IndexColumn indexColumn = new IndexColumn(column);
            indexColumn.setOrdinalPosition(1);
            if (indexColumn.getName().contains("#")) {
                indexColumn.setName("\"" + indexColumn.getName() + "\"");
            }

            String indexName = String.format(DeployerUtils.COLLECTION_INDEX_NAME_FORMAT,  table.getName().toUpperCase(),
                    column.getName().toUpperCase());
            index.setName(indexName);
            index.addColumn(indexColumn);
            table.addIndex(index);
        }
        // добавить колонку
        DeployerUtils.addColumn(table, column);
    }

    /**
     * Необходимо сохранить данные, которые будут необходимы для генерации представления С2О
     */
    private void saveDataViewC2O(Column column, Table table) {
        // Records one entry per collection column, grouped in the shared C2O map under the target
        // class. The C2O view is generated from these entries.
        ViewC2OData viewC2O = new ViewC2OData();
        viewC2O.setTableName(table.getName());
        viewC2O.setColumnName(column.getName());
        // имя класса для коллекции, будем использовать, как идентификатор всей коллекции
        String classTarget = getTarget();
        viewC2O.setTargetClassId(classTarget);
        // получим данные про текущий класс
        HibernateClass hibernateClass = getInfoForDeploy().getHibernateClass();
        // заберем из класса ключевой атрибут
        viewC2O.setKeyAttr(hibernateClass.getKeyAttr());
        // For a class with a parent, the parent id is taken from the parent's table name.
        if (hibernateClass.getParentClass() != null) {
            viewC2O.setParentClassId(DeployerUtils.getTableName(hibernateClass.getParentClass().getTable()));
        }
        // A class with children overwrites that parent id with its own table name. So a class that
        // has both a parent and children records its own table, and each child table is listed.
        if (!hibernateClass.getChildClasses().isEmpty()) {
            // - все таблицы-потомки будут иметь идентификатор своей таблицы
            // отметим, что мы работаем с корневым классом
            viewC2O.setParentClassId(table.getName());
            hibernateClass.getChildClasses().forEach(childClass ->
                    viewC2O.addChildClassId(childClass.getTable()));
        }
        // данные тип коллеекции уже существуют в мап
        if (getInfoForDeploy().getDataViewC2O().containsKey(classTarget)) {
            // The first column for a target creates a one-element mutable list. Later columns with
            // the same target are appended to it.
            getInfoForDeploy().getDataViewC2O().get(classTarget).add(viewC2O);

        } else {
            // создаем данные
            getInfoForDeploy().getDataViewC2O().put(classTarget, Stream.of(viewC2O).collect(Collectors.toList()));
        }
    }

    /**
     * Добавить простую колонку, значение которое содержит информацию, которая
     * будет содержаться в бизнесмодели
     * @param table
     */
    private void addSimpleColumn(Table table) {

        // A property without a column is logged and skipped rather than failing the deployment.
        if (getColumn() == null) {
            logger.error("Column does not exist. Property: " + getName() + " table: " + table.getName());
            return;
        }
        // создаем колонку
        Column column = super.createDBColumn();
        column.setName(DeployerUtils.getColumnName(getColumn()));
        // если генерим код без даты, то для всех полей, содержащих время будем сохранять время
        if (getInfoForDeploy().getGenDateTimeJava()) {
            DeployerUtils.setColumnTypeAndSize(column, getType(), getSize(), getHasTime());
        } else {
            DeployerUtils.setColumnTypeAndSize(column, getType(), getSize(), "true");
        }
        // Example: with size 10 and precision 12, the column ends with size "12". Scale is applied
        // separately, only when present.
        Integer precision = getPrecision();
        if (precision != null) {
            column.setSize(precision.toString());
        }
        Integer scale = getScale();
        if (scale != null) {
            column.setScale(scale);
        }
        // NOT NULL follows the property's notNull setting.
        column.setRequired(getNotNull());
        DeployerUtils.addColumn(table, column);
    }


}
