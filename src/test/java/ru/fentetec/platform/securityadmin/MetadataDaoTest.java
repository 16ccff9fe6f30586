/*
 * Each test gets its own schema, built by the init command list and seeded with a few rows, and
 * the DAO receives a connection to it before any lookup. One test checks that found rows map field
 * by field and that absent keys give null. The other checks that duplicate matches and SQL
 * failures surface as SecadminException.
 */
package ru.fentetec.platform.securityadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.fentetec.platform.TestDatabase;
import ru.fentetec.platform.dbi.deployer.runner.CommandList;

/**
 * MetadataDao's lookups against the metadata tables that -init creates.
 */
class MetadataDaoTest {

    /**
     * JUnit 5 creates a new instance for each test method by default, so every test draws a fresh
     * schema name.
     */
    private final String schema = TestDatabase.newSchema();

    private Connection connection;

    private final MetadataDao dao = new MetadataDao();

    @BeforeEach
    void fill() throws Exception {
        TestDatabase.run(CommandList.INIT_SCHEMA, schema);
        // C2 and C3 share the shortname TWICE, so a criteria lookup by that name matches two rows.
        TestDatabase.execute(schema, "insert into Classes values ('ACC', 'Счета');"
                + " insert into Methods values ('M1', 'ACC', 'OPEN', 'Открыть', 'E');"
                + " insert into Criteria values ('C1', 'ACC', 'ACC_ALL', 'Все счета', 'V'), ('C2', 'ACC', 'TWICE', 'a', 'V'), ('C3', 'ACC', 'TWICE', 'b', 'V');"
                + " insert into Transitions values ('T1', 'ACC', 'CLOSE', 'Закрытие')");
        connection = TestDatabase.connect(schema);
        dao.setConnection(connection);
    }

    @AfterEach
    void drop() throws Exception {
        // Closed before the schema is dropped, so the drop does not run while this connection is
        // still open.
        connection.close();
        TestDatabase.dropSchema(schema);
    }

    /**
     * Joins the five getters into one list string, so a single assertEquals covers every field and
     * unset ones show as "null".
     */
    private static String fields(IMetaObject o) {
        return Arrays.asList(o.getId(), o.getClassId(), o.getShortname(), o.getFullname(), o.getType()).toString();
    }

    @Test
    void foundRowsAreMappedAndMissingOnesAreNull() throws Exception {
        // A class lookup fills only shortname and fullname; id, class id and type stay null.
        assertEquals("[null, null, ACC, Счета, null]", fields(dao.getClass("ACC")));
        assertEquals("[M1, ACC, OPEN, Открыть, E]", fields(dao.getMethod("ACC", "OPEN")));
        assertEquals("[C1, ACC, ACC_ALL, Все счета, V]", fields(dao.getCriteria("ACC_ALL")));
        assertEquals("[T1, ACC, CLOSE, Закрытие, null]", fields(dao.getTransition("ACC", "CLOSE")));
        assertNull(dao.getClass("NOPE"));
        assertNull(dao.getMethod("ACC", "NOPE"));
        assertNull(dao.getCriteria("NOPE"));
        assertNull(dao.getTransition("NOPE", "CLOSE"));
        // An unknown setting yields an empty string, not null.
        assertEquals("", dao.getSetting("any"));
    }

    @Test
    void moreThanOneRowAndSqlErrorsAreSecadminExceptions() throws Exception {
        SecadminException twice = assertThrows(SecadminException.class, () -> dao.getCriteria("TWICE"));
        // The two TWICE rows make the single-row lookup fail with TOO_MANY_ROWS.
        assertTrue(twice.equalsTo(SqlCursor.TOO_MANY_ROWS));

        TestDatabase.execute(schema, "drop table Methods");
        SecadminException missingTable = assertThrows(SecadminException.class, () -> dao.getMethod("ACC", "OPEN"));
        // The message is also passed as the failure text, so a mismatch shows what the error
        // actually said.
        assertTrue(missingTable.getMessage().contains("methods"), missingTable.getMessage());
    }
}
