package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.ddlutils.DBIElementException;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassViewDdl;

/**
 * Deployer whose inputs come from the archive, with the same delegation as DbiCleanerArchive.
 */
public class DbiDeployerArchive extends AbstractDbiDeployer {

	@Override
	public List<String> getMappingHbm() throws IOException {
		return getMappingHbmFromArchive();
	}

	@Override
	protected void readHbmFile(String elem) throws Exception {
		readHbmFileFromArchive(elem);
	}

	@Override
	protected List<String> getObjectUrls(String attrGroup) throws IOException {
		return getObjectFromArchive(attrGroup);
	}

	@Override
	protected List<ClassViewDdl> getViewDdlUrls(String dir) throws IOException {
		return getViewDdlFromArchive(dir);
	}

	@Override
	protected void readObjectFile(String pathFile) throws Exception {
		readObjectFileFromArchive(pathFile);
	}

	@Override
	protected void readViewDdlFile(ClassViewDdl pair) throws Exception {
		readViewDdlFileFromArchive(pair);
	}

	@Override
	protected List<DBIElementException> deployUserGroups() throws SQLException {
		return Collections.emptyList();
	}
}
