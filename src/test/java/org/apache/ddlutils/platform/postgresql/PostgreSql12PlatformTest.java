/*
 * Checks the SQL that PostgreSql12Platform writes when comparing a current model with a desired
 * one: deploySql filters out the three removal kinds so only additions and changes remain, while
 * cleanSql keeps only those kinds and also ignores foreign key removal. The small builders
 * assemble models in schema app. The tests cover both filters on one comparison, in-place changes,
 * changing a model through processChange, columns that are kept or skipped, and quoting and type
 * names.
 */
package org.apache.ddlutils.platform.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.sql.Types;
import java.util.List;

import org.apache.ddlutils.alteration.ColumnDefinitionChange;
import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.NonUniqueIndex;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.UniqueIndex;
import org.junit.jupiter.api.Test;

/**
 * The SQL the platform writes for the comparison of two models, with the deployer's and the
 * cleaner's change filters.
 */
class PostgreSql12PlatformTest {

    /**
     * The same list is the ignore list for deploy and the selection for clean, so the two scripts
     * split one comparison between them.
     */
    private static final List<String> REMOVALS = List.of("RemoveIndexChange", "RemoveColumnChange", "RemoveCheckConstraintChange");

    private static String deploySql(Database current, Database desired) {
        PostgreSql12Platform platform = new PostgreSql12Platform();
        platform.setIgnoredChangesClasses(REMOVALS);
        return platform.getAlterModelSql(current, desired);
    }

    private static String cleanSql(Database current, Database desired) {
        PostgreSql12Platform platform = new PostgreSql12Platform();
        platform.setChangesClasses(REMOVALS);
        platform.setIgnoredChangesClasses(List.of("RemoveForeignKeyChange"));
        return platform.getAlterModelSql(current, desired);
    }

    private static Column column(String name, int type, String size, boolean required, boolean key) {
        Column column = new Column();
        column.setName(name);
        column.setTypeCode(type);
        column.setSize(size);
        column.setRequired(required);
        column.setPrimaryKey(key);
        return column;
    }

    private static Database model(Table... tables) {
        Database database = new Database("model");
        database.addTables(List.of(tables));
        return database;
    }

    /**
     * Every table lands in schema app; the expected SQL shows that the schema is not written into
     * the statements.
     */
    private static Table table(String name, Column... columns) {
        Table table = new Table();
        table.setName(name);
        table.setSchema("app");
        table.addColumns(List.of(columns));
        return table;
    }

    private static Index index(Index index, String name, String... columns) {
        index.setName(name);
        for (int i = 0; i < columns.length; i++) {
            IndexColumn column = new IndexColumn(columns[i]);
            // Positions run backwards: with columns a, b, c, a gets 3 and c gets 1, so a platform
            // that orders by position lists them in reverse of the call, as
            // namesAreQuotedAsPostgreSqlNeedsThem expects.
            column.setOrdinalPosition(columns.length - i);
            index.addColumn(column);
        }
        return index;
    }

    private static CheckConstraint check(String name, String condition) {
        CheckConstraint check = new CheckConstraint();
        check.setName(name);
        check.setCondition(condition);
        return check;
    }

    private static Column id() {
        return column("id", Types.NUMERIC, "38", true, true);
    }

    @Test
    void deployAddsAndCleanRemovesFromTheSameComparison() {
        // The current side uses lower-case names and the desired side upper-case ones, yet id and
        // ID count as the same column, since deploy writes nothing for the key.
        Table currentTable = table("Z#T", id(), column("c_old", Types.VARCHAR, "10", false, false));
        currentTable.addIndex(index(new NonUniqueIndex(), "IX_OLD", "c_old"));
        currentTable.addCheckConstraint(check("CK_OLD", "CHECK ((c_old)::text <> ''::text)"));
        Database current = model(currentTable);
        Table desiredTable = table("Z#T", column("ID", Types.NUMERIC, "38", true, true), column("C_NEW", Types.BIGINT, null, false, false));
        desiredTable.addIndex(index(new NonUniqueIndex(), "IX_NEW", "C_NEW"));
        Database desired = model(desiredTable, table("Z#U", column("ID", Types.NUMERIC, "38", true, true)));

        // Deploy adds the new column, table and index but drops nothing; replaceFirst swaps a
        // CREATE TABLE block directly followed by an ALTER TABLE statement, so the check passes
        // whichever of the two is written first.
        assertEquals("ALTER TABLE \"Z#T\" ADD COLUMN C_NEW BIGINT;\n"
                + "CREATE TABLE \"Z#U\" (\n    ID NUMERIC(38) NOT NULL,\n    PRIMARY KEY (ID)\n);\n"
                + "CREATE INDEX \"IX_NEW\" ON \"Z#T\" (C_NEW);\n",
                deploySql(current, desired).replaceFirst("(?s)(CREATE TABLE.*?\\);\n)(ALTER TABLE.*?;\n)", "$2$1"));
        // Clean drops only what the desired model lacks, the index first, then the check, then the
        // column, and writes none of the additions.
        assertEquals("DROP INDEX \"IX_OLD\";\nALTER TABLE \"Z#T\" DROP CONSTRAINT \"CK_OLD\";\nALTER TABLE \"Z#T\" DROP COLUMN c_old;\n",
                cleanSql(current, desired));
        // Neither script changed the model it was given: Z#T still has id and c_old and the index
        // IX_OLD.
        assertEquals(2, current.findTable("Z#T").getColumns().length);
        assertEquals(1, current.findTable("Z#T").getIndices().length);
    }

    @Test
    void changedColumnsIndexesChecksAndKeysAreAlteredInPlace() {
        Table currentTable = table("Z#T", id(), column("c_name", Types.VARCHAR, "10", false, false), column("c_no", Types.NUMERIC, "5", true, false));
        currentTable.addIndex(index(new NonUniqueIndex(), "IX", "c_name"));
        currentTable.addIndex(index(new UniqueIndex(), "IX_SAME", "c_no", "\"c_name\""));
        currentTable.addCheckConstraint(check("CK_SAME", "CHECK (((c_name)::text <> ''::text))"));
        currentTable.addCheckConstraint(check("CK_CHANGED", "CHECK ((c_no > (0)::numeric))"));
        Table desiredTable = table("Z#T", column("ID", Types.NUMERIC, "38", true, true), column("C_NAME", Types.VARCHAR, "20", true, false),
                column("C_NO", Types.NUMERIC, "5", true, true));
        desiredTable.addIndex(index(new UniqueIndex(), "IX", "C_NAME"));
        desiredTable.addIndex(index(new UniqueIndex(), "ix_same", "C_NO", "C_NAME"));
        desiredTable.addCheckConstraint(check("CK_SAME", "C_NAME <> ''"));
        desiredTable.addCheckConstraint(check("CK_CHANGED", "C_NO > 1"));

        // IX turns from non-unique to unique and CK_CHANGED gets a new condition, so both are
        // dropped and recreated even though removals are filtered. IX_SAME versus ix_same (name
        // case, quoted column) and CK_SAME versus the server's cast form count as unchanged.
        // C_NAME widens and becomes NOT NULL in one ALTER. Adding C_NO to the key drops Z#T_pkey
        // and adds the key on the current names id, c_no. Drops come before changes and
        // recreations.
        assertEquals("DROP INDEX \"IX\";\n"
                + "ALTER TABLE \"Z#T\" DROP CONSTRAINT \"CK_CHANGED\";\n"
                + "ALTER TABLE \"Z#T\" ALTER COLUMN C_NAME TYPE VARCHAR(20) USING C_NAME::VARCHAR(20), ALTER COLUMN C_NAME SET NOT NULL;\n"
                + "ALTER TABLE \"Z#T\" DROP CONSTRAINT \"Z#T_pkey\";\n"
                + "ALTER TABLE \"Z#T\" ADD PRIMARY KEY (id, c_no);\n"
                + "CREATE UNIQUE INDEX \"IX\" ON \"Z#T\" (C_NAME);\n"
                + "ALTER TABLE \"Z#T\" ADD CONSTRAINT \"CK_CHANGED\" CHECK (C_NO > 1);\n",
                deploySql(model(currentTable), model(desiredTable)));
    }

    @Test
    void aRecreatedColumnIsChangedInTheModel() throws Exception {
        Database current = model(table("Z#T", id(), column("c_name", Types.VARCHAR, "10", false, false)));
        PostgreSql12Platform platform = new PostgreSql12Platform();
        // processChange writes into the builder's writer, so the test gives it a StringWriter
        // whose text it ignores.
        platform.getSqlBuilder().setWriter(new StringWriter());
        platform.processChange(current, null, new ColumnDefinitionChange("Z#T", "c_name", column("C_NAME", Types.VARCHAR, "20", true, false)));

        Column changed = current.findTable("Z#T").findColumn("c_name");
        // Unlike getAlterModelSql in the first test, processChange updates the model it is given:
        // c_name now has size 20 and is required.
        assertEquals("20 true", changed.getSize() + " " + changed.isRequired());
    }

    @Test
    void keyColumnsStayAndAColumnBeforeAnExistingOneIsLeftOut() {
        Database current = model(table("Z#T", id(), column("c_b", Types.BIGINT, null, false, false)));
        Column b = column("C_B", Types.BIGINT, null, false, false);

        // The desired table lacks id, yet clean writes nothing: the key column is not removed.
        assertEquals("", cleanSql(current, model(table("Z#T", b))));
        // C_A sits before the existing C_B, and deploy writes no ADD COLUMN for it.
        assertEquals("", deploySql(current, model(table("Z#T", id(), column("C_A", Types.BIGINT, null, false, false), b))));
    }

    @Test
    void namesAreQuotedAsPostgreSqlNeedsThem() {
        // Types map as VARCHAR without a size, CLOB to TEXT, BLOB to BYTEA and DATE as is; a name
        // given with quotes keeps them.
        Table table = table("Z#T", id(), column("C#1", Types.VARCHAR, null, false, false), column("\"COLLECTION_ID\"", Types.CLOB, null, false, false),
                column("c_ref", Types.BLOB, null, false, false), column("c_day", Types.DATE, null, false, false));
        // The expression and the quoted column are copied into the index; with reversed positions
        // "COLLECTION_ID" (1) is written before upper("C#1") (2).
        table.addIndex(index(new NonUniqueIndex(), "Z#IX_T", "upper(\"C#1\")", "\"COLLECTION_ID\""));
        ForeignKey foreignKey = new ForeignKey();
        foreignKey.setName("Z#FK_T_REF#C_REF");
        foreignKey.setForeignTableName("Z#U");
        Reference reference = new Reference();
        reference.setLocalColumn(table.findColumn("C_REF"));
        reference.setForeignColumnName("id");
        foreignKey.addReference(reference);
        table.addForeignKey(foreignKey);

        // Names containing # are quoted and plain lower-case ones are not; the foreign key comes
        // after the table and index, although Z#U is in neither model.
        assertEquals("CREATE TABLE \"Z#T\" (\n    id NUMERIC(38) NOT NULL,\n    \"C#1\" VARCHAR,\n    \"COLLECTION_ID\" TEXT,\n"
                + "    c_ref BYTEA,\n    c_day DATE,\n    PRIMARY KEY (id)\n);\n"
                + "CREATE INDEX \"Z#IX_T\" ON \"Z#T\" (\"COLLECTION_ID\", upper(\"C#1\"));\n"
                + "ALTER TABLE \"Z#T\" ADD CONSTRAINT \"Z#FK_T_REF#C_REF\" FOREIGN KEY (c_ref) REFERENCES \"Z#U\" (id);\n",
                deploySql(model(), model(table)));
    }
}
