/*
 * Writes deployment progress and results to the root log4j logger as banners framed by dash lines.
 * An instance tracks one run: start records the action and the start time and logs the opening
 * banner, and finish later reads both to log the outcome and the elapsed seconds. The static step,
 * info, error and debug helpers need no instance. resumeAction builds one report for an
 * AbstractBaseDbiDeployer in a StringBuilder through the three print methods, which read counts
 * and error lists from the deployer.
 */
package ru.fentetec.platform.dbi.deployment.without.ide;

import com.google.common.base.Strings;

import java.time.Duration;
import java.util.List;

import org.apache.ddlutils.DBIConstraintException;
import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DBIIndexesException;
import org.apache.ddlutils.DBITbpException;
import org.apache.ddlutils.DBIUserGroupException;
import org.apache.log4j.Logger;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.AbstractBaseDbiDeployer;

public class DeploymentLogger {

    // Общий логгер
    private static final Logger logger = Logger.getLogger("");

    /**
     * Framing line of 55 dashes placed above and below every banner.
     */
    private static final String LINE_DASH = Strings.repeat("-", 55);
    /**
     * Report row made of three spaces, the label left-aligned in 27 characters, then " : " and the
     * count, e.g. Index with 4 prints the padded label followed by " : 4" and a line break.
     */
    private static final String FORMAT_OBJECT = "   %-27s : %d%n";
    /**
     * Stays null until start sets it; finish and every message getter dereference it, so start
     * must come first.
     */
    DBIAction action;
    private long startTime; // Время, когда dbi-скрипт был запущен

    /**
     * Each constant pairs an action word with an archive word, and both fill the two arguments of
     * the start, success, error and fail message formats.
     */
    public enum DBIAction {
        DBI_DEPLOY("DEPLOY", ""),
        /**
         * The action word ends with a space, so concatenation gives "DEPLOY ARCHIVE"; it also
         * means this word is not equal to the plain "DEPLOY".
         */
        DBI_DEPLOY_ARCHIVE("DEPLOY ", "ARCHIVE"),
        DBI_CLEAN("CLEAN", ""),
        DBI_CLEAN_ARCHIVE("CLEAN ", "ARCHIVE"),
        DBI_INIT("INIT", "");

        private String action;
        private String achive;

        DBIAction(String label, String achive) {
            this.action = label;
            this.achive = achive;
        }

        public String getAction() {
            return action;
        }

        public String getAchive() {
            return achive;
        }
    }

    /**
     * Stores the action used by every message getter and the start time from which finish measures
     * the duration.
     */
    public void start(DBIAction dbiAction) {
        action = dbiAction;
        startTime = System.currentTimeMillis();
        this.step(getMessageStart());
    }

    /**
     * Joins name and caption as "name. caption", e.g. "3" and "Indexes" give "3. Indexes", then
     * logs it as a banner.
     */
    public static void step(String name, String caption) {
        DeploymentLogger.step(String.format("%s. %s", name, caption));
    }

    public static void info(String info) {
        logger.info(info);
    }

    public static void error(String error) {
        logger.error(error);
    }

    public static void debug(String text) {
        logger.debug(text);
    }

    public static void step(String caption) {
        logger.info(decorateStepString(caption));
    }

    /**
     * %S upper-cases the text, so "Clean schema" comes out as "CLEAN SCHEMA" between two dash
     * lines, each on its own line.
     */
    public static String decorateStepString(String text) {
        return String.format("%n%s%n%S%n%s", LINE_DASH, text, LINE_DASH);
    }

    /**
     * Elapsed time is truncated to whole seconds: 2500 ms gives 2. An empty list logs the success
     * banner; otherwise the fail banner, preceded for the two deploy actions only by an error
     * banner and each error message logged separately.
     */
    public void finish(List<DBIElementException> errors) {
        long endTime = System.currentTimeMillis();
        long totalTime = Duration.ofMillis(endTime - startTime).getSeconds();
        String result = null;
        if (errors.isEmpty()) {
            result = DeploymentLogger.decorateStepString(getMessageFihishSuccess());
        } else {
            if (action.equals(DBIAction.DBI_DEPLOY) || action.equals(DBIAction.DBI_DEPLOY_ARCHIVE)) {
                step(getMessageFihishError());
                for (DBIElementException error : errors) {
                    error(error.getMessage());
                }
            }
            result = decorateStepString(getMessageFihishFail());
        }
        // The completion line with the seconds is appended to the banner so both go out in one
        // info message.
        result = String.format("%s%n%s", result, String.format(Messages.getString("DBIDeployCompleted"), totalTime));
        info(result);
    }

    /**
     * Each category shows its total minus its error count, floored at zero: 10 constraints with 3
     * errors show 7, and 2 with 5 errors show 0.
     */
    public void printTransferredObjects(AbstractBaseDbiDeployer deployer, StringBuilder sb) {
        sb.append(String.format("%n %S:%n", Messages.getString("DBIDeploymentLogPostponed")));
        sb.append(String.format(FORMAT_OBJECT, Messages.getString("Class"), deployer.getCountHbm() - deployer.getCountError(DBITbpException.class, true) > 0 ?
                deployer.getCountHbm() - deployer.getCountError(DBITbpException.class, false) : 0));
        sb.append(String.format(FORMAT_OBJECT, Messages.getString("Constraint"), deployer.getCountConstraints() - deployer.getCountError(DBIConstraintException.class, false) > 0 ?
                deployer.getCountConstraints() - deployer.getCountError(DBIConstraintException.class, false) : 0));
        sb.append(String.format(FORMAT_OBJECT, Messages.getString("Index"), deployer.getCountIndexes() - deployer.getCountError(DBIIndexesException.class, false) > 0 ?
                deployer.getCountIndexes() - deployer.getCountError(DBIIndexesException.class, false) : 0));
    }

    /**
     * Error counts appear only for categories whose count is non-zero.
     */
    public void printFailedObjectCount(AbstractBaseDbiDeployer deployer, StringBuilder sb) {
        sb.append(String.format("%n %S:%n", Messages.getString("DeploymentLogTransferErrors")));
        if (deployer.getCountError(DBITbpException.class, true) != 0)
            sb.append(String.format(FORMAT_OBJECT, Messages.getString("Class"), deployer.getCountError(DBITbpException.class, false)));
        if (deployer.getCountError(DBIConstraintException.class, false) != 0)
            sb.append(String.format(FORMAT_OBJECT, Messages.getString("Constraint"), deployer.getCountError(DBIConstraintException.class, false)));
        if (deployer.getCountError(DBIIndexesException.class, false) != 0)
            sb.append(String.format(FORMAT_OBJECT, Messages.getString("Index"), deployer.getCountError(DBIIndexesException.class, false)));
        if (deployer.getCountError(DBIUserGroupException.class, false) != 0)
            sb.append(String.format(FORMAT_OBJECT, Messages.getString("UserGroup"), deployer.getCountError(DBIUserGroupException.class, false)));
    }

    /**
     * For each category with errors, appends a heading and then every error element on its own
     * indented line, and ends with a line break.
     */
    public void printFailedObject(AbstractBaseDbiDeployer deployer, StringBuilder sb) {
        if (deployer.getCountError(DBITbpException.class, true) != 0) {
            sb.append(String.format("%n %S %S:", Messages.getString("DeploymentErrors"), Messages.getString("Class")));
            deployer.getErrors(DBITbpException.class).forEach(el -> sb.append(String.format("%n   %s", el)));
        }
        if (deployer.getCountError(DBIConstraintException.class, false) != 0) {
            sb.append(String.format("%n %S %S:", Messages.getString("DeploymentErrors"), Messages.getString("Constraint")));
            deployer.getErrors(DBIConstraintException.class).forEach(el -> sb.append(String.format("%n   %s", el)));
        }
        if (deployer.getCountError(DBIIndexesException.class, false) != 0) {
            sb.append(String.format("%n %S %S:", Messages.getString("DeploymentErrors"), Messages.getString("Index")));
            deployer.getErrors(DBIIndexesException.class).forEach(el -> sb.append(String.format("%n   %s", el)));
        }
        if (deployer.getCountError(DBIUserGroupException.class, false) != 0) {
            sb.append(String.format("%n %S %S:", Messages.getString("DeploymentErrors"), Messages.getString("UserGroup")));
            deployer.getErrors(DBIUserGroupException.class).forEach(el -> sb.append(String.format("%n   %s", el)));
        }
        sb.append(String.format("%n"));
    }

    /**
     * Вывод в лог результатов развертывания:
     * - для DEPLOY количество перенесенных объектов и ошибок переноса;
     * - список объектов с ошибками, если они были.
     *
     * @param deployer - Dbi обработчик
     * @param action   - Действие
     * @param archive  - Действие с архивами
     */
    public void resumeAction(IDeployer deployer, String action, String archive) {
        // Only AbstractBaseDbiDeployer instances whose error list holds no null entry get a
        // report; any other deployer logs nothing here.
        if (deployer instanceof AbstractBaseDbiDeployer && !((AbstractBaseDbiDeployer) deployer).getErrors(DBIElementException.class).contains(null)) {
            StringBuilder sb = new StringBuilder();
            // Matching is exact string equality with "DEPLOY"; any other string, including "DEPLOY
            // " with a trailing space, gets the heading that ends in a period and names errors.
            if (action.equals(DBIAction.DBI_DEPLOY.getAction())) {
                sb.append(String.format("%n%s%n%S %S%n%s", LINE_DASH, "DBI " + action + archive, Messages.getString("DBIDeploymentLogResult"), LINE_DASH));
            } else {
                sb.append(String.format("%n%s%n%S %S%n%S", LINE_DASH, "DBI " + action + archive + ".", Messages.getString("DeploymentErrors"), LINE_DASH));
            }
            if (action.equals(DBIAction.DBI_DEPLOY.getAction())) {
                printTransferredObjects((AbstractBaseDbiDeployer) deployer, sb);
            }
            // With no errors at all, the report holds only the heading and, for DEPLOY, the
            // transferred counts.
            if (((AbstractBaseDbiDeployer) deployer).getCountError() > 0) {
                if (action.equals(DBIAction.DBI_DEPLOY.getAction())) {
                    printFailedObjectCount((AbstractBaseDbiDeployer) deployer, sb);
                }
                printFailedObject((AbstractBaseDbiDeployer) deployer, sb);
            }
            info(sb.toString());
        }
    }

    protected String getMessageStart() {
        return String.format(Messages.getString("DBIDeployStart"), action.getAction(), action.getAchive());
    }

    protected String getMessageFihishSuccess() {
        return String.format(Messages.getString("DBIDeploySuccess"), action.getAction(), action.getAchive());
    }

    protected String getMessageFihishError() {
        return String.format(Messages.getString("DBIDeployErrors"), action.getAction(), action.getAchive());
    }

    protected String getMessageFihishFail() {
        return String.format(Messages.getString("DBIDeployFail"), action.getAction(), action.getAchive());
    }
}
