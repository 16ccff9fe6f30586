/*
 * Deploys the sample archive into a fresh schema, then runs -clean with the unchanged archive and
 * with a changed copy, comparing a catalog listing before and after each run. Clean may only
 * remove what the archive no longer describes: here one column, one index and one check
 * constraint. A new property and a new class named in the changed archive must not be created.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.fentetec.platform.TestDatabase;

/**
 * -clean through Application, CleanCommand and DbiCleanerArchive, after a deploy of the sample.
 */
class CleanCommandTest {

    /**
     * Builds one sorted list of kind-prefixed names: the Z#ACC columns and all indexes,
     * constraints and tables of the schema. A single list equality then compares the whole shape,
     * and the prefixes keep a table and an index with the same name apart.
     */
    private static final String OBJECTS = "select 'col ' || column_name from information_schema.columns where table_schema = current_schema()"
            + " and table_name = 'Z#ACC' union all select 'idx ' || indexname from pg_indexes where schemaname = current_schema()"
            + " union all select 'con ' || conname from pg_constraint where connamespace = current_schema()::regnamespace"
            + " union all select 'tab ' || table_name from information_schema.tables where table_schema = current_schema() order by 1";

    /**
     * Each test instance gets its own schema, which is dropped after every test.
     */
    private final String schema = TestDatabase.newSchema();

    @AfterEach
    void dropSchema() throws Exception {
        TestDatabase.dropSchema(schema);
    }

    private String clean(Path archive) throws Exception {
        return TestDatabase.run(CommandList.DB_CLEAN_ARCHIVE, schema, "-f", TestDatabase.pack(archive));
    }

    @Test
    void dropsWhatTheArchiveNoLongerNamesAndAddsNothing(@TempDir Path dir) throws Exception {
        Path sample = TestDatabase.copySample(dir.resolve("sample"));
        TestDatabase.run(CommandList.INIT_SCHEMA, schema);
        TestDatabase.run(CommandList.DB_DEPLOY_ARCHIVE, schema, "-f", TestDatabase.pack(sample));
        List<String> deployed = TestDatabase.query(schema, OBJECTS);

        // Cleaning with the same archive that was deployed must leave the listing exactly as it
        // was.
        assertTrue(clean(sample).contains("DBI CLEAN ARCHIVE УСПЕШНО ЗАВЕРШЕН"));
        assertEquals(deployed, TestDatabase.query(schema, OBJECTS));

        Path cleaned = TestDatabase.copySample(dir.resolve("cleaned"));
        Path business = cleaned.resolve("ru/fentetec/platform/business");
        Path acc = business.resolve("orm/Acc.hbm.xml");
        // Removes the C_CNT property and inserts a new C_EXTRA property before C_NOTE.
        Files.writeString(acc, Files.readString(acc).replace("<property name=\"cnt\" column=\"C_CNT\" type=\"java.lang.Long\"/>", "")
                .replace("<property name=\"note\" column=\"C_NOTE\"", "<property name=\"extra\" column=\"C_EXTRA\" type=\"java.lang.Long\"/>"
                        + "<property name=\"note\" column=\"C_NOTE\""));
        Files.delete(business.resolve("indexes/acc_code.idx.xml"));
        Files.delete(business.resolve("constraints/acc_cnt.chk.xml"));
        // The new class is also added to mappings.lst so that clean reads it; the final equality
        // proves its table is still not created.
        Files.writeString(business.resolve("orm/Extra.hbm.xml"), "<hibernate-mapping><class name=\"ru.fentetec.platform.business.orm.Extra\""
                + " table=\"&quot;Z#EXTRA&quot;\"><meta attribute=\"class-id\">EXTRA</meta><id name=\"id\" column=\"ID\"/></class></hibernate-mapping>");
        Files.writeString(cleaned.resolve("META-INF/mappings.lst"), Files.readString(cleaned.resolve("META-INF/mappings.lst"))
                + "ru/fentetec/platform/business/orm/Extra.hbm.xml\n");
        String log = clean(cleaned);

        String alter = log.substring(log.indexOf("Сценарий изменения модели БД"));
        // The index and the check constraint that use c_cnt must be dropped before the column
        // itself in the script.
        assertTrue(alter.indexOf("DROP INDEX \"Z#IX_ACC_CODE\"") < alter.indexOf("DROP COLUMN c_cnt"), alter);
        assertTrue(alter.indexOf("DROP CONSTRAINT \"Z#CHK_ACC_CNT\"") < alter.indexOf("DROP COLUMN c_cnt"), alter);
        assertFalse(alter.contains("C_EXTRA"));
        // The column appears in lower case because PostgreSQL folds unquoted names; the expected
        // listing is the deployed one minus exactly these three entries.
        deployed.removeAll(List.of("col c_cnt", "idx Z#IX_ACC_CODE", "con Z#CHK_ACC_CNT"));
        assertEquals(deployed, TestDatabase.query(schema, OBJECTS));
    }
}
