/*
 * Runs the deploy-archive action. It attaches the optional -log file, starts the deployment log,
 * points DbiDeployerArchive at the database and the archive, and runs it. It then reports the
 * result and any errors. The setup calls on the deployer come before run, and the deployment log
 * is resumed and finished only after run returns.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.util.ArrayList;
import java.util.List;

import org.apache.ddlutils.DBIElementException;
import org.apache.log4j.Logger;

import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentLogger;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.DbiDeployerArchive;

@Parameters(commandDescription = "DBI Deploy Archive")
public class DeployerCommand implements Command {
    //Логгер
    private static Logger logger = Logger.getLogger(DeployerCommand.class);

    @ParametersDelegate
    private ParameterList.DeployParameters deployParams = new ParameterList.DeployParameters();

    @Override
    public void run() {
        configureLogger(deployParams.fileLog);
        // Starts the deployment log for DBI_DEPLOY_ARCHIVE after the file appender from -log is
        // attached, so the start line goes to the file too.
        DeploymentLogger dbiDeployLogger = getDeploymentLogger();

        logger.info("Путь до архива: " + deployParams.pathJarFile);

        DbiDeployerArchive deployer = new DbiDeployerArchive();
        deployer.setConnectionData("jdbc:postgresql://" + deployParams.url, deployParams.user, deployParams.pwd, deployParams.schema);
        deployer.setPathJarFile(deployParams.pathJarFile);

        List<DBIElementException> errors = new ArrayList<DBIElementException>();
        errors.addAll(deployer.run());

        // The action name is trimmed and paired with the fixed label " ARCHIVE", instead of the
        // constant's own archive text that the clean command uses.
        dbiDeployLogger.resumeAction(deployer, getDbiAction().getAction().trim(), " ARCHIVE");
        dbiDeployLogger.finish(errors);
    }

    @Override
    public DeploymentLogger.DBIAction getDbiAction() {
        return DeploymentLogger.DBIAction.DBI_DEPLOY_ARCHIVE;
    }
}
