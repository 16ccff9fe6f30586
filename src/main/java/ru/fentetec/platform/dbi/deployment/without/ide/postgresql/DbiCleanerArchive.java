package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.io.IOException;
import java.util.List;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassViewDdl;

/**
 * Cleaner whose inputs come from the archive. Every hook delegates to the matching FromArchive
 * method of the base class.
 */
public class DbiCleanerArchive extends AbstractDbiCleaner {

	@Override
	protected List<String> getMappingHbm() throws IOException {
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
}
