/*
 * Runs -init twice against a fresh schema, then checks the four service tables, the aud, rtl and
 * uadm schemas, the session functions, the audit sequence and the audit view. A second test points
 * init at a port where nothing listens and expects a logged connection error.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.fentetec.platform.TestDatabase;

class InitSchemaCommandTest {

    private final String schema = TestDatabase.newSchema();

    @AfterEach
    void dropSchema() throws Exception {
        TestDatabase.dropSchema(schema);
    }

    @Test
    void initCreatesTheSchemaObjectsAndRunsAgain() throws Exception {
        assertTrue(TestDatabase.run(CommandList.INIT_SCHEMA, schema).contains("INFO Initialization success."));
        // The second run must succeed too, so init can be repeated on a schema that is already set
        // up.
        assertTrue(TestDatabase.run(CommandList.INIT_SCHEMA, schema).contains("INFO Initialization success."));

        assertEquals(List.of("classes", "criteria", "methods", "transitions"), TestDatabase.query(schema,
                "select table_name from information_schema.tables where table_schema = current_schema() order by 1"));
        assertEquals(List.of("aud", "rtl", "uadm"), TestDatabase.query(schema,
                "select nspname from pg_namespace where nspname in ('aud', 'rtl', 'uadm') order by 1"));
        // get_ses_id must return the backend process id, and get_usr the session user.
        assertEquals(List.of("t|t|t"), TestDatabase.query(schema,
                "select get_ses_id() = pg_backend_pid(), get_usr() = session_user, nextval('aud.vals_id') > 0"));
        // "where false" returns no rows; the query only shows that aud.v_valsh exists and can be
        // queried.
        assertEquals(List.of("0"), TestDatabase.query(schema, "select count(*) from aud.v_valsh where false"));
    }

    @Test
    void unreachableServerFails() {
        String log = TestDatabase.capture(() -> assertThrows(RuntimeException.class,
                () -> Application.main(new String[] { "-init", "-url", "localhost:1/test", "-s", schema, "-u", "postgres", "-p", "x" })));
        assertTrue(log.contains("ERROR Initialization failed: Connection to localhost:1 refused"), log);
    }
}
