/*
 * Prints usage text through JCommander: the delegated help parameters supply command names, and
 * printHelp builds one text for all commands or for each named one, then logs it at info level.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import org.apache.log4j.Logger;

/**
 * Команда вывода справки: без параметров - по всем командам, иначе - по названным
 */
@Parameters(commandDescription = "Справка по командам")
public class HelpCommand {
    //Логгер
    private static Logger logger = Logger.getLogger(HelpCommand.class);

    @ParametersDelegate
    private ParameterList.HelpParameters helpParams = new ParameterList.HelpParameters();

    public void printHelp(JCommander jc) {
        StringBuilder sb = new StringBuilder();
        // No names means the usage of the whole program.
        if (helpParams.name.isEmpty()) {
            jc.getUsageFormatter().usage(sb);
        }
        for (String name : helpParams.name) {
            if (jc.getCommands().containsKey(name)) {
                jc.getUsageFormatter().usage(name, sb);
            } else {
                // An unknown name is reported inside the same text instead of failing, so the
                // names after it are still described.
                sb.append("Неизвестная команда: ").append(name).append(System.lineSeparator());
            }
        }
        logger.info(System.lineSeparator() + sb);
    }
}
