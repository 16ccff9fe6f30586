/*
 * Configures the shared deployer base for a normal deployment that selects no change classes and
 * lists index, column and check-constraint removals as ignored. After the model is altered, it
 * creates the C2O views queued in dataViewC2O. It then drops logging triggers for the classes in
 * dataNotLoggingClass and creates them for the classes in dataLoggingColumn. Each generated script
 * runs through PlatformUtils.evaluateBatch on destPlatform. A failing script is recorded as a
 * DBIElementException and the remaining scripts still run. After deployment, subclasses supply
 * user-group errors through deployUserGroups.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.PlatformUtils;
import org.apache.ddlutils.model.Database;

import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentLogger;
import ru.fentetec.platform.dbi.deployment.without.ide.Messages;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.triggers.logging.GenerateLoggingTriggers;
import ru.fentetec.platform.dbi.deployment.without.ide.view.c2o.ViewC2OUtils;

public abstract class AbstractDbiDeployer extends AbstractBaseDbiDeployer {

    @Override
    protected List getChangesClasses() {
        return new ArrayList<>();
    }

    @Override
    protected List getIgnoredChangesClasses() {
        return Arrays.asList(
                "RemoveIndexChange",
                "RemoveColumnChange",
                "RemoveCheckConstraintChange"
        );
    }

    @Override
    protected void additionalAlterModel(Connection connection, List<DBIElementException> errors) {
        // Views are created before triggers are rebuilt, and each step empties the queue it reads
        // once it is done.
        createViewC2O(connection, errors);
        dropAndCreateTriggerLogging(connection, errors);
    }

    @Override
    protected void dropViewC2O(Connection connection, List<DBIElementException> errors) {
        // A drop reads the same queued views but leaves dataViewC2O intact, so a later
        // createViewC2O can still recreate them.
        createOrDropViewC2O(connection, errors, false);
    }

    private void createViewC2O(Connection connection, List<DBIElementException> errors) {
        createOrDropViewC2O(connection, errors, true);
    }

    @Override
    protected void afterDeployModel(Database currentModel, Database desiredModel, List<DBIElementException> errors) {
        try {
            errors.addAll(deployUserGroups());
        } catch (SQLException e) {
            // The failures deployUserGroups returns are added to errors; an SQLException becomes
            // one error here.
            errors.add(new DBIElementException("Ошибка деплоя групп пользователей: %s", e));
        }
    }

    protected abstract List<DBIElementException> deployUserGroups() throws SQLException;

    private void createOrDropViewC2O(Connection connection, List<DBIElementException> errors, boolean isCreate) {
        if (dataViewC2O.isEmpty()) {
            return;
        }
        dataViewC2O.forEach((k, v) -> {
            try {
                String ddlViewC2O = isCreate ?
                        ViewC2OUtils.generateDDLViewC2O(k, v) :
                        ViewC2OUtils.generateDropViewC2O(k);
                DeploymentLogger.debug(ddlViewC2O);
                PlatformUtils.evaluateBatch(connection, destPlatform, ddlViewC2O);
            } catch (RuntimeException e) {
                errors.add(new DBIElementException(Messages.getString("AlterModelSqlError"), e));
            }
        });
        // Only a create empties the queue; a drop keeps the entries for a later create.
        if (isCreate) {
            dataViewC2O.clear();
        }
    }

    private void dropAndCreateTriggerLogging(Connection connection, List<DBIElementException> errors) {
        // All drops for dataNotLoggingClass run before any create for dataLoggingColumn; a class
        // in both ends up with a trigger, because the create script drops and recreates it.
        dropTriggerLogging(connection, errors);
        createTriggerLogging(connection, errors);
    }

    private void dropTriggerLogging(Connection connection, List<DBIElementException> errors) {
        if (dataNotLoggingClass.isEmpty()) {
            return;
        }
        dataNotLoggingClass.forEach(c -> {
            try {
                String ddlTrigger = GenerateLoggingTriggers.generateDDLDropLoggingTrigger(c);
                DeploymentLogger.debug(ddlTrigger);
                PlatformUtils.evaluateBatch(connection, destPlatform, ddlTrigger);
            } catch (RuntimeException e) {
                errors.add(new DBIElementException(Messages.getString("AlterModelSqlError"), e));
            }
        });
        dataNotLoggingClass.clear();
    }

    private void createTriggerLogging(Connection connection, List<DBIElementException> errors) {
        if (dataLoggingColumn.isEmpty()) {
            return;
        }
        try {
            // The shared logvals function is created before any per-class trigger because every
            // trigger function calls it. If this step fails, the error is recorded and the
            // triggers are still attempted.
            String ddlFuncLogVals = GenerateLoggingTriggers.getDDLCreateFuncLogVals();
            DeploymentLogger.debug(ddlFuncLogVals);
            PlatformUtils.evaluateBatch(connection, destPlatform, ddlFuncLogVals);
        } catch (RuntimeException e) {
            errors.add(new DBIElementException(Messages.getString("AlterModelSqlError"), e));
        }
        dataLoggingColumn.forEach((k, v) -> {
            try {
                String ddlTrigger = GenerateLoggingTriggers.generateDDLLoggingTrigger(k, v);
                DeploymentLogger.debug(ddlTrigger);
                PlatformUtils.evaluateBatch(connection, destPlatform, ddlTrigger);
            } catch (RuntimeException e) {
                errors.add(new DBIElementException(Messages.getString("AlterModelSqlError"), e));
            }
        });
        // Cleared after use so that a later alter pass does not regenerate the same triggers.
        dataLoggingColumn.clear();
    }
}
