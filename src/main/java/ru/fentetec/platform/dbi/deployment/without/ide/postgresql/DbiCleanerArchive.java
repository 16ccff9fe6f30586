/*
 * Binds the clean-up configuration to archive input. Each hook for listing or reading HBM
 * mappings, object files and view DDL delegates to the matching archive-based helper of the base
 * classes, so the cleaner reads all its sources from an archive.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.io.IOException;
import java.util.List;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassViewDdl;

public class DbiCleanerArchive extends AbstractDbiCleaner {

	@Override
	protected List<String> getMappingHbm() throws IOException {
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
}
