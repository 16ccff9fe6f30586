/*
 * Deploys copies of the sample archive into a schema that is initialised before each test and
 * dropped after it. The tests then read the PostgreSQL catalogs for tables, columns, indexes,
 * constraints, triggers and audit rows. Each copy may be edited before it is packed, so one test
 * can check a first deploy, a repeated deploy, an in-place change, audit triggers, and how a
 * broken or missing part of the archive ends in the failure summary. Every deploy goes through
 * TestDatabase.run, which returns the captured log for the assertions.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.fentetec.platform.TestDatabase;

/**
 * -deploy of the sample archive through Application, DeployerCommand and DbiDeployerArchive.
 */
class DeployerCommandTest {

    /**
     * This line is in the log only when a deploy finishes without errors.
     */
    private static final String SUCCESS = "DBI DEPLOY ARCHIVE УСПЕШНО ЗАВЕРШЕН";

    private final String schema = TestDatabase.newSchema();

    @TempDir
    Path dir;

    /**
     * Every deploy needs the service objects that init creates.
     */
    @BeforeEach
    void init() {
        TestDatabase.run(CommandList.INIT_SCHEMA, schema);
    }

    @AfterEach
    void dropSchema() throws Exception {
        TestDatabase.dropSchema(schema);
    }

    private String deploy(Path archive) throws Exception {
        return TestDatabase.run(CommandList.DB_DEPLOY_ARCHIVE, schema, "-f", TestDatabase.pack(archive));
    }

    private List<String> query(String sql) throws Exception {
        return TestDatabase.query(schema, sql);
    }

    /**
     * String.replace changes nothing when the text is absent, so a mistyped search string silently
     * leaves the file unchanged.
     */
    private static void replace(Path file, String text, String replacement) throws Exception {
        Files.writeString(file, Files.readString(file).replace(text, replacement));
    }

    @Test
    void deploysTheSampleArchive() throws Exception {
        Path sample = TestDatabase.copySample(dir.resolve("sample"));
        String log = deploy(sample);

        assertTrue(log.contains(SUCCESS), log);
        // These summary counts come from the sample: four classes, one constraint and one index.
        assertTrue(log.matches("(?s).*Классы\\s+: 4\\s+Ограничения\\s+: 1\\s+Индексы\\s+: 1.*"), log);
        // information_schema.tables also lists views, so v_acc and vw_c2o_item appear next to the
        // Z# tables. The four service tables from init are excluded.
        assertEquals(List.of("Z#ACC", "Z#ACC_CUR", "Z#CLIENT", "Z#CLIENT#ARC", "Z#CLIENT_VIP", "Z#ITEM", "Z#RATE", "v_acc", "vw_c2o_item"),
                query("select table_name from information_schema.tables where table_schema = current_schema()"
                        + " and table_name not in ('classes', 'methods', 'criteria', 'transitions') order by 1"));
        // Columns are listed in attnum order with their not-null flag. Unquoted names are folded
        // to lower case, but C_ADDR#CITY keeps its case because it is created quoted.
        assertEquals(List.of("id|numeric(38,0)|t", "class_id|character varying(16)|f", "version|bigint|f", "su|numeric(38,0)|f",
                "c_code|character varying(16)|t", "c_name|character varying(128)|f", "c_sum|numeric(15,2)|f", "c_cnt|bigint|f",
                "c_opened|timestamp without time zone|f", "c_active|numeric(1,0)|f", "c_note|text|f", "c_owner|numeric(38,0)|f",
                "c_items|numeric(38,0)|t", "C_ADDR#CITY|character varying(128)|f"),
                query("select attname, format_type(atttypid, atttypmod), attnotnull from pg_attribute"
                        + " where attrelid = '\"Z#ACC\"'::regclass and attnum > 0 order by attnum"));
        // regexp_replace strips the schema prefix from indexdef, so the expected texts do not
        // depend on the random schema name.
        assertEquals(List.of("Z#ACC_pkey|CREATE UNIQUE INDEX \"Z#ACC_pkey\" ON \"Z#ACC\" USING btree (id)",
                "Z#ITEM_pkey|CREATE UNIQUE INDEX \"Z#ITEM_pkey\" ON \"Z#ITEM\" USING btree (id)",
                "Z#IX_ACC_CODE|CREATE UNIQUE INDEX \"Z#IX_ACC_CODE\" ON \"Z#ACC\" USING btree (c_code, \"C_ADDR#CITY\" DESC)",
                "Z#IX_Z#ACC_COL#C_ITEMS|CREATE UNIQUE INDEX \"Z#IX_Z#ACC_COL#C_ITEMS\" ON \"Z#ACC\" USING btree (c_items)",
                "Z#IX_Z#ACC_REF#C_OWNER|CREATE INDEX \"Z#IX_Z#ACC_REF#C_OWNER\" ON \"Z#ACC\" USING btree (c_owner)",
                "Z#IX_Z#ITEM_COLL|CREATE INDEX \"Z#IX_Z#ITEM_COLL\" ON \"Z#ITEM\" USING btree (\"COLLECTION_ID\")",
                "Z#RATE_pkey|CREATE UNIQUE INDEX \"Z#RATE_pkey\" ON \"Z#RATE\" USING btree (c_cur, c_day)"),
                query("select indexname, regexp_replace(indexdef, ' ' || current_schema() || '\\.', ' ', 'g') from pg_indexes"
                        + " where schemaname = current_schema() and tablename in ('Z#ACC', 'Z#ITEM', 'Z#RATE') order by 1"));
        // contype c and f limit the list to check constraints and foreign keys, leaving out
        // primary and unique keys.
        assertEquals(List.of("FK_Z#ACC_CUR_ID|FOREIGN KEY (id) REFERENCES \"Z#ACC\"(id)",
                "FK_Z#CLIENT_VIP_ID|FOREIGN KEY (id) REFERENCES \"Z#CLIENT\"(id)", "Z#CHK_ACC_CNT|CHECK ((c_cnt >= 0))",
                "Z#FK_Z#ACC_REF#C_OWNER|FOREIGN KEY (c_owner) REFERENCES \"Z#CLIENT\"(id)"),
                query("select conname, pg_get_constraintdef(oid) from pg_constraint where connamespace = current_schema()::regnamespace"
                        + " and contype in ('c', 'f') order by 1"));
        // not tgisinternal drops the system triggers that back the foreign keys, leaving only the
        // logging trigger.
        assertEquals(List.of("LOG_Z#ACC|log_valsh_acc"), query("select tgname, tgfoid::regproc from pg_trigger where not tgisinternal"
                + " and tgrelid in (select oid from pg_class where relnamespace = current_schema()::regnamespace)"));

        String again = deploy(sample);
        // The change script is cut from its heading up to the first DROP TABLE IF EXISTS of the
        // archive table.
        String alter = again.substring(again.indexOf("Сценарий изменения модели БД"), again.indexOf("DROP TABLE IF EXISTS \"Z#ACC#ARC\""));
        assertTrue(again.contains(SUCCESS), again);
        assertTrue(alter.contains("CREATE OR REPLACE VIEW V_ACC"));
        // A second deploy of the same archive may only recreate views; no table, column or index
        // change is allowed.
        assertFalse(alter.matches("(?s).*(ALTER TABLE|CREATE TABLE|INDEX).*"), alter);
    }

    @Test
    void appliesAChangedArchiveInPlaceKeepingTheRows() throws Exception {
        Path archive = TestDatabase.copySample(dir.resolve("sample"));
        deploy(archive);
        // A row is inserted before the archive changes, to prove the changes are applied in place
        // rather than by recreating the table.
        TestDatabase.execute(schema, "insert into \"Z#ACC\"(id, su, c_code, c_name, c_items) values (1, get_ses_id(), 'A', 'first', 10)");

        Path business = archive.resolve("ru/fentetec/platform/business");
        // The size meta widens C_NAME from 128 to 300 characters.
        replace(business.resolve("orm/Acc.hbm.xml"), "<meta attribute=\"logging\">4d7</meta>",
                "<meta attribute=\"logging\">4d7</meta><meta attribute=\"size\">300</meta>");
        replace(business.resolve("orm/Acc.hbm.xml"), "<property name=\"cnt\"",
                "<property name=\"extra\" column=\"C_EXTRA\" type=\"java.lang.Long\"/><property name=\"cnt\"");
        Files.writeString(business.resolve("indexes/acc_name.idx.xml"),
                "<index class-id=\"ACC\" name=\"Z#IX_ACC_NAME\" uniqueness=\"NONUNIQUE\"><column sql-qual=\"C_NAME\" position=\"1\"/></index>");
        Files.writeString(business.resolve("constraints/acc_sum.chk.xml"),
                "<constraint class-id=\"ACC\" name=\"Z#CHK_ACC_SUM\" condition=\"C_SUM &gt; 0 OR C_SUM IS NULL\"/>");
        String log = deploy(archive);

        assertTrue(log.contains(SUCCESS), log);
        // The row survives with its name unchanged, now in a varchar(300) column, and the new
        // c_extra column is bigint.
        assertEquals(List.of("1|first|character varying(300)|bigint"), query("select id, c_name, pg_typeof(c_name)::text"
                + " || (select '(' || character_maximum_length || ')' from information_schema.columns where table_name = 'Z#ACC'"
                + " and column_name = 'c_name' and table_schema = current_schema()), pg_typeof(c_extra) from \"Z#ACC\""));
        assertEquals(List.of("Z#CHK_ACC_SUM", "Z#IX_ACC_NAME"), query("select conname from pg_constraint where conname = 'Z#CHK_ACC_SUM'"
                + " and connamespace = current_schema()::regnamespace union all select indexname from pg_indexes where indexname = 'Z#IX_ACC_NAME'"
                + " and schemaname = current_schema()"));
        // A third deploy of the changed archive must produce no ALTER TABLE. The lazy group
        // captures only the text between the heading and the first DROP TABLE IF EXISTS.
        assertFalse(deploy(archive).replaceAll("(?s).*Сценарий изменения модели БД(.*?)DROP TABLE IF EXISTS.*", "$1").contains("ALTER TABLE"));
    }

    @Test
    void loggedClassWritesTheAudit() throws Exception {
        deploy(TestDatabase.copySample(dir.resolve("sample")));
        // The highest audit id is noted first so that only rows written by this test are read;
        // coalesce gives 0 on an empty table.
        String last = query("select coalesce(max(id), 0) from aud.valsh").get(0);

        TestDatabase.execute(schema, "insert into \"Z#ACC\"(id, su, c_code, c_name, c_items) values (7, get_ses_id(), 'A', 'one', 10);"
                + " update \"Z#ACC\" set c_name = 'two' where id = 7; update \"Z#ACC\" set c_cnt = 1 where id = 7;"
                + " delete from \"Z#ACC\" where id = 7");

        // No expected row names C_CNT, so changing c_cnt writes nothing to the audit. Both NAME
        // rows carry the old values: 'one' and 'two'.
        assertEquals(List.of("7|ACC|#NEWOBJ#|STRUCTURE|one", "7|ACC|NAME|STRING|one", "7|ACC|#DELOBJ#|STRUCTURE|two", "7|ACC|NAME|STRING|two"),
                query("select obj_id, class_id, qual, base_id, value from aud.valsh where id > " + last + " order by id"));
    }

    @Test
    void missingSchemaOrMappingListEndInTheFailureSummary() throws Exception {
        Path sample = TestDatabase.copySample(dir.resolve("s"));
        // A schema that does not exist gives no exception from run; the error lands in the log and
        // the summary reports failure.
        String log = TestDatabase.run(CommandList.DB_DEPLOY_ARCHIVE, schema + "_none", "-f", TestDatabase.pack(sample));

        assertTrue(log.contains("ERROR Ошибка изменения модели БД: Схема " + schema + "_none не существует"), log);
        assertTrue(log.contains("DBI DEPLOY ARCHIVE ЗАВЕРШЕН С ОШИБКАМИ"));

        // Without mappings.lst the deploy fails with its own message.
        Files.delete(sample.resolve("META-INF/mappings.lst"));
        assertTrue(deploy(sample).contains("ERROR Ошибка изменения модели БД: Файл META-INF/mappings.lst не найден"));
    }

    @Test
    void brokenPartsOfTheArchiveAreLoggedAndTheRestIsDeployed() throws Exception {
        Path archive = TestDatabase.copySample(dir.resolve("sample"));
        Path business = archive.resolve("ru/fentetec/platform/business");
        // Three faults are introduced: Rate's mapping is cut off mid-XML, Acc's owner reference
        // points to a class that is not mapped, and an index lists no columns.
        Files.writeString(business.resolve("orm/Rate.hbm.xml"), "<hibernate-mapping><class>");
        replace(business.resolve("orm/Acc.hbm.xml"), "orm.Client", "orm.Nobody");
        Files.writeString(business.resolve("indexes/empty.idx.xml"), "<index class-id=\"ACC\" name=\"Z#IX_EMPTY\" uniqueness=\"UNIQUE\"/>");
        String log = deploy(archive);

        assertTrue(log.contains("ERROR ru/fentetec/platform/business/orm/Rate.hbm.xml Fail"), log);
        assertTrue(log.contains("Класс ru.fentetec.platform.business.orm.Nobody ссылки Z#ACC.C_OWNER не найден"), log);
        // The summary shows one index moved and one failed, and names the failed index Z#IX_EMPTY.
        assertTrue(log.matches("(?s).*Индексы\\s+: 1\\s+ОШИБКИ ПЕРЕНОСА:\\s+Индексы\\s+: 1\\s+ОШИБКИ ИНДЕКСЫ:\\s+Z#IX_EMPTY.*"), log);
        // Z#RATE is missing because its mapping failed, while the other tables are still created.
        assertEquals(List.of("Z#ACC", "Z#ACC_CUR", "Z#CLIENT", "Z#CLIENT_VIP", "Z#ITEM"), query("select table_name from information_schema.tables"
                + " where table_schema = current_schema() and table_name like 'Z#%' and table_name not like '%#ARC' order by 1"));
        // Z#ACC is created without the c_owner column, whose target class could not be found.
        assertEquals(List.of("0"), query("select count(*) from information_schema.columns where table_name = 'Z#ACC' and column_name = 'c_owner'"
                + " and table_schema = current_schema()"));
    }
}
