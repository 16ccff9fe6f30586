/*
 * Feeds hbm mappings and index or check XML straight into DbiDeployerArchive and inspects the
 * model that prepareModelFromProject returns. It also inspects the logging, archive and C2O maps
 * the deployer fills as it reads, and the DDL that GenerateLoggingTriggers and ViewC2OUtils write
 * from them. Mappings must be read before prepareModelFromProject is called, and one deployer
 * instance collects everything a test has read.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;
import org.junit.jupiter.api.Test;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ColumnElement;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.triggers.logging.GenerateLoggingTriggers;
import ru.fentetec.platform.dbi.deployment.without.ide.view.c2o.ViewC2OUtils;

/**
 * The desired model, logging, archive and C2O data the deployer builds from mappings, and the
 * scripts it writes from them.
 */
class DeployerRulesTest {

    /**
     * JUnit creates a new test instance for each test method, so the state gathered by the
     * deployer never carries over between tests.
     */
    private final DbiDeployerArchive deployer = new DbiDeployerArchive();

    private Database model(Database current, String... classes) {
        for (String cls : classes) {
            String xml = "<hibernate-mapping>" + cls + "</hibernate-mapping>";
            // The file name is taken from the first ".orm.<Name>\"" in the class XML. For example,
            // cls("ACC", ...) gives "Acc.hbm.xml", even when a later many-to-one names orm.Other.
            String file = cls.replaceFirst("(?s).*?\\.orm\\.(\\w+)\".*", "$1") + ".hbm.xml";
            deployer.readHbmMapping(file, stream(xml));
        }
        // The current database is passed in so that references and existing tables can be resolved
        // against it.
        return deployer.prepareModelFromProject(current);
    }

    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String cls(String id, String body) {
        // "ACC" becomes "Acc", the class name the mapping expects.
        String name = id.charAt(0) + id.substring(1).toLowerCase();
        return "<class name=\"ru.fentetec.platform.business.orm." + name + "\" table=\"&quot;Z#" + id + "&quot;\">"
                + "<meta attribute=\"class-id\">" + id + "</meta>" + body + "</class>";
    }

    private static String property(String column, String type, String... metas) {
        StringBuilder xml = new StringBuilder("<property name=\"" + column.toLowerCase() + "\" column=\"" + column + "\" type=\"" + type + "\">");
        // metas holds attribute and value pairs; an odd count makes metas[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < metas.length; i += 2) {
            xml.append("<meta attribute=\"").append(metas[i]).append("\">").append(metas[i + 1]).append("</meta>");
        }
        return xml.append("</property>").toString();
    }

    private static String columns(Table table) {
        // The size in brackets is left out when a column has none.
        return Stream.of(table.getColumns()).map(c -> c.getName() + " " + c.getType() + (c.getSize() == null ? "" : "(" + c.getSize() + ")"))
                .collect(Collectors.joining(", "));
    }

    @Test
    void mappingGivesColumnsReferencesLoggingAndArchiveBits() {
        // The current database already has Z#OTHER, so the reference from ACC can be checked
        // against an existing table.
        Table other = new Table();
        other.setName("Z#OTHER");
        Column otherId = new Column();
        otherId.setName("id");
        otherId.setTypeCode(Types.VARCHAR);
        other.addColumn(otherId);
        Database current = new Database("current");
        current.addTable(other);

        Database desired = model(current,
                cls("ACC", "<meta attribute=\"clsprmkey\">CODE</meta><id name=\"id\" column=\"ID\"/>"
                        + property("C_NAME", "java.lang.String", "logging", "4d7", "base-class-id", "STRING")
                        + property("C_NOTE", "java.lang.String", "logging", "4d6")
                        + property("C_OLD", "java.lang.Long", "logging", "10")
                        + "<many-to-one name=\"o\" column=\"C_OTHER\" class=\"ru.fentetec.platform.business.orm.Other\"/>"
                        + "<many-to-one name=\"f\" column=\"C_FREE\" class=\"ru.fentetec.platform.business.orm.Other\"><meta attribute=\"unconstrained\">true</meta></many-to-one>"
                        + "<many-to-one name=\"m\" column=\"C_META\" class=\"ru.fentetec.platform.business.orm.Metaclass\"/>"
                        + "<many-to-one name=\"u\" column=\"C_UNKNOWN\" class=\"ru.fentetec.platform.business.orm.Unknown\"/>"),
                cls("OTHER", "<id name=\"id\" column=\"ID\"/>"));
        Table acc = desired.findTable("Z#ACC");

        // C_UNKNOWN, whose target class is not mapped, gets no column at all. C_FREE and C_META
        // keep their columns.
        assertEquals("ID VARCHAR(128), C_NAME VARCHAR(128), C_NOTE VARCHAR(128), C_OLD BIGINT, C_OTHER VARCHAR(128), C_FREE VARCHAR(128), C_META VARCHAR(128)",
                columns(acc));
        // Only C_OTHER gets an index and a foreign key: the unconstrained C_FREE and the Metaclass
        // reference C_META get neither.
        assertEquals("Z#IX_Z#ACC_REF#C_OTHER", Stream.of(acc.getIndices()).map(i -> i.getName()).collect(Collectors.joining()));
        assertEquals("Z#FK_Z#ACC_REF#C_OTHER>Z#OTHER", Stream.of(acc.getForeignKeys()).map(f -> f.getName() + ">" + f.getForeignTableName())
                .collect(Collectors.joining()));
        // Only C_NAME is taken as a logged column; C_NOTE and C_OLD, with other logging values,
        // are not.
        assertEquals(List.of("C_NAME"), deployer.dataLoggingColumn.get("ACC").stream().map(ColumnElement::getColumn).collect(Collectors.toList()));
        assertEquals(List.of("OTHER"), deployer.dataNotLoggingClass);
        // ACC is flagged for the archive and OTHER is not.
        assertEquals(Map.of("ACC", true, "OTHER", false), deployer.dataArchiveColumn);
    }

    @Test
    void collectionsOfOneTargetMakeOneC2OViewJoiningASubclassToItsRoot() {
        // replace strips &quot; from the whole ROOT string, so Z#ROOT and Z#SUB are unquoted in
        // the mapping, yet the view below still quotes them.
        model(new Database("current"),
                cls("ROOT", "<id name=\"id\" column=\"ID\"/><property name=\"classId\" column=\"CLASS_ID\" type=\"java.lang.String\"/>"
                        + "<joined-subclass name=\"ru.fentetec.platform.business.orm.Sub\" table=\"&quot;Z#SUB&quot;\">"
                        + "<meta attribute=\"class-id\">SUB</meta><key column=\"ID\"/>" + property("C_LINES", "java.math.BigDecimal", "seq_target", "LINE")
                        + "</joined-subclass>").replace("&quot;", ""),
                cls("DOC", "<id name=\"id\" column=\"ID\"/>" + property("C_LINES", "java.math.BigDecimal", "seq_target", "LINE", "unconstrained", "true")));

        // Both collections target LINE, so one view unions them. The DOC branch uses a constant
        // class id, while the SUB branch joins Z#ROOT on ID to take CLASS_ID from the root row.
        // Line separators are normalised before the comparison.
        assertEquals("CREATE OR REPLACE VIEW VW_C2O_LINE\n (ID,CLASS_ID,OBJECT_ID,TARGET_ID,QUAL,LOGGING) as \n"
                + "SELECT C_LINES, 'DOC', to_char(ID,'FM9999999999999999999'), 'LINE', 'LINES', '0' from \"Z#DOC\"\nUNION ALL \n"
                + "SELECT a.C_LINES, b.CLASS_ID, to_char(a.ID,'FM9999999999999999999'), 'LINE', 'LINES', '0' from \"Z#ROOT\" b, \"Z#SUB\" a where b.ID = a.ID;\n",
                ViewC2OUtils.generateDDLViewC2O("LINE", deployer.dataViewC2O.get("LINE")).replace(System.lineSeparator(), "\n"));
    }

    @Test
    void hashColumnNamesAreQuotedWholeInChecksAndIndexes() throws Exception {
        // The check and index files are read before the mapping. Each hash name must be quoted
        // whole, and C#1 must not be quoted again inside AC#1.
        deployer.readObjectFromFile("n.chk.xml", stream("<constraint class-id=\"NUM\" name=\"CK\" condition=\"AC#1 &gt; C#1 AND N# &gt; 0\"/>"));
        deployer.readObjectFromFile("n.idx.xml", stream("<index class-id=\"NUM\" name=\"IX\" uniqueness=\"UNIQUE\"><column sql-qual=\"N#\" position=\"1\"/></index>"));
        Table num = model(new Database("current"), cls("NUM", "<id name=\"id\" column=\"ID\"/>" + property("C#1", "java.lang.Long")
                + property("AC#1", "java.lang.Long") + property("N#", "java.lang.Long"))).findTable("Z#NUM");

        assertEquals("\"AC#1\" > \"C#1\" AND \"N#\" > 0", num.getCheckConstraints()[0].getCondition());
        assertEquals("\"N#\"", num.getIndices()[0].getColumn(0).getName());
    }

    @Test
    void failuresOfTheUserGroupsReachTheErrors() {
        DBIElementException failure = new DBIElementException("group", "G");
        List<DBIElementException> errors = new ArrayList<>();
        // deployUserGroups is overridden so afterDeployModel can be called with null arguments and
        // still receive a failure to pass on.
        new DbiDeployerArchive() {
            @Override
            protected List<DBIElementException> deployUserGroups() {
                return List.of(failure);
            }
        }.afterDeployModel(null, null, errors);

        // afterDeployModel adds the group failures to the list that the caller passes in.
        assertEquals(List.of(failure), errors);
    }

    @Test
    void triggerSectionsFollowTheLoggingFlags() {
        model(new Database("current"), cls("DOC", "<id name=\"id\" column=\"ID\"/>"
                + property("C_DAY", "java.util.Date", "logging", "4d9", "base-class-id", "DATE", "self-class-id", "TIMESTAMP_6")
                + property("C_SUM", "java.math.BigDecimal", "logging", "4d1", "base-class-id", "NUMBER", "self-class-id", "NUMBER")));
        // With these logging flags the trigger fires only on update or delete and has no INSERT
        // branch.
        String withoutNew = GenerateLoggingTriggers.generateDDLLoggingTrigger("DOC", deployer.dataLoggingColumn.get("DOC"));

        assertFalse(withoutNew.contains("TG_OP='INSERT'"));
        assertTrue(withoutNew.contains("AFTER  update or delete ON \"Z#DOC\""));
        // Because the self class is TIMESTAMP_6, the base id becomes TIMESTAMP and the old value
        // is formatted with microseconds.
        assertTrue(withoutNew.contains("qual:='C_DAY';base_id:='TIMESTAMP'; value:=to_char(old.C_DAY, 'YYYY-MM-DD HH24:MI:SS.US')"), withoutNew);
        assertTrue(withoutNew.contains("if TG_OP='DELETE' or (not ((new.C_DAY is null and old.C_DAY is null"));
        // C_SUM is logged only when its old value is not null and it changed or the row is
        // deleted.
        assertTrue(withoutNew.contains("if not old.C_SUM is null and (TG_OP='DELETE' or COALESCE(new.C_SUM != old.C_SUM,true))"));
        assertTrue(withoutNew.contains("qual:='C_SUM';base_id:='NUMBER'; value:=to_char(old.C_SUM)"));
    }
}
