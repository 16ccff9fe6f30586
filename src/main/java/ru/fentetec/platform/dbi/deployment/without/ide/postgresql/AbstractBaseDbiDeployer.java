/*
 * Brings a PostgreSQL schema in line with mapping metadata. run() reads hbm XML mappings,
 * check-constraint and index XML files and view SQL files, builds a desired DdlUtils Database from
 * them, loads the current model for the same tables from the database, and applies the difference.
 * Reading goes through abstract hooks; the *FromArchive helpers read the same resources from a jar
 * whose JarFile stays open in a field from the list call through the per-file reads and is closed
 * after each fill step. Instance maps carry state from step to step, and per-column logging and
 * archive flags collected while tables are built drive archive DDL after the schema change.
 * Failures are gathered into the list of DBIElementException that run() returns.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.sql.DataSource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DBIIndexesException;
import org.apache.ddlutils.DBITbpException;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformFactory;
import org.apache.ddlutils.PlatformUtils;
import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.NonUniqueIndex;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.UniqueIndex;
import org.apache.ddlutils.model.ViewDdl;
import org.apache.ddlutils.platform.postgresql.PostgreSql12Platform;
import org.apache.log4j.Logger;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentLogger;
import ru.fentetec.platform.dbi.deployment.without.ide.IDeployer;
import ru.fentetec.platform.dbi.deployment.without.ide.Messages;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassConstraint;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassIndex;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassIndexColumn;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassViewDdl;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ColumnElement;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateMapping;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.IdElement;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils.ModelColumnType;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.DbiConnectionUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.view.c2o.ViewC2OData;

import static com.google.common.base.Strings.isNullOrEmpty;
import static com.google.common.collect.Maps.newHashMap;
import static org.apache.ddlutils.PlatformUtils.evaluateBatch;
import static ru.fentetec.platform.dbi.deployment.without.ide.postgresql.archive.ArchiveTableUtils.generateDDLArchive;
import static ru.fentetec.platform.dbi.deployment.without.ide.postgresql.archive.ArchiveTableUtils.generateDropDDLArchive;
import static ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils.getMetaValue;
import static ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils.getTableName;
import static ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils.prepareDBIModel;

public abstract class AbstractBaseDbiDeployer implements IDeployer {
    private static final Logger logger = Logger.getLogger(AbstractBaseDbiDeployer.class);
    public static final String RESOURCE_PATH = "src-gen/resources/";
    public static final String PACKAGE_BUSINESS_NAME = "ru.fentetec.platform.business";
    public static final String PACKAGE_NAME_CONSTRAINTS = PACKAGE_BUSINESS_NAME + ".constraints";
    /**
     * The resource folder is the dotted package name with dots turned into slashes, so
     * a.b.constraints becomes a/b/constraints; the index and app paths below are derived the same
     * way.
     */
    public static final String RESOURCE_PATH_CONSTRAINTS = PACKAGE_NAME_CONSTRAINTS.replace(".", "/");
    public static final String PACKAGE_NAME_INDEX = PACKAGE_BUSINESS_NAME + ".indexes";
    public static final String RESOURCE_PATH_INDEX = PACKAGE_NAME_INDEX.replace(".", "/");
    public static final String PACKAGE_NAME_APP = PACKAGE_BUSINESS_NAME + ".app";
    public static final String JAVA_PATH_APP = PACKAGE_NAME_APP.replace(".", "/");
    /**
     * Falls back to "\n" when the system property is not set.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
    protected static final String HBM_EXT = ".hbm.xml";
    protected static final String MAPPING_RESOURCE = "META-INF/mappings.lst";

    public static String CHK_EXT = ".chk.xml";
    public static String IDX_EXT = ".idx.xml";
    public static String SQL_EXT = ".sql";
    /**
     * Bit mask tested against the value of the last hex digit of a column's logging string in
     * saveLoggingInfo.
     */
    public static final byte ATTR_LOGGING_AUTO = 0x1;

    private String connectionUrl;
    protected String user;
    private String pass = "";
    /**
     * Schema name used for the data source, the schema check and model loading; it stays "app"
     * unless setConnectionData receives a non-empty owner.
     */
    private String owner = "app";

    /**
     * Мэппинг вида <НАЗВАНИЕ ФАЙЛА (заглавными), HibernateClass>
     */
    private final Map<String, HibernateClass> mappings = newHashMap();

    /**
     * Holds the top-level class of each mapping file plus all of its child classes, found
     * recursively. loadModelFromDb uses it to decide which tables to load, and every column gets
     * it through its deploy info.
     */
    private final Map<String, HibernateClass> resolvedMappings = newHashMap();

    /**
     * Table name to Table for the desired model; prepareModelFromProject clears and rebuilds it,
     * and columns also receive it while they are being added.
     */
    private final Map<String, Table> tables = newHashMap();

    /**
     * Handed to each column's deploy info. Nothing in this class fills it.
     */
    protected final Map<String, List<ViewC2OData>> dataViewC2O = newHashMap();

    /**
     * Class id to the columns whose logging value has the auto bit set (see saveLoggingInfo). No
     * step here clears it, so entries from earlier runs remain.
     */
    protected final Map<String, List<ColumnElement>> dataLoggingColumn = newHashMap();
    /**
     * Ids of classes that had no auto-logging column when their regular columns were processed;
     * composite-key columns are added after this check and do not affect it.
     */
    protected final List<String> dataNotLoggingClass = new ArrayList<>();
    /**
     * Class id, taken from each constraint XML, to its constraints. saveInfoCheckConstraints looks
     * these lists up by the class's "class-id" meta value; the index and view maps below work the
     * same way.
     */
    private final Map<String, List<ClassConstraint>> classConstraints = newHashMap();
    private final Map<String, List<ClassIndex>> classIndexes = newHashMap();
    private final Map<String, List<ClassViewDdl>> classViewsDdl = newHashMap();
    /**
     * Shared by every step of run(). run() returns this same list instance and clears it at the
     * start of the next run.
     */
    private List<DBIElementException> errors = new ArrayList<>();

    /**
     * Class id to whether any of its columns asks for an archive table; true leads to create DDL,
     * false to drop DDL, in createOrDeleteArchiveTable.
     */
    protected final Map<String, Boolean> dataArchiveColumn= newHashMap();

    //DDLUtils
    protected Platform destPlatform = null;
    //SQL
    protected DataSource destDataSource = null;

    private String pathJarFile = null;
    /**
     * Opened by the *FromArchive list methods and read by the matching per-file methods, so the
     * per-file reads depend on the list call made just before them in the same fill step; close()
     * closes it but leaves the field set.
     */
    private JarFile fileJar = null;

    private boolean isGenDateTimeJava = true;

    public int getCountError() {
        return errors.size();
    }
    /**
     * Счетчик ошибок по конкретному типу ошибки
     * @param object
     * <b>Object</b> - передается класс ошибки, по которому надо вернуть количество
     * @param isCount
     * <b>Boolean</b> - Если ошибка типа класса DBITbpException с определенным флагом
     *  то проверка идет по флагу (isCount=false - не учтенная в количестве ошибок),
     *  если isCount=true, то ошибка учитывается всегда
     *  для остальных ошибок значение не важно
     * @return
     * <b>int</b> количество подсчитанных ошибок
     */
    public <T> int getCountError(Class<T> object, boolean isCount) {
        // A plain instance of exactly DBITbpException counts only when it flags itself as counted
        // or isCount is true. Any other match counts every time, including subclasses of
        // DBITbpException, because the check compares exact classes.
        int err=0;
        for(DBIElementException elem:errors){
                if (object.isInstance(elem)) {
                    if (!elem.getClass().equals(DBITbpException.class)){
                        err++;
                    }else if (((DBITbpException)elem).isCountErrors() || isCount){
                        err++;
                    }
                }
        }
        return err;
    }
    public <T> List<String> getErrors(Class<T> object) {
        List<String> nameList = new ArrayList<>();
        for(DBIElementException elem:errors){
           // Collects the names of errors that are instances of the given class, in the order they
           // were recorded.
           if (object.isInstance(elem)) {
               nameList.add(elem.getName());
           }
        }
        return nameList;
    }


    public int getCountConstraints() {
        int count = 0;
        // Sums the constraint lists whose class id equals the class id of a top-level mapping.
        // Constraints of child classes are not counted. A list is added once for each mapping
        // entry that shares its class id.
        for (HashMap.Entry<String, List<ClassConstraint>> entry : classConstraints.entrySet()) {
            for (HibernateClass mapClass : mappings.values()) {
                if (entry.getKey().equals(mapClass.getClassId())) {
                    count += entry.getValue().size();
                }
            }
        }
        return count;
    }

    public int getCountIndexes() {
        int count = 0;
        for (HashMap.Entry<String, List<ClassIndex>> entry : classIndexes.entrySet()) {
            for (HibernateClass mapClass : mappings.values()) {
                if (entry.getKey().equals(mapClass.getClassId())) {
                    count += entry.getValue().size();
                }
            }
        }
        return count;
    }
    public int getCountViewDdl() {
        int count = 0;
        for (HashMap.Entry<String, List<ClassViewDdl>> entry : classViewsDdl.entrySet()) {
            for (HibernateClass mapClass : mappings.values()) {
                if (entry.getKey().equals(mapClass.getClassId())) {
                    count += entry.getValue().size();
                }
            }
        }
        return count;
    }

    /**
     * Counts mapping files that produced a top-level class; child classes are not included.
     */
    public int getCountHbm() {
        return mappings.size();
    }

    @Override
    public void setConnectionData(String url, String user, String pwd, String owner) {
        connectionUrl = url;
        this.user = user;
        pass = pwd;
        // A null or empty owner keeps the previous schema name instead of clearing it.
        if (!Strings.isNullOrEmpty(owner)) {
            this.owner = owner;
        }
    }

    @Override
    public List<DBIElementException> run() {
        // Clearing first keeps errors from a previous run out of this result; callers that kept
        // the earlier list will see it emptied.
        errors.clear();
        // The order matters. fillHbmMapping clears the constraint, index and view maps, so it must
        // run before fillObject and fillViewDdl fill them. The platform and data source from
        // prepareConnection are needed before the schema check and model loading, and
        // loadModelFromDb uses resolvedMappings.
        try{
            fillHbmMapping();
            fillObject();
            fillViewDdl();
            prepareConnection();
            checkSchemaExists();
            Database currentModel = loadModelFromDb();
            Database desiredModel = prepareModelFromProject(currentModel);
            deployModel(currentModel, desiredModel, errors);
            afterDeployModel(currentModel, desiredModel, errors);
        }catch (Exception e) {
            // Any exception that escapes a step ends the run and becomes a single error; the steps
            // after the failing one are skipped.
            logger.debug(e);
            errors.add(new DBIElementException(Messages.getString("AlterModelSqlError") + e.getMessage(), ""));
        }
        return errors;
    }

    protected void fillViewDdl() {
        DeploymentLogger.step(Messages.getString("ReadSqlFilesViews"));
        try {
            // The subclass lists the SQL files under the app path; each entry carries the class
            // id, view name and URL.
            List<ClassViewDdl> viewDdlUrls = getViewDdlUrls(JAVA_PATH_APP);
            if (viewDdlUrls != null)
                viewDdlUrls.stream().
                        filter(m -> !(isNullOrEmpty(m.getUrl()) || m.getUrl()==null || isNullOrEmpty(m.getUrl().trim()))).
                        forEach(this::readViewDdl);
        } catch (IOException e) {
            throw new DbiRuntimeException(e);
        }finally {
            // Closes the jar opened by the *FromArchive list call, after every per-file read in
            // this step has finished.
            close();
        }

    }

    protected void fillObject() {
        DeploymentLogger.step(Messages.getString("ReadXmlFilesConstraints"));
        // The same subclass hooks serve both kinds of files; readObjectFromFile later tells them
        // apart by file extension.
        fillUrls(RESOURCE_PATH_CONSTRAINTS);
        DeploymentLogger.step(Messages.getString("ReadXmlFilesIndexes"));
        fillUrls(RESOURCE_PATH_INDEX);
    }

    protected void fillUrls(String ext) {
        try {
            List<String> objectUrls = getObjectUrls(ext);
            // URLs that are null, empty or whitespace only are skipped. Each remaining file is
            // read separately, and a failure is logged without stopping the others.
            if (objectUrls != null)
                objectUrls.stream().filter(m -> !(isNullOrEmpty(m) || m == null || isNullOrEmpty(m.trim()))).forEach(this::readObject);
            DeploymentLogger.info(String.format(Messages.getString("FillHbmMappingSuccess"), objectUrls.size()));
        } catch (IOException e) {
            throw new DbiRuntimeException(e);
        }finally {
            close();
        }
    }

    protected void fillHbmMapping() {
        DeploymentLogger.step(Messages.getString("FillHbmMappingStart"));
        // Only these maps are reset here. tables is reset in prepareModelFromProject and
        // dataArchiveColumn after the archive step, while the logging collections keep growing
        // across runs.
        mappings.clear();
        resolvedMappings.clear();
        classConstraints.clear();
        classIndexes.clear();
        classViewsDdl.clear();
        try {
            List<String> mappingsUrls = getMappingHbm();
            mappingsUrls.stream().filter(m -> !(isNullOrEmpty(m) || m==null || isNullOrEmpty(m.trim())))
                    .forEach(this::readHbmMapping);
            // No usable top-level class at all, whether from an empty list or because every file
            // failed or was a kernel class, stops the run.
            if (mappings.isEmpty()) {
                throw new DbiRuntimeException(Messages.getString("ErrorElementListIsEmpty"));
            } else {
                // The logged count is the number of non-blank paths, including files that failed
                // to load.
                DeploymentLogger.info(String.format(Messages.getString("FillHbmMappingSuccess"),
                        mappingsUrls.stream().filter(m -> !(isNullOrEmpty(m) || m==null || isNullOrEmpty(m.trim()))).toArray().length));
            }
        } catch (IOException e) {
            throw new DbiRuntimeException(e);
        } finally {
            close();
        }
    }

    protected void readHbmMapping(String filePath) {
        try {
            // Any exception from the subclass reader, including a malformed name or XML, is logged
            // with the path and swallowed so the other mapping files still load.
            readHbmFile(filePath);
            DeploymentLogger.info(filePath + " Success");
        } catch (Exception e) {
            DeploymentLogger.error(filePath + " Fail: " + e.getMessage());
        }
    }

    private void fillMappingRecursive(HibernateClass hbmClass) {
        // Child classes go only into resolvedMappings. The key is the class name without the orm
        // package, upper-cased, so "ru.fentetec.platform.business.orm.Foo" becomes "FOO".
        resolvedMappings.put(
                hbmClass.getName()
                        .replace(DeployerUtils.BUSSINESS_ORM, "")
                        .toUpperCase(),
                hbmClass
        );
        // Recursion covers grandchildren at any depth; a child whose key equals an existing one
        // replaces it.
        hbmClass.getChildClasses().forEach(this::fillMappingRecursive);
    }


    protected void readHbmMapping(String fileName, InputStream content) {
        try {
            // A new JAXB context and unmarshaller are created on every call.
            JAXBContext jaxbContext = JAXBContext.newInstance(HibernateMapping.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            HibernateMapping hibernateMapping = (HibernateMapping) jaxbUnmarshaller.unmarshal(content);
            // Mappings whose class has meta "kernel" equal to "1" are skipped entirely, children
            // included.
            if (hibernateMapping != null && hibernateMapping.getHbmClass() != null && !(
                    "1".equals(getMetaValue(hibernateMapping.getHbmClass(),"kernel")))) {
                // The key is the file name before ".hbm.xml", upper-cased, so "Foo.hbm.xml"
                // becomes "FOO". A name without that extension makes indexOf return -1, and
                // substring then throws.
                String name = fileName.substring(0, fileName.indexOf(HBM_EXT)).toUpperCase();
                HibernateClass hibernateClass = hibernateMapping.getHbmClass();
                // Only the top-level class goes into mappings and drives table building;
                // resolvedMappings also gets it so table-name lookups see it.
                mappings.put(name, hibernateClass);
                resolvedMappings.put(name, hibernateClass);
                hibernateClass.getChildClasses().forEach(this::fillMappingRecursive);
            }
        } catch (JAXBException e) {
            throw new DbiRuntimeException(e);
        }
    }

    private void close() {
        closeJar();
    }

    private void closeJar() {
        // Nothing to do when no jar was opened, which happens when the subclass does not read from
        // an archive.
        if (fileJar == null) return;
        try {
            fileJar.close();
        } catch (IOException e) {
            throw new DbiRuntimeException(e);
        }
    }


    protected void prepareConnection() {
        DeploymentLogger.step(Messages.getString("ConnectionPrepareStart"));
        try {
            // The platform comes first because the data source and the change-class lists from the
            // subclass are set on it.
            destPlatform = prepareDBIPlatform();
            destDataSource = DbiConnectionUtils.createPgDataSource(connectionUrl, user, pass, owner);
            destPlatform.setDataSource(destDataSource);
            destPlatform.setChangesClasses(getChangesClasses());
            destPlatform.setIgnoredChangesClasses(getIgnoredChangesClasses());
            DeploymentLogger.info(Messages.getString("ConnectionPrepareSuccess"));
        } catch (Exception e) {
            throw new DbiRuntimeException(e);
        }
    }

    protected Platform prepareDBIPlatform() {
        // The PostgreSQL 12 platform is registered with the factory on every call, before the new
        // platform instance is created.
        PlatformFactory.registerPlatform(PostgreSql12Platform.DATABASENAME, PostgreSql12Platform.class);
        return PlatformUtils.createNewPlatformInstance();
    }

    protected void checkSchemaExists() {
        try (Connection connection = destDataSource.getConnection();
             PreparedStatement preparedStatement = connection.
                prepareStatement("select count(1) from information_schema.schemata where schema_name=?");
        ) {

            // The count query always returns one row, so the loop body runs once and a zero count
            // means the schema is missing.
            preparedStatement.setString(1, owner);
            try (ResultSet resultSet = preparedStatement.executeQuery();) {
                while (resultSet.next()) {
                    if (resultSet.getInt(1) == 0) {
                        throw new DbiRuntimeException(String.format(Messages.getString("SchemaDoesNotExist"), owner));
                    }
                }
            }
        } catch (SQLException e) {
            throw new DbiRuntimeException(e);
        }
    }

    protected Database loadModelFromDb() {
        DeploymentLogger.step(Messages.getString("DBModelLoadStart"));
        HashSet<String> modelTables = new HashSet<>();
        // The tables to load are those of every resolved class, children included, so the current
        // model covers the same tables the project maps.
        resolvedMappings.forEach((k, v) -> modelTables.add(getTableName(v.getTable())));
        Database database = prepareDBIModel(destPlatform, owner, modelTables);
        if (database == null) {
            throw new DbiRuntimeException(Messages.getString("DBModelLoadNotDefined"));
        } else {
            for (Table t : database.getTables()) {
                DeploymentLogger.info(t.getName());
            }
            DeploymentLogger.info(String.format(Messages.getString("DBModelLoadSuccess"), database.getTableCount()));
        }
        return database;
    }

    protected Database prepareModelFromProject(Database currentModel) {
        DeploymentLogger.step(Messages.getString("ProjectModelCreateStart"));
        Database database = new Database(DeployerUtils.DESIRED_MODEL);
        tables.clear();
        // Only top-level classes are visited here; processClass descends into their children.
        mappings.forEach((k, v) -> processClass(v, currentModel));
        if (tables.isEmpty()) {
            throw new DbiRuntimeException(Messages.getString("ProjectModelCreateNoTables"));
        } else {
            database.addTables(tables.values());
            // The TreeMap copy only gives the log an alphabetical order; the model was already
            // filled from the unsorted map.
            Map<String, Table> sortedMap = new TreeMap<>(tables);
            for (Table t : sortedMap.values()) {
                DeploymentLogger.info(t.getName());
            }
            DeploymentLogger.info(String.format(Messages.getString("ProjectModelCreateSuccess"), database.getTableCount()));
        }
        return database;
    }



    private void processClass(HibernateClass hbmClass, Database currentModel) {
        // Child classes are processed only when the parent produced a table, so a skipped parent
        // (a ROWID id) skips its whole subtree.
        prepareDBITable(hbmClass, currentModel)
                .ifPresent(table -> {
                    // Storing the table before the children run lets a child mapped to a table
                    // already built find it through prepareDBITable and columns find it through
                    // their deploy info.
                    tables.put(getTableName(hbmClass.getTable()), table);
                    hbmClass.getChildClasses()
                            .stream()
                            .forEach(cls -> processClass(cls, currentModel));
                });
    }

    /**
     * Подготовка структуры данных DBI: таблица со своим
     * ColumnList
     *
     * @param modelClass   структура таблицы HIBERNATE
     * @param currentModel текущая модель
     * @return сформированная таблица
     */
    private Optional<Table> prepareDBITable(HibernateClass modelClass, Database currentModel) {
        String tableName = getTableName(modelClass.getTable());

        // A table already in tables under the upper-cased name is extended instead of a new one
        // being created.
        Table table = tables.get(tableName.toUpperCase());
        if (table == null) {
            table = new Table();
            table.setName(tableName);
            table.setSchema(modelClass.getSchema());
        }

        for (ColumnElement hibernateColumn : modelClass.getColumns()) {
            if (hibernateColumn instanceof IdElement) {
                IdElement idElement = (IdElement) hibernateColumn;
                // A ROWID id column makes the class produce no table. Columns already added before
                // this id element stay on the Table object.
                if ("ROWID".equalsIgnoreCase(idElement.getColumn())) {
                    //ROWID для платформы PostgreSQL не поддерживается
                    logger.error(String.format(Messages.getString("ErrorRowidNotSupported"), modelClass.getName()));
                    return Optional.empty();
                }
            }
            addHbmColumn(modelClass, hibernateColumn, table, currentModel);
        }
        // Checked after the regular columns, because addHbmColumn records auto-logging columns in
        // dataLoggingColumn as it goes.
        if (! dataLoggingColumn.containsKey(modelClass.getClassId())){
            dataNotLoggingClass.add(modelClass.getClassId());
        }
        addCompositeKeyColumns(modelClass, table, currentModel);
        // Sorting comes after the composite-key columns so that they are placed too; constraints,
        // indexes and views come after it and do not depend on column order.
        sortingTableColumns(currentModel, table);
        saveInfoCheckConstraints(modelClass, table);
        saveInfoIndexes(modelClass, table);
        saveViewsDdl(modelClass, table);
        return Optional.of(table);
    }

    private void saveLoggingInfo(ColumnElement hibernateColumn, HibernateClass hibernateClass) {
        // Collection columns never count for auto-logging.
        if (ModelColumnType.COLLECTION.equals(hibernateColumn.getModelColumnType()))
            return;

        if (isNullOrEmpty(hibernateColumn.getLogging())){
            return;
        }

        String loggingValue =  hibernateColumn.getLogging();
        //возьмем для примера значение "4d6"
        //take "6" from "4d6"
        int intLoggingValue = Integer.parseUnsignedInt(
                loggingValue.substring(loggingValue.length() - 1),
                16
        );
        if ((intLoggingValue & ATTR_LOGGING_AUTO) != ATTR_LOGGING_AUTO){
            return;
        }

        // Columns are grouped by class id, and the list is created with the first column found.
        if (dataLoggingColumn.containsKey(hibernateClass.getClassId())){
            dataLoggingColumn.get(hibernateClass.getClassId()).add(hibernateColumn);
        }
        else {
            dataLoggingColumn.put(hibernateClass.getClassId(), Stream.of(hibernateColumn).
                    collect(Collectors.toList()));
        }
    }
    private void saveArchiveInfo(ColumnElement hibernateColumn, HibernateClass hibernateClass) {
        String loggingValue = hibernateColumn.getLogging();
        // The flag is set only for a logging value of exactly two characters whose first is "1":
        // "16" is true, while "06" and "4d6" are false.
        boolean isCurrentColumnArchive = !isNullOrEmpty(loggingValue) && loggingValue.length() == 2 &&
                loggingValue.substring(0, 1).contains("1");
        // The flag is OR-ed over columns, so one archive column marks the class. Every class with
        // at least one added column gets an entry, which decides between create and drop DDL
        // later.
        if (dataArchiveColumn.containsKey(hibernateClass.getClassId())){
            boolean isAlreadyFoundArchiveColumn = dataArchiveColumn.get(hibernateClass.getClassId());
            dataArchiveColumn.put(hibernateClass.getClassId(),isAlreadyFoundArchiveColumn || isCurrentColumnArchive);
        }
        else {
            dataArchiveColumn.put(hibernateClass.getClassId(),isCurrentColumnArchive);
        }
    }

    private void deployModel(Database currentModel, Database desiredModel, List<DBIElementException> errors) {
        DeploymentLogger.step(Messages.getString("Deploy"));
        alterModel(currentModel, desiredModel, errors);
    }

    private void alterModel(Database currentModel, Database desiredModel, List<DBIElementException> errors) {
        if (destPlatform == null) {
            throw new DbiRuntimeException(Messages.getString("AlterModelDestPlatformNotDefined"));
        }
        if (currentModel == null) {
            throw new DbiRuntimeException(Messages.getString("AlterModelCurrentModelNotDefined"));
        }
        if (desiredModel == null) {
            throw new DbiRuntimeException(Messages.getString("AlterModelDesiredModelNotDefined"));
        }
        // One connection serves all DDL steps. Views are dropped first and the subclass's extra
        // changes run last; an exception at any point records one error and skips the steps after
        // it.
        try (Connection connection = destDataSource.getConnection();) {
            DeploymentLogger.debug(Messages.getString("AlterModelSqlInfo"));
            dropViewC2O(connection, errors);
            // The SQL is generated once just for the debug log; alterModel then applies the
            // change.
            DeploymentLogger.debug(PlatformUtils.getAlterModelSql(destPlatform, currentModel, desiredModel));
            PlatformUtils.alterModel(connection, destPlatform, currentModel, desiredModel);
            createOrDeleteArchiveTable(connection);
            additionalAlterModel(connection, errors);
        } catch (RuntimeException | SQLException e) {
            errors.add(new DBIElementException(Messages.getString("AlterModelSqlError"), e));
        }
    }

    private void createOrDeleteArchiveTable(Connection connection) {
        if(dataArchiveColumn.isEmpty()){
            return;
        }
        // Each class id is passed to the DDL generators as the table name. A failure for one entry
        // is recorded in errors and the loop goes on with the others.
        dataArchiveColumn.forEach((tableName, isNeedToCreate) -> {
            try {
                String ddlArchiveTable
                        = Boolean.TRUE.equals(isNeedToCreate) ?
                        generateDDLArchive (tableName) : generateDropDDLArchive(tableName);

                DeploymentLogger.debug(ddlArchiveTable);
                evaluateBatch(connection, destPlatform, ddlArchiveTable);
            } catch (RuntimeException e) {
                errors.add(new DBIElementException(Messages.getString("AlterModelSqlError") ,e));
            }
        });
        // Cleared only when this step is reached; if alterModel throws first, the flags stay for
        // the next run.
        dataArchiveColumn.clear();
    }


    protected Column findColumn (ArrayList<Column> columnList, Column column){
        // Compares names case-insensitively and returns the first match, or null when there is
        // none.
        return columnList.stream().filter(col -> col.getName().equalsIgnoreCase(column.getName())).findFirst().orElse(null);
    }

    public void setPathJarFile(String pathJarFile){
        if (Strings.isNullOrEmpty(pathJarFile))
            throw new DbiRuntimeException(Messages.getString("PathJarFileIsNotNull"));
        this.pathJarFile = pathJarFile;
    }
    protected List<String> getMappingHbmFromArchive() throws IOException {
        // The jar stays open in fileJar so readHbmFileFromArchive can read the listed entries;
        // fillHbmMapping closes it in its finally block.
        fileJar = new JarFile(new File(pathJarFile));

        JarEntry entry = fileJar.getJarEntry(MAPPING_RESOURCE);
        if (entry == null) {
            throw new DbiRuntimeException(String.format(Messages.getString("ErrorFileWithNameNotExists"), MAPPING_RESOURCE));
        }

        // Each line of the list file is one entry path; the lines are decoded with the platform's
        // default charset.
        return new BufferedReader(new InputStreamReader(fileJar.getInputStream(entry)))
                .lines()
                .collect(Collectors.toList());
    }

    protected void readHbmFileFromArchive (String filePath) throws Exception{
        // Uses the jar opened by getMappingHbmFromArchive, so it works only while that fill step
        // has not yet closed it.
        JarEntry entryHbm = fileJar.getJarEntry(filePath);

        if (entryHbm == null) {
            throw new DbiRuntimeException(Messages.getString("ErrorFileNotExists"));
        }

        // The key comes from the part after the last '/', so "a/b/Foo.hbm.xml" gives "Foo.hbm.xml"
        // and then the key "FOO".
        String fileName = entryHbm.getName().substring(
                entryHbm.getName().lastIndexOf('/') + 1
        );

        readHbmMapping(fileName, fileJar.getInputStream(entryHbm));
    }

    protected void sortingTableColumns(Database currentModel, Table table){
        // When the table does not exist in the database yet, the project's column order is kept.
        Table modelTable = currentModel.findTable(table.getName());
        if (modelTable == null)
            return;

        ArrayList<Column> desireColumnList = Stream.of(table.getColumns()).collect(Collectors.toCollection(ArrayList::new));
        ArrayList<Column> modelColumnList =  Stream.of(modelTable.getColumns()).collect(Collectors.toCollection(ArrayList::new));

        ArrayList<Column> resultColumnList = new ArrayList<>();

        // Columns that already exist keep their database order and new ones follow. With database
        // columns [ID, NAME] and desired columns [name, ID, AGE], ID is taken, then name, and AGE
        // is appended, giving [ID, name, AGE]. Database columns that the project lacks do not
        // appear.
        for (Column mc:modelColumnList) {
            Column findColumn = findColumn(desireColumnList, mc);
            if (findColumn != null){
                desireColumnList.remove(findColumn);
                resultColumnList.add(findColumn);
            }
        }
        resultColumnList.addAll(desireColumnList);
        table.removeAllColumns();
        table.addColumns(resultColumnList);
    }

    protected List<String> getObjectFromArchive(String filePath) throws IOException {
        List<String> objectUrls = new ArrayList<>();
        // Paths containing "indexes" select index files; all other paths select check-constraint
        // files.
        String ext = filePath.contains("indexes") ? IDX_EXT : CHK_EXT;
        fileJar = new JarFile(new File(pathJarFile));
        if (fileJar != null) {
            // Entries are matched by extension alone, anywhere in the jar, not only under the
            // given path.
            fileJar.stream()
                    .map(ZipEntry::getName)
                    .filter(path -> path.contains(ext))
                    .forEach(object -> objectUrls.add(object));
        }
        return objectUrls;
    }

    protected List<ClassViewDdl> getViewDdlFromArchive(String filePath) throws IOException {
        List<ClassViewDdl> viewsDdl = new ArrayList<>();
        List<String> viewsDdlUrls = new ArrayList<>();
        fileJar = new JarFile(new File(pathJarFile));
        if (fileJar != null) {
            fileJar.stream()
                    .map(ZipEntry::getName)
                    .filter(path -> path.startsWith(filePath + "/") && path.contains(SQL_EXT))
                    .forEach(object -> viewsDdlUrls.add(object));
            for (String url:viewsDdlUrls) {
                int lastIndex = url.lastIndexOf('/');
                // The view name is the file name before ".sql" and the class id is the parent
                // folder, both upper-cased. For APP_PATH/abc/my_view.sql that gives view MY_VIEW
                // and class ABC.
                String viewName = url.substring(lastIndex + 1, url.indexOf(SQL_EXT)).toUpperCase();
                String classId = url.substring(url.substring(0, lastIndex).lastIndexOf('/') + 1, lastIndex).toUpperCase();
                viewsDdl.add(new ClassViewDdl(classId, viewName, url));
            }
        }
        return viewsDdl;
    }

    private void readViewDdl(ClassViewDdl classViewDdl) {
        try {
            // A failure is logged with the URL and swallowed so the other view files still load.
            readViewDdlFile(classViewDdl);
            DeploymentLogger.info(classViewDdl.getUrl() + " Success");
        } catch (Exception e) {
            DeploymentLogger.error(classViewDdl.getUrl() + " Fail: " + e.getMessage());
        }
    }
    protected void readViewDdl(ClassViewDdl classViewDdl, InputStream content) {
        // Lines are joined with line breaks, so a "--" comment ends with its line, and control
        // characters other than line breaks and tabs are removed. A file that is blank after this
        // is ignored.
        String ddl = new BufferedReader(new InputStreamReader(content)).lines().collect(Collectors.joining("\n")).replaceAll(
                "[\\p{Cntrl}&&[^\n\t]]", "");
        if (!ddl.trim().isEmpty()) {
            classViewDdl.setDdl(ddl);
            // Grouped by the upper-cased folder name. saveViewsDdl finds a group only when a
            // class's "class-id" meta value equals that name exactly.
            if (classViewsDdl.containsKey(classViewDdl.getClassId())) {
                classViewsDdl.get(classViewDdl.getClassId()).add(classViewDdl);
            } else {
                classViewsDdl.put(classViewDdl.getClassId(), Stream.of(classViewDdl).collect(Collectors.toList()));
            }
        }
    }
    private void readObject(String filePath) {
        try {
            // A failure is logged with the path and swallowed so the other constraint and index
            // files still load.
            readObjectFile(filePath);
            DeploymentLogger.info(filePath + " Success");
        } catch (Exception e) {
            DeploymentLogger.error(filePath + " Fail: " + e.getMessage());
        }
    }
    private void readConstraint(InputStream content) {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(ClassConstraint.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            ClassConstraint classConstraint = (ClassConstraint) jaxbUnmarshaller.unmarshal(content);
            // Constraints are grouped under the class id given inside the XML, not under the file
            // name.
            String classId = classConstraint.getClassId();
            if (classConstraints.containsKey(classId)) {
                classConstraints.get(classId).add(classConstraint);
            } else {
                classConstraints.put(classId, Stream.of(classConstraint).collect(Collectors.toList()));
            }
        } catch (JAXBException e) {
            throw new DbiRuntimeException(e);
        }
    }
    private void saveInfoCheckConstraints(HibernateClass hibernateClass, Table table) {
        // Lookup uses the "class-id" meta value, which must match the id from the constraint XML
        // exactly.
        String classId = getMetaValue(hibernateClass, "class-id");
        List<ClassConstraint> constraints = classConstraints.get(classId);
        if (constraints == null) {
            return;
        }
        for (ClassConstraint classConstraint : constraints) {
            CheckConstraint checkConstraint = new CheckConstraint();
            checkConstraint.setName(classConstraint.getName());
            String condition = classConstraint.getCondition();
            // Only conditions containing '#' are scanned, and only names containing '#' get
            // quoted, since PostgreSQL does not accept '#' in an unquoted identifier. A null
            // condition throws here. For column A#1, "A#1 > 0" becomes "\"A#1\" > 0", and a name
            // that is already quoted is left alone.
            if (condition.contains("#")) {
                for (Column column : table.getColumns())
                    if (column.getName().contains("#") && condition.contains(column.getName())) {
                        // The name matches only whole: no name character or quote may stand before
                        // it and no name character after it, so A#1 matches neither inside A#12
                        // nor inside BA#1, and a name ending with '#' matches too.
                        Pattern pattern = Pattern.compile("(?<![\\w#\"])" + column.getName() + "(?![\\w#])");
                        Matcher matcher = pattern.matcher(condition);
                        condition = matcher.replaceAll("\"" + column.getName() + "\"");
                    }
            }
            checkConstraint.setCondition(condition);
            table.addCheckConstraint(checkConstraint);
        }
    }
    private void addCompositeKeyColumns(HibernateClass hibernateClass, Table table, Database currentModel) {
        // Classes without a composite id add nothing here.
        if (hibernateClass.getCompositeId() == null) {
            return;
        }
        hibernateClass.getCompositeId()
                .getKeyColumnElements()
                .forEach(keyPropertyColumn -> addHbmColumn(hibernateClass, keyPropertyColumn, table, currentModel));
    }
    private void addHbmColumn(HibernateClass hibernateClass, ColumnElement hibernateColumn, Table table, Database currentModel) {
        try {
            // Each column receives the class, the current model, the tables and resolved mappings
            // built so far, the view data and the date-time flag before it adds itself to the
            // table.
            hibernateColumn.setInfoForDeploy(
                    new StorageDeployInfoForColumn(
                            hibernateClass,
                            currentModel,
                            tables,
                            resolvedMappings,
                            dataViewC2O,
                            isGenDateTimeJava()
                    )
            );
            hibernateColumn.addColumn(table);
            // Logging and archive info is recorded only when addColumn did not throw.
            saveLoggingInfo(hibernateColumn, hibernateClass);
            saveArchiveInfo(hibernateColumn,hibernateClass);
        } catch (RuntimeException e) {
            // A failing column is only logged; it does not go into the errors list that run()
            // returns.
            logger.error(String.format("Не добавлена колонка в таблицу %s по причине: \n %s",
                    table.getName(),
                    e.getMessage()
            ));
        }
    }

    public void setGenDateTimeJava(boolean isGenDateTimeJava) {
        // Passed to every column's deploy info; the default is true.
        this.isGenDateTimeJava = isGenDateTimeJava;
    }

    public boolean isGenDateTimeJava() {
        return isGenDateTimeJava;
    }

    protected void readObjectFileFromArchive (String fileName) throws Exception{
        // Uses the jar opened by getObjectFromArchive in the same fillUrls call.
        JarEntry entry = fileJar.getJarEntry(fileName);
        if (entry == null) {
            throw new DbiRuntimeException(Messages.getString("ErrorFileNotExists"));
        }
        readObjectFromFile(fileName, fileJar.getInputStream(entry));
    }
    protected void readObjectFromFile (String fileName, InputStream content) throws Exception {
        // Names containing ".chk.xml" are read as constraints; anything else is read as an index.
        if (fileName.contains(CHK_EXT)){
           readConstraint(content);
        } else {
            readIndex(content);
        }
    }

    private void readIndex(InputStream content) {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(ClassIndex.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            ClassIndex metaClassIndex = (ClassIndex) jaxbUnmarshaller.unmarshal(content);
            // Index definitions are grouped under the class id given inside the XML, the same way
            // as constraints.
            String classId = metaClassIndex.getClassId();
            if (classIndexes.containsKey(classId)) {
                classIndexes.get(classId).add(metaClassIndex);
            } else {
                classIndexes.put(classId, Stream.of(metaClassIndex).collect(Collectors.toList()));
            }
        } catch (JAXBException e) {
            throw new DbiRuntimeException(e);
        }
    }
    private void saveInfoIndexes(HibernateClass hibernateClass, Table table) {

        String classId = getMetaValue(hibernateClass, "class-id");
        List<ClassIndex> indexes = classIndexes.get(classId);
        if (indexes == null) {
            return;
        }
        for (ClassIndex index : indexes) {
            // An index without columns is reported as an error and skipped; the other indexes of
            // the class are still added.
            if (index.getColumns().isEmpty()) {
                errors.add(new DBIIndexesException(String.format(Messages.getString("ErrorAddIndex"),
                        index.getName(), table.getName()), index.getName()));
                continue;
            }
            Index newIndex;
            // Only the exact string "UNIQUE" creates a unique index; any other value creates a
            // non-unique one, and a null value throws.
            if (index.getUniqueness().equals("UNIQUE")) {
                newIndex = new UniqueIndex();
            } else {
                newIndex = new NonUniqueIndex();
            }
            newIndex.setName(index.getName());
            for (ClassIndexColumn indexIdAndColumn : index.getColumns()) {
                String sqlQual = indexIdAndColumn.getSqlQual();
                // Column names containing '#' are quoted the same way as in check conditions. The
                // result is written back into the ClassIndexColumn, and the lookbehind on '"'
                // keeps a second run from quoting it again.
                if (sqlQual != null && sqlQual.contains("#")) {
                    if (sqlQual.contains("#")) {
                        for (Column column : table.getColumns())
                            if (column.getName().contains("#") && sqlQual.contains(column.getName())) {
                                Pattern pattern = Pattern.compile("(?<![\\w#\"])" + column.getName() + "(?![\\w#])");
                                Matcher matcher = pattern.matcher(sqlQual);
                                sqlQual = matcher.replaceAll("\"" + column.getName() + "\"");
                            }
                    }
                }
                indexIdAndColumn.setSqlQual(sqlQual);
                IndexColumn indexColumn = new IndexColumn(indexIdAndColumn.getSqlQual());
                // Position and sort direction come straight from the index XML.
                indexColumn.setOrdinalPosition(indexIdAndColumn.getPosition());
                indexColumn.setDescending(indexIdAndColumn.getDescending());
                newIndex.addColumn(indexColumn);
            }
            table.addIndex(newIndex);
        }
    }

    protected void readViewDdlFileFromArchive(ClassViewDdl classViewDdl) throws Exception{
        // Needs the jar opened by getViewDdlFromArchive in the same fillViewDdl call.
        JarEntry entryDdl = fileJar.getJarEntry(classViewDdl.getUrl());
        if (entryDdl == null) {
            throw new DbiRuntimeException(Messages.getString("ErrorFileNotExists"));
        }
        readViewDdl(classViewDdl, fileJar.getInputStream(entryDdl));
    }

    private void saveViewsDdl(HibernateClass hibernateClass, Table table) {
        String classId = getMetaValue(hibernateClass, "class-id");
        List<ClassViewDdl> viewsDdl = classViewsDdl.get(classId);
        if (viewsDdl == null) {
            return;
        }
        for (ClassViewDdl viewDdl : viewsDdl) {
            // Each stored DDL text goes onto the table as a named ViewDdl for the platform to
            // handle along with the table.
            table.addViewDdl(new ViewDdl(viewDdl.getName(), viewDdl.getDdl()));
        }
    }

    /**
     * Получение списка путей к hbm-файлам
     */
    protected abstract List<String> getMappingHbm() throws IOException;

    /**
     * Called twice per run, once with the constraint path and once with the index path; it may
     * return null, which fillViewDdl and fillUrls treat differently only in their logging.
     */
    protected abstract List<String> getObjectUrls(String packagePath) throws IOException;

    /**
     * Called with the app path; the returned entries need a class id and URL, and readViewDdlFile
     * fills in the DDL.
     */
    protected abstract List<ClassViewDdl> getViewDdlUrls(String packagePath) throws IOException;

    /**
     * Called once per non-blank URL from getObjectUrls; implementations usually end in
     * readObjectFromFile or readObjectFileFromArchive.
     */
    protected abstract void readObjectFile(String filePath) throws Exception;

    /**
     * Called once per view entry with a non-blank URL; it should pass the file contents to
     * readViewDdl(ClassViewDdl, InputStream).
     */
    protected abstract void readViewDdlFile(ClassViewDdl classViewDdl) throws Exception;

    /**
     * Called for each non-blank path from getMappingHbm; it should pass the file name and contents
     * to readHbmMapping(String, InputStream).
     */
    protected abstract void readHbmFile(String filePath) throws Exception;

    /**
     * The result is set on the platform in prepareConnection, together with the ignored list
     * below.
     */
    protected abstract List getChangesClasses();

    protected abstract List getIgnoredChangesClasses();

    /**
     * Runs last inside alterModel, on the same connection, after the archive tables; errors it
     * adds are returned by run().
     */
    protected abstract void additionalAlterModel(Connection connection, List<DBIElementException> errors);

    /**
     * Удаление всех вью, связанных с c2o
     */
    protected abstract void dropViewC2O(Connection connection, List<DBIElementException> errors);

    /**
     * Выполняет действие после разворачивания модели БД
     */
    protected abstract void afterDeployModel(Database currentModel, Database desiredModel, List<DBIElementException> errors);
}
