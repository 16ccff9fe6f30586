/*
 * Builds a PostgreSQL data source and fills an empty database from bundled SQL scripts.
 * createPgDataSource checks its arguments, configures the driver's data source and calls
 * checkVersion, which only logs the server version and never rejects a connection.
 * initializeEmptyDB gets the combined script from getInitializeScriptEmptyDB, which reads each
 * classpath resource through getScriptFromFile. It runs that script as one statement and logs the
 * statement's warnings through loggingInitDB, whether the script succeeds or fails.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.utils;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformFactory;
import org.apache.ddlutils.PlatformUtils;
import org.apache.ddlutils.platform.postgresql.PostgreSql12Platform;
import org.apache.log4j.Logger;
import org.osgi.framework.Version;
import org.postgresql.ds.PGSimpleDataSource;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentLogger;
import ru.fentetec.platform.dbi.deployment.without.ide.Messages;

/**
 * Утилиты для установки и проверок соединения
 * 
 * 
 */
public class DbiConnectionUtils {

    private static Logger logger = Logger.getLogger(""); //$NON-NLS-1$
    /**
     * Минимально поддержанная версия PostgreSQL
     */
    private static final Version MIN_PG_VERSION = new Version("13.4.0");

    /**
     * Путь к сценарию с таблицами APP
     */
    private static final String INIT_SCHEMA_APP_SCRIPT = "/scripts/initEmptyDBPostgres/initSchemaAPP.sql";
    /**
     * Путь к сценарию с таблицами RTL
     */
    private static final String INIT_SCHEMA_RTL_SCRIPT = "/scripts/initEmptyDBPostgres/initSchemaRTL.sql";
    /**
     * Путь к сценарию с таблицами UADM
     */
    private static final String INIT_SCHEMA_UADM_SCRIPT = "/scripts/initEmptyDBPostgres/initSchemaUADM.sql";
    /**
     * Путь к сценарию с таблицами AUD
     */
    private static final String INIT_SCHEMA_AUD_SCRIPT = "/scripts/initEmptyDBPostgres/initSchemaAUD.sql";
    /**
     * Путь к сценарию с процедурами
     */
    private static final String INIT_CREATE_FUNCIONS = "/scripts/initEmptyDBPostgres/createPublicFunction.sql";
    /**
     * Путь к сценарию с ролями
     */
    private static final String INIT_CREATE_ROLES = "/scripts/initEmptyDBPostgres/createRoles.sql";
    /**
     * Путь к сценарию с представлениями аудита
     */
    private static final String INIT_CREATE_AUD_VIEWS = "/scripts/initEmptyDBPostgres/createAudViews.sql";

    private static void checkVersion(PGSimpleDataSource ds)
            throws SQLException {
        // The fallback contains no dot, so if the query returns no row, the pattern below does not
        // match and the "not parsed" branch is taken.
        String checkV = "0.0.0";
        try (Connection pgConnection = ds.getConnection();
                Statement st = pgConnection.createStatement();
                ResultSet rs = st.executeQuery("select version()");) {
            if (rs.next()) {
                checkV = rs.getString(1);
            }
        }
        // Takes the first dotted number in the banner text. For example, "PostgreSQL 14.2 on
        // x86_64" gives "14.2", which Version reads as 14.2.0.
        Pattern p = Pattern.compile("\\d+(\\.\\d+)+");
        Matcher m = p.matcher(checkV);
        if (m.find()) {
            checkV = m.group();
            Version versionPG = new Version(checkV);
            DeploymentLogger.info("PostgreSQL version " + versionPG.toString());
            // A lower version such as 12.9.0 only logs a warning. The data source is still
            // returned.
            if (versionPG.compareTo(MIN_PG_VERSION) < 0) {
                DeploymentLogger.info(Messages.getString("WarningMinVersionPG"));
            }
        } else {
            DeploymentLogger.info(Messages.getString("NotParsVersionPG"));
            DeploymentLogger.info(Messages.getString("WarningMinVersionPG"));
        }
    }

    public static PGSimpleDataSource createPgDataSource(String url, String user, String password, String owner) {
        if (Strings.isNullOrEmpty(url)) {
            throw new DbiRuntimeException(Messages.getString("ConnectionURLIsNull"));
        }
        if (Strings.isNullOrEmpty(owner)) {
            throw new DbiRuntimeException(Messages.getString("ConnectionSchemaIsNull"));
        }
        // The schema name must be all lower case, so "app" passes and "App" is rejected with its
        // name in the message.
        if (!owner.equals(owner.toLowerCase())) {
            throw new DbiRuntimeException(
                    String.format(Messages.getString("ConnectionSchemaContainsSymbolsInUpperCase"), owner));
        }
        // The password is not checked and may be null or empty.
        if (Strings.isNullOrEmpty(user)) {
            throw new DbiRuntimeException(Messages.getString("ConnectionUserIsNull"));
        }
        try {
            PGSimpleDataSource ds = new PGSimpleDataSource();
            ds.setUrl(url);
            ds.setUser(user);
            ds.setPassword(password);
            // A schema already set through the URL takes precedence. The owner is only the
            // default.
            if (Strings.isNullOrEmpty(ds.getCurrentSchema())) {
                ds.setCurrentSchema(owner);
            }

            // Opens a real connection, so a bad URL or bad credentials fail here rather than on
            // first use.
            checkVersion(ds);

            return ds;
        } catch (NoClassDefFoundError | Exception e) {
            throw new DbiRuntimeException(e);
        }
    }

    /**
     * Наполняет пустую БД начальными сценариями из файлов: {@link #INIT_SCHEMA_APP_SCRIPT},
     * {@link #INIT_SCHEMA_RTL_SCRIPT}, {@link #INIT_CREATE_FUNCIONS}, {@link #INIT_CREATE_ROLES},
     * {@link #INIT_CREATE_AUD_VIEWS}, {@link #INIT_SCHEMA_AUD_SCRIPT}, {@link #INIT_SCHEMA_UADM_SCRIPT}
     * 
     * @throws SQLException
     * @throws IOException
     */
    public static void initializeEmptyDB(DataSource dataSource) throws SQLException, IOException {
        try (Connection connection = dataSource.getConnection();
                Statement st = connection.createStatement();) {
            String sql = getInitializeScriptEmptyDB();
            // An empty combined script means there is nothing to run, so the method returns
            // without touching the database.
            if (Strings.isNullOrEmpty(sql)) {
                return;
            }
            logger.info("Initialization DB.");
            try {
                // All the scripts are sent together in one executeUpdate call.
                st.executeUpdate(sql);
                loggingInitDB(st);
            } catch (SQLException e) {
                // Warnings are logged before the failure is rethrown, so the server messages reach
                // the log even when initialization aborts.
                loggingInitDB(st);
                logger.error(e.getMessage());
                logger.error("Initialization failed.");
                throw e;
            }
            logger.info("Initialization success.");
        }
    }

    /**
     * Формирует платформу для работы с моделью ддл.
     * 
     * @return платформа
     */
    protected Platform prepareDBIPlatform() {
        PlatformFactory.registerPlatform(PostgreSql12Platform.DATABASENAME,
                PostgreSql12Platform.class);
        return PlatformUtils.createNewPlatformInstance();
    }

    /**
     * Возвращает сценарий для инициализации пустой БД (с учетом разделения таблиц на разные схемы)
     * 
     * @return {@link String}
     * @throws IOException
     */
    public static String getInitializeScriptEmptyDB() throws IOException {
        StringBuilder sql = new StringBuilder();
        // The scripts run in the order they are appended here, which differs from the order in the
        // method's documentation. Each is separated by a newline so the last line of one script
        // does not merge with the first line of the next.
        sql.append(getScriptFromFile(INIT_SCHEMA_APP_SCRIPT));
        sql.append("\n");
        sql.append(getScriptFromFile(INIT_SCHEMA_RTL_SCRIPT));
        sql.append("\n");
        sql.append(getScriptFromFile(INIT_SCHEMA_UADM_SCRIPT));
        sql.append("\n");
        sql.append(getScriptFromFile(INIT_SCHEMA_AUD_SCRIPT));
        sql.append("\n");
        sql.append(getScriptFromFile(INIT_CREATE_FUNCIONS));
        sql.append("\n");
        sql.append(getScriptFromFile(INIT_CREATE_ROLES));
        sql.append("\n");
        sql.append(getScriptFromFile(INIT_CREATE_AUD_VIEWS));
        return sql.toString();
    }

    /**
     * Возвращает сценарий sql
     * 
     * @param filePath
     *            пути к фалу ресурса
     * @return sql
     * @throws IOException
     */
    private static String getScriptFromFile(String filePath) throws IOException {
        // The path is resolved against the classpath root because it starts with "/". The bytes
        // are decoded with the platform default charset.
        try (InputStream inputStream = DbiConnectionUtils.class.getResourceAsStream(filePath);
                Stream<String> stream = new BufferedReader(new InputStreamReader(inputStream)).lines();) {
            // Lines are rejoined with "\n" and trimmed. A file that is blank after trimming yields
            // null instead of an empty string.
            String sql = stream.collect(Collectors.joining("\n")).trim();
            if (Strings.isNullOrEmpty(sql)) {
                return null;
            }
            return sql;
        }
    }

    /**
     * Логирование сообщения с ошибками и предупреждениями.
     * 
     * @param st
     *            objeckt statement
     * @throws SQLException
     */
    private static void loggingInitDB(Statement st) throws SQLException {
        if (st == null) {
            return;
        }
        SQLWarning warn = st.getWarnings();
        if (warn == null) {
            return;
        }
        // Follows the chain of exceptions attached to the first warning through getNextException,
        // not through the next-warning chain.
        SQLException sqlEx = warn.getNextException();
        logger.info(warn.getMessage());
        while (sqlEx != null) {
            logger.info(sqlEx.getMessage());
            sqlEx = sqlEx.getNextException();
        }
    }
}
