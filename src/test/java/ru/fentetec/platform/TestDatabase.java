/*
 * Test helpers around one PostgreSQL server: each test makes a random schema name, connects with
 * that schema as the default, runs SQL or the command-line program against it, captures what log4j
 * prints, and builds jar archives from a copied sample folder. Every SQL helper opens and closes
 * its own connection.
 */
package ru.fentetec.platform;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

import ru.fentetec.platform.dbi.deployer.runner.Application;

/**
 * The server of the tests (system properties db.url as HOST:PORT/DB, db.user, db.password;
 * default localhost:5432/test as postgres), their own schemas, archives and log capture.
 */
public final class TestDatabase {

    public static final String URL = System.getProperty("db.url", "localhost:5432/test");
    public static final String USER = System.getProperty("db.user", "postgres");
    public static final String PASSWORD = System.getProperty("db.password", "");

    private TestDatabase() {
    }

    /** A new lower-case schema name; nothing is created. */
    public static String newSchema() {
        // UUID text is lower-case hex, so the result looks like t_3f2a9c0b1d4e, 14 characters, and
        // matches unquoted SQL, which PostgreSQL folds to lower case.
        return "t_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    public static Connection connect(String schema) throws SQLException {
        // The currentSchema parameter of the PostgreSQL driver makes unqualified names resolve in
        // that schema.
        return DriverManager.getConnection("jdbc:postgresql://" + URL + "?currentSchema=" + schema, USER, PASSWORD);
    }

    public static void dropSchema(String schema) throws SQLException {
        try (Connection connection = connect(schema); Statement st = connection.createStatement()) {
            // The name is inserted unquoted; IF EXISTS makes a missing schema a no-op, and CASCADE
            // drops everything inside it.
            st.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
        }
    }

    /** Runs statements in one session. */
    public static void execute(String schema, String sql) throws SQLException {
        try (Connection connection = connect(schema); Statement st = connection.createStatement()) {
            st.execute(sql);
        }
    }

    /** The rows of a query, columns joined with '|'. */
    public static List<String> query(String schema, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = connect(schema); Statement st = connection.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                // String.valueOf turns a SQL NULL in the first column into "null", as append does
                // for the later columns, so a row (1, NULL) gives "1|null".
                StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append('|').append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Runs the program with the connection options of the test server added to a command. */
    public static String run(String command, String schema, String... options) {
        // Connection options come first and the caller's options after them: run(c, s, o) passes c
        // -url URL -s s -u USER -p with the password or any, then o.
        List<String> args = new ArrayList<>(List.of(command, "-url", URL, "-s", schema, "-u", USER, "-p", PASSWORD.isEmpty() ? "any" : PASSWORD));
        args.addAll(List.of(options));
        return capture(() -> Application.main(args.toArray(new String[0])));
    }

    /** What the loggers write while the action runs. */
    public static String capture(Runnable action) {
        StringWriter out = new StringWriter();
        // Each logged event becomes one line of level and message, such as "INFO text".
        WriterAppender appender = new WriterAppender(new PatternLayout("%p %m%n"), out);
        LogManager.getRootLogger().addAppender(appender);
        try {
            action.run();
        } finally {
            LogManager.getRootLogger().removeAppender(appender);
        }
        return out.toString();
    }

    /** A copy of the sample archive's folder, to change before packing. */
    public static Path copySample(Path target) throws IOException {
        Path source = Path.of("example/archive");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Resolving the relative path as a string lets the target lie on a different file
                // system provider than the source; the source folder itself maps to target.
                Path copy = target.resolve(source.relativize(file).toString());
                // Files.walk yields a directory before its contents, so each folder exists before
                // its files are copied.
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    // Throws if the copy already exists, so the target must not already hold these
                    // files.
                    Files.copy(file, copy);
                }
            }
        }
        return target;
    }

    /** Packs a folder into a jar, as jar cf does. */
    public static String pack(Path folder) throws IOException {
        // The jar is placed beside the folder: /tmp/a/archive gives /tmp/a/archive.jar.
        Path jar = folder.resolveSibling(folder.getFileName() + ".jar");
        try (OutputStream file = Files.newOutputStream(jar); JarOutputStream out = new JarOutputStream(file);
                Stream<Path> files = Files.walk(folder)) {
            // Only regular files become entries; folders are implied by the entry paths.
            for (Path path : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the folder and use forward slashes, so Windows
                // separators are replaced.
                out.putNextEntry(new JarEntry(folder.relativize(path).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(path));
                out.closeEntry();
            }
        }
        return jar.toString();
    }
}
