/*
 * Lets a player list their own warnings under mywarns or either Russian alias. It reads the
 * warning list, the total count and the unread count from WarnManager for the sender's UUID, then
 * sends a header, the numbered entries or a no-warnings line between separators, and a hint when
 * unread warnings exist.
 */
package org.calmenia.runaModeration.command.commands;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.calmenia.runaModeration.command.Command;
import org.calmenia.runaModeration.moderation.WarnManager;
import org.calmenia.runaModeration.util.MessageUtil;

public class MyWarnsCommand implements Command {

    private final WarnManager warnManager;

    public MyWarnsCommand(WarnManager warnManager) {
        this.warnManager = warnManager;
    }

    @Override
    public String[] names() {
        return new String[]{"mywarns", "преды", "предупреждения"};
    }

    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        // Non-players such as the console get a fixed message, since the lookup needs a player's
        // UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cЭта команда только для игроков!");
            return;
        }

        // The list and the two counts come from three separate WarnManager calls, so the header
        // count is not taken from the list size.
        List<String> warnings = warnManager.getWarnings(player.getUniqueId());
        int warningCount = warnManager.getWarningCount(player.getUniqueId());
        int unreadCount = warnManager.getUnreadCount(player.getUniqueId());

        sender.sendMessage(MessageUtil.get("mywarns.header")
                .replace("%player%", player.getName())
                .replace("%count%", String.valueOf(warningCount))
                .replace("%unread%", String.valueOf(unreadCount)));
        sender.sendMessage(MessageUtil.get("warnings.separator"));

        if (warnings.isEmpty()) {
            sender.sendMessage(MessageUtil.get("mywarns.no-warnings"));
        } else {
            // Entries are numbered from 1 in the order getWarnings returns them.
            for (int i = 0; i < warnings.size(); i++) {
                String warning = warnings.get(i);
                sender.sendMessage(MessageUtil.get("mywarns.entry")
                        .replace("%number%", String.valueOf(i + 1))
                        .replace("%entry%", warning));
            }
        }

        sender.sendMessage(MessageUtil.get("warnings.separator"));

        // Подсказка о непрочитанных
        if (unreadCount > 0) {
            sender.sendMessage(MessageUtil.get("mywarns.unread-hint"));
        }
    }
}
