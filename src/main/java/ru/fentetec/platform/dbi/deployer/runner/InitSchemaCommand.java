/*
 * Initializes an empty PostgreSQL database from the -init options. It attaches the optional log
 * file, builds a data source from the connection options, and passes it to
 * DbiConnectionUtils.initializeEmptyDB. Unlike deploy and clean, it opens no deployment log, and
 * any failure is logged and rethrown.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import javax.sql.DataSource;

import org.apache.ddlutils.Platform;
import org.apache.log4j.Logger;

import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentLogger;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.DbiConnectionUtils;

@Parameters(commandDescription = "Initialization DB")
public class InitSchemaCommand  implements Command {
    //Логгер
    private static Logger logger = Logger.getLogger(InitSchemaCommand.class);

    protected Platform destPlatform = null;
    protected DataSource destDataSource = null;

    /**
     * JCommander fills these with url, schema, password, user and the optional log file; this
     * command takes no archive file.
     */
    @ParametersDelegate
    private ParameterList.InitParameters initParams = new ParameterList.InitParameters();

    public void run(){
        initializeEmptyDB();
    }

    /**
     * Инициализация бд
     */
    private void initializeEmptyDB(){
        configureLogger(initParams.fileLog);
        try {
            DataSource dataSource = DbiConnectionUtils.createPgDataSource("jdbc:postgresql://" + initParams.url, initParams.user, initParams.pwd, initParams.schema);
            DbiConnectionUtils.initializeEmptyDB(dataSource);
        }catch (Exception e){
            logger.error("Initialization failed: " + e.getMessage());
            // Rethrown unchecked, so a failed initialization ends the run with an exception.
            throw new RuntimeException("Initialization failed: " + e.getMessage(), e);
        }
    }

    /**
     * The command reports DBI_INIT, but run never starts a deployment log with it.
     */
    public DeploymentLogger.DBIAction getDbiAction(){
        return DeploymentLogger.DBIAction.DBI_INIT;
    }
}
