package org.calmenia.runaModeration.command;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each command under every name it lists in names().
 */
public class CommandManager {

    private final Map<String, Command> commands = new HashMap<>();

    public void register(Command command) {
        for (String name : command.names()) {
            commands.put(name, command);
        }
    }

    /**
     * Returns null when nothing is registered under the name.
     */
    public Command get(String name) {
        return commands.get(name);
    }
}
