/*
 * Runs the clean-archive action. It attaches the optional -log file, opens the deployment log,
 * gives connection data and the archive path to DbiCleanerArchive and runs it. It then reports the
 * action and any collected errors to the deployment log. The setters must be called before run,
 * and resumeAction and finish are called only after the cleaner returns.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.util.ArrayList;
import java.util.List;

import org.apache.ddlutils.DBIElementException;
import org.apache.log4j.Logger;

import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentLogger;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.DbiCleanerArchive;

@Parameters(commandDescription = "DBI Clean Archive")
public class CleanCommand implements Command {
    //Логгер
    private static Logger logger = Logger.getLogger(CleanCommand.class);

    @ParametersDelegate
    private ParameterList.CleanParameters cleanParams = new ParameterList.CleanParameters();

    @Override
    public void run() {
        configureLogger(cleanParams.fileLog);
        // Starts the deployment log for DBI_CLEAN_ARCHIVE after the file appender from -log is
        // attached, so the start line goes to the file too.
        DeploymentLogger dbiDeployLogger = getDeploymentLogger();

        logger.info("Путь до архива: " + cleanParams.pathJarFile);

        DbiCleanerArchive deployer = new DbiCleanerArchive();
        deployer.setConnectionData("jdbc:postgresql://" + cleanParams.url, cleanParams.user, cleanParams.pwd, cleanParams.schema);
        deployer.setPathJarFile(cleanParams.pathJarFile);

        List<DBIElementException> errors = new ArrayList<DBIElementException>();
        // The errors returned by the cleaner are copied into a new list, which is passed to
        // finish.
        errors.addAll(deployer.run());

        // Both the action name and the archive label come from the DBIAction constant, unlike the
        // deploy command, which uses a fixed label.
        dbiDeployLogger.resumeAction(deployer, getDbiAction().getAction(), getDbiAction().getAchive());
        dbiDeployLogger.finish(errors);
    }

    @Override
    public DeploymentLogger.DBIAction getDbiAction() {
        return DeploymentLogger.DBIAction.DBI_CLEAN_ARCHIVE;
    }
}
