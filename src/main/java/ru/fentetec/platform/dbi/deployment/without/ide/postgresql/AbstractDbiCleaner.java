/*
 * Configures the shared deployer base for a clean-up pass: it selects index, column and
 * check-constraint removals as the changes to apply, lists foreign-key removals as ignored, and
 * leaves every post-alter, post-deploy and view-drop hook empty.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.model.Database;

public abstract class AbstractDbiCleaner extends AbstractBaseDbiDeployer {

	@Override
	protected List getChangesClasses() {
		return Arrays.asList(
				"RemoveIndexChange",
				"RemoveColumnChange",
				"RemoveCheckConstraintChange"
		);
	}

	@Override
	protected List getIgnoredChangesClasses() {
		return Arrays.asList("RemoveForeignKeyChange");
	}

	/**
	 * Left empty, so the cleaner creates no C2O views or logging triggers after the model is
	 * altered.
	 */
	@Override
	protected void additionalAlterModel(Connection connection, List<DBIElementException> errors) {

	}

	@Override
	protected void afterDeployModel(Database currentModel, Database desiredModel, List<DBIElementException> errors) {

	}

	@Override
	protected void dropViewC2O(Connection connection, List<DBIElementException> errors) {

	}
}
