/*
 * Defines what every runner command provides: a run method and the DBIAction it reports. It also
 * supplies shared helpers for the deployment log and for an optional rolling log file. The clean
 * and deploy commands call configureLogger before getDeploymentLogger, so the file appender is
 * attached before the deployment log starts.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.google.common.base.Strings;

import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.SimpleLayout;

import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentLogger;

/**
 *  Команда runner'а
 */
public interface Command {

    //Логгер
    Logger loggerCommand = Logger.getLogger(Command.class);

    void run();

    DeploymentLogger.DBIAction getDbiAction();

    /**
     * Creates a new deployment log and starts it with this command's action; callers later call
     * resumeAction and finish on it.
     */
    default DeploymentLogger getDeploymentLogger(){
        DeploymentLogger dbiDeployLogger = new DeploymentLogger();
        dbiDeployLogger.start(getDbiAction());
        return dbiDeployLogger;
    }

    default void configureLogger(String logFile){
        // An absent or empty -log leaves only the console output that BasicConfigurator set up.
        if (!Strings.isNullOrEmpty(logFile)) {
            RollingFileAppender newAppender;
            try {
                newAppender = new RollingFileAppender(new SimpleLayout(), logFile);
                // The file rolls over at 100MB and keeps up to five backups, so at most six files
                // exist.
                newAppender.setMaxFileSize("100MB");
                newAppender.setMaxBackupIndex(5);
                // This layout replaces the SimpleLayout passed to the constructor, and lines look
                // like [HH:mm:ss] LEVEL- message.
                newAppender.setLayout(new PatternLayout("[%d{HH:mm:ss}] %-5p- %m%n"));
                // The appender is added to the root logger, so every class's logger also writes to
                // the file.
                LogManager.getRootLogger().addAppender(newAppender);
                loggerCommand.info("Логирование выполняется в файл " + logFile);
            } catch (IOException e) {
                // If the file cannot be opened, the error is logged and the command continues
                // without file logging.
                loggerCommand.error("Ошибка файла логирования.");
            }
        }
    }
}
