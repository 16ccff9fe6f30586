/*
 * Holds the command names the runner registers with JCommander. HELP contains one main name and
 * two aliases, in that order, and Application reads them by index.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import java.util.Arrays;
import java.util.List;

/**
 * Константы названий команды
 */
public class CommandList {
    public static final String DB_DEPLOY_ARCHIVE = "-deploy";
    public static final String DB_CLEAN_ARCHIVE = "-clean";
    public static final String INIT_SCHEMA = "-init";
    public static final List<String> HELP = Arrays.asList("-help", "-h", "-?");
}
