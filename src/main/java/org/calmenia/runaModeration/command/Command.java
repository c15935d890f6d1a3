/*
 * Contract for plugin commands: names for lookup, execute per invocation.
 */
package org.calmenia.runaModeration.command;

import org.bukkit.command.CommandSender;

public interface Command {
    String[] names();
    void execute(CommandSender sender, String label, String[] args);
}
