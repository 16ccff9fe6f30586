/*
 * Runs Application.main in the same JVM and reads what it logs through TestDatabase.capture,
 * checking the help text, parameter errors and the extra log file that -log adds. A bad parameter
 * shows up twice: as a thrown RuntimeException and as a logged ERROR line, and both are asserted.
 * One test starts a child JVM instead, because only a separate process reports an exit status.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.fentetec.platform.TestDatabase;

/**
 * The command line as Application parses it: help, parameter errors and -log.
 */
class ApplicationTest {

    @Test
    void helpPrintsEveryCommandOrTheNamedOnes() {
        String all = TestDatabase.capture(() -> Application.main(new String[] { "-help" }));
        // Full help has to list every command and also the option descriptions, which are in
        // Russian, so both kinds of text are checked.
        for (String text : new String[] { "-deploy", "-clean", "-init", "Путь до файла с архивом", "Пользователь, под которым выполняется clean" }) {
            assertTrue(all.contains(text), text);
        }

        // When command names follow -?, usage is printed only for those names; an unknown name is
        // reported in the output instead of ending the run.
        String named = TestDatabase.capture(() -> Application.main(new String[] { "-?", "-deploy", "-nope" }));
        assertTrue(named.contains("Usage: -deploy [options]"));
        assertFalse(named.contains("-init"));
        assertTrue(named.contains("Неизвестная команда: -nope"));
    }

    @Test
    void badParametersAreLoggedAndEndTheRun() {
        String[][] cases = {
                { "-init", "-url", "localhost:5432/test", "-s", "x", "-p", "any" },
                { "-deploy", "-url", "u", "-s", "x", "-u", "y", "-p", "any", "-f", "/no/such/archive.jar" } };
        String[] expected = { "The following option is required: [-user | -u]", "Файл /no/such/archive.jar не существует." };
        for (int i = 0; i < cases.length; i++) {
            String[] args = cases[i];
            // A one-element array holds the message because a lambda can only capture effectively
            // final locals.
            String[] message = new String[1];
            String log = TestDatabase.capture(() -> message[0] = assertThrows(RuntimeException.class, () -> Application.main(args)).getMessage());
            assertEquals("Parameters error: " + expected[i], message[0]);
            assertTrue(log.contains("ERROR Parameters error: " + expected[i]));
        }
    }

    @Test
    void noCommandLogsTheHelpNamesAndExitsWithZero() throws Exception {
        // Uses the test's own java binary and classpath, so the child runs the same Application
        // class with no arguments.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), Application.class.getName()).redirectErrorStream(true).start();
        // Stderr is merged into stdout, and all output is read before waitFor, so the child cannot
        // block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor());
        assertTrue(output.contains("Parameters error: [-help, -h, -?]"), output);
    }

    @Test
    void logOptionWritesTheLinesToTheFileToo(@TempDir Path dir) throws Exception {
        File logFile = dir.resolve("init.log").toFile();
        // The upper-cased schema name makes init fail, and that failure is the line checked in
        // both outputs.
        String schema = TestDatabase.newSchema().toUpperCase();
        String console = TestDatabase.capture(() -> assertThrows(RuntimeException.class,
                () -> TestDatabase.run(CommandList.INIT_SCHEMA, schema, "-log", logFile.getPath())));

        String written = Files.readString(logFile.toPath());
        assertTrue(console.contains("Initialization failed: Имя схемы " + schema));
        // Lines in the file use a different layout from the console: "ERROR- " instead of "ERROR
        // ".
        assertTrue(written.contains("ERROR- Initialization failed: Имя схемы " + schema), written);
    }
}
