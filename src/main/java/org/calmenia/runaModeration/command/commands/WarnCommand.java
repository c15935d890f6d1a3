/*
 * Handles warn and warnings, picking one by the typed label. Both resolve the target the same way:
 * an online player first, otherwise an offline player who has joined before; a never-seen name
 * stops the command with its own message. warn stores a warning with a required reason through
 * WarnManager, tells the target if online and confirms to the sender. warnings prints another
 * player's count and numbered entries between separators.
 */
package org.calmenia.runaModeration.command.commands;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.calmenia.runaModeration.command.Command;
import org.calmenia.runaModeration.moderation.WarnManager;
import org.calmenia.runaModeration.util.MessageUtil;

public class WarnCommand implements Command {

    private final WarnManager warnManager;

    public WarnCommand(WarnManager warnManager) {
        this.warnManager = warnManager;
    }

    @Override
    public String[] names() {
        return new String[]{"warn", "warnings"};
    }

    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        // Labels other than warn and warnings match neither branch and do nothing.
        if (label.equalsIgnoreCase("warn")) {
            handleWarn(sender, args);
        } else if (label.equalsIgnoreCase("warnings")) {
            handleWarnings(sender, args);
        }
    }

    private void handleWarn(CommandSender sender, String[] args) {
        if (!sender.hasPermission("runamoderation.warn")) {
            sender.sendMessage(MessageUtil.get("no-permission"));
            return;
        }

        // A reason is required: at least the name plus one word, so /warn Steve alone gets
        // warn.wrong-format.
        if (args.length < 2) {
            sender.sendMessage(MessageUtil.get("warn.wrong-format"));
            return;
        }

        String targetName = args[0];
        UUID uuid = null;
        String finalTargetName = targetName;

        // An online match also gives the player's exact name for storage and messages.
        Player onlineTarget = Bukkit.getPlayer(targetName);

        if (onlineTarget != null) {
            uuid = onlineTarget.getUniqueId();
            finalTargetName = onlineTarget.getName();
        } else {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(targetName);

            // Unlike ban, a name that has never joined gets no computed UUID; the warning is
            // refused with warn.offline-not-allowed.
            if (!offlinePlayer.hasPlayedBefore()) {
                sender.sendMessage(MessageUtil.get("warn.offline-not-allowed")
                        .replace("%player%", targetName));
                return;
            }

            uuid = offlinePlayer.getUniqueId();
            if (offlinePlayer.getName() != null) {
                finalTargetName = offlinePlayer.getName();
            }
        }

        if (uuid == null) {
            sender.sendMessage(MessageUtil.get("player-not-found"));
            return;
        }

        // Every argument after the name is joined with single spaces; args.length is at least 2
        // here, so the reason has at least one word.
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        // The warning is stored before anyone is notified, with the sender's name as moderator.
        warnManager.addWarning(uuid, finalTargetName, reason, sender.getName());

        // Only an online target gets the warn.received message immediately.
        if (onlineTarget != null) {
            onlineTarget.sendMessage(MessageUtil.get("warn.received")
                    .replace("%reason%", reason)
                    .replace("%moderator%", sender.getName()));
        }

        sender.sendMessage(MessageUtil.get("warn.success")
                .replace("%player%", finalTargetName)
                .replace("%reason%", reason));
    }

    /**
     * Listing another player's warnings needs runamoderation.warnings, a separate permission from
     * issuing them.
     */
    private void handleWarnings(CommandSender sender, String[] args) {
        if (!sender.hasPermission("runamoderation.warnings")) {
            sender.sendMessage(MessageUtil.get("no-permission"));
            return;
        }

        if (args.length < 1) {
            sender.sendMessage(MessageUtil.get("warnings.wrong-format"));
            return;
        }

        String targetName = args[0];
        UUID uuid = null;
        String finalTargetName = targetName;

        // Пытаемся найти игрока онлайн
        Player onlineTarget = Bukkit.getPlayer(targetName);

        if (onlineTarget != null) {
            uuid = onlineTarget.getUniqueId();
            finalTargetName = onlineTarget.getName();
        } else {
            // Пытаемся найти по имени через OfflinePlayer
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(targetName);

            // A never-joined name gets warnings.offline-no-warns, and no lookup is made.
            if (!offlinePlayer.hasPlayedBefore()) {
                sender.sendMessage(MessageUtil.get("warnings.offline-no-warns")
                        .replace("%player%", targetName));
                return;
            }

            uuid = offlinePlayer.getUniqueId();
            if (offlinePlayer.getName() != null) {
                finalTargetName = offlinePlayer.getName();
            }
        }

        if (uuid == null) {
            sender.sendMessage(MessageUtil.get("player-not-found"));
            return;
        }

        // The list and the header count come from separate WarnManager calls.
        List<String> warnings = warnManager.getWarnings(uuid);
        int warningCount = warnManager.getWarningCount(uuid);

        sender.sendMessage(MessageUtil.get("warnings.header")
                .replace("%player%", finalTargetName)
                .replace("%count%", String.valueOf(warningCount)));
        sender.sendMessage(MessageUtil.get("warnings.separator"));

        if (warnings.isEmpty()) {
            sender.sendMessage(MessageUtil.get("warnings.no-warnings"));
        } else {
            // Entries are numbered from 1 in the order getWarnings returns them, using the
            // warnings.entry template.
            for (int i = 0; i < warnings.size(); i++) {
                String warning = warnings.get(i);
                sender.sendMessage(MessageUtil.get("warnings.entry")
                        .replace("%number%", String.valueOf(i + 1))
                        .replace("%entry%", warning));
            }
        }

        sender.sendMessage(MessageUtil.get("warnings.separator"));
    }

}
