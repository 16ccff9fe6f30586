/*
 * Parses the command line with JCommander and runs the one command it names. The deploy, clean and
 * init commands are started through Command.run, while any help name prints usage through
 * HelpCommand. Commands must be registered before parse, because parse matches the first argument
 * to a registered name and fills that object's option fields.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Главный класс runner'а
 */
public class Application {

    //Логгер
    private static Logger logger = Logger.getLogger(Application.class);

    public static void main(String args[]) {

        BasicConfigurator.configure();
        JCommander jc = new JCommander();
        jc.setProgramName("java -jar <jarfile>");

        jc.addCommand(CommandList.DB_DEPLOY_ARCHIVE, new DeployerCommand());
        jc.addCommand(CommandList.DB_CLEAN_ARCHIVE, new CleanCommand());
        jc.addCommand(CommandList.INIT_SCHEMA, new InitSchemaCommand());
        // Help is registered under its first name, with the other two as aliases, so the check
        // below uses HELP.contains to cover all three names.
        jc.addCommand(CommandList.HELP.get(0), new HelpCommand(), CommandList.HELP.get(1), CommandList.HELP.get(2));

        try {
            jc.parse(args);
        } catch (ParameterException e) {
            logger.error("Parameters error: " + e.getLocalizedMessage());
            // Missing options, unknown flags and a failed -file check are logged, then end the run
            // with an unchecked exception.
            throw new RuntimeException("Parameters error: " + e.getLocalizedMessage());
        }

        // When no command is given, the help names are logged and the process exits with status 0,
        // so nothing below runs.
        if (jc.getParsedCommand() == null){
            logger.error("Parameters error: " + CommandList.HELP);
            System.exit(0);
        }

        // Takes the single object registered for the parsed command, which parse has already
        // filled with its options.
        Object o = jc.getCommands().get(jc.getParsedCommand()).getObjects().get(0);
        if (CommandList.HELP.contains(jc.getParsedCommand())){
            ((HelpCommand) o).printHelp(jc);
        } else {
            ((Command) o).run();
        }
    }
}
