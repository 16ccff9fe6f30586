/*
 * Defines the option sets that JCommander binds to each command's fields. Connection options are
 * shared through inheritance, and the archive-file option adds an existence check. Each command
 * class adds its own -user, so the same flag shows a help description specific to that command.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Параметры команд
 */
public class ParameterList {
    /**
     * The url, schema and password options are required, and parse fails if any of them is
     * missing; -log is optional.
     */
    public static class ConnectParameters {
        @Parameter(names = "-url", description = "Строка соединения со схемой", required = true)
        public String url;

        @Parameter(names = { "-schema", "-s" }, description = "Имя схемы владельца", required = true)
        public String schema;

        /**
         * With password = true, JCommander can read the value from the console when the flag is
         * given without a value.
         */
        @Parameter(names = { "-pwd", "-p" }, description = "Пароль пользователя", required = true, password = true)
        public String pwd;

        @Parameter(names = { "-log" }, description = "Файл логирования", required = false)
        public String fileLog;
    }

    public static class FileParameters extends ConnectParameters implements IParameterValidator {

        /**
         * validateWith names this same class, so JCommander creates an instance of it to check the
         * value.
         */
        @Parameter(names = { "-file", "-f" }, description = "Путь до файла с архивом", required = true, validateWith = FileParameters.class)
        public String pathJarFile;

        @Override
        public void validate(String name, String value) throws ParameterException {
            // The check matches on the option name so that only the file options are tested; a
            // path that does not exist, such as -f missing.jar, makes parsing fail with a
            // ParameterException.
            if (name.equals("-file") || name.equals("-f")) {
                File jarFile = new File(value);
                if (!jarFile.exists()) {
                    throw new ParameterException("Файл " + value + " не существует.");
                }
            }
        }
    }

    public static class DeployParameters extends FileParameters {
        @Parameter(names = { "-user", "-u" }, description = "Пользователь, под которым выполняется deploy", required = true)
        public String user;
    }

    public static class CleanParameters extends FileParameters {
        @Parameter(names = { "-user", "-u" }, description = "Пользователь, под которым выполняется clean", required = true)
        public String user;
    }

    public static class InitParameters extends ConnectParameters {
        @Parameter(names = { "-user", "-u" }, description = "Пользователь, под которым выполняется инициализация схемы", required = true)
        public String user;
    }

    /**
     * Words that follow the help command are collected, in order, into name; if there are none,
     * the list stays empty.
     */
    public static class HelpParameters {
        @Parameter(description = " [<название команды> [<..>]]", required = false)
        public List<String> name = new ArrayList<>();
    }
}
