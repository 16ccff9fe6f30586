/*
 * Binds the deployment configuration to archive input. Each hook for listing or reading HBM
 * mappings, object files and view DDL delegates to the matching archive-based helper of the base
 * classes, so every source is read from an archive rather than the file system.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.ddlutils.DBIElementException;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassViewDdl;

public class DbiDeployerArchive extends AbstractDbiDeployer {

	@Override
	public List<String> getMappingHbm() throws IOException {
		return getMappingHbmFromArchive();
	}

	@Override
	protected void readHbmFile(String filePath) throws Exception {
		readHbmFileFromArchive(filePath);
	}

	@Override
	protected List<String> getObjectUrls(String packagePath) throws IOException {
		return getObjectFromArchive(packagePath);
	}

	@Override
	protected List<ClassViewDdl> getViewDdlUrls(String packagePath) throws IOException {
		return getViewDdlFromArchive(packagePath);
	}

	@Override
	protected void readObjectFile(String filePath) throws Exception {
		readObjectFileFromArchive(filePath);
	}

	@Override
	protected void readViewDdlFile(ClassViewDdl classViewDdl) throws Exception {
		readViewDdlFileFromArchive(classViewDdl);
	}

	@Override
	protected List<DBIElementException> deployUserGroups() throws SQLException {
		return Collections.emptyList();
	}
}
