/*
 * Handles both ban and unban, picking one by the label the sender typed. A ban resolves the target
 * to a UUID: from the online player, from a player who has joined before, or from a UUID computed
 * from the name for a name never seen. It then reads an optional duration and a reason, stores the
 * ban through BanManager, kicks the target if online and confirms to the sender. Unban passes the
 * typed name straight to BanManager.
 */
package org.calmenia.runaModeration.command.commands;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.calmenia.runaModeration.command.Command;
import org.calmenia.runaModeration.moderation.BanManager;
import org.calmenia.runaModeration.util.MessageUtil;
import org.calmenia.runaModeration.util.TimeParser;

public class BanCommand implements Command {

    private final BanManager banManager;

    public BanCommand(BanManager banManager) {
        this.banManager = banManager;
    }

    @Override
    public String[] names() {
        return new String[]{"ban", "unban"};
    }

    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        // Labels other than ban and unban fall through both branches and do nothing.
        if (label.equalsIgnoreCase("ban")) {
            handleBan(sender, args);
        } else if (label.equalsIgnoreCase("unban")) {
            handleUnban(sender, args);
        }
    }

    private void handleBan(CommandSender sender, String[] args) {
        if (!sender.hasPermission("runamoderation.ban")) {
            sender.sendMessage(MessageUtil.get("no-permission"));
            return;
        }

        if (args.length < 1) {
            sender.sendMessage(MessageUtil.get("ban.wrong-format"));
            return;
        }

        // When the player is online, their exact name replaces what was typed.
        Player target = Bukkit.getPlayer(args[0]);
        String targetName = target != null ? target.getName() : args[0];

        UUID uuid;
        if (target != null) {
            uuid = target.getUniqueId();
        } else {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(targetName);

            // A name the server has never seen gets a UUID derived from the name by
            // generateOfflineUUID.
            if (!offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline()) {
                uuid = generateOfflineUUID(targetName);
                sender.sendMessage("§eИгрок §6" + targetName + "§e никогда не заходил на сервер.");
                sender.sendMessage("§eБан будет работать по имени.");
            } else {
                uuid = offlinePlayer.getUniqueId();
                // Uses the name the server recorded when it has one, falling back to the typed
                // name.
                targetName = offlinePlayer.getName() != null ? offlinePlayer.getName() : targetName;
            }
        }

        // -1 marks a permanent ban and is shown as "навсегда" in the messages below.
        long banTime = -1;
        int reasonStartIndex = 1;

        if (args.length > 1) {
            // The second argument is tried as a duration; if TimeParser.parse throws
            // IllegalArgumentException it becomes the first word of the reason. For /ban Steve X a
            // b, the reason is "a b" when X parses and "X a b" when it does not.
            try {
                banTime = TimeParser.parse(args[1]);
                reasonStartIndex = 2;
            } catch (IllegalArgumentException e) {
                banTime = -1;
                reasonStartIndex = 1;
            }
        }

        // Remaining arguments are joined with single spaces; with none left, the reason is "Без
        // причины".
        String reason = args.length > reasonStartIndex
                ? String.join(" ", Arrays.copyOfRange(args, reasonStartIndex, args.length))
                : "Без причины";

        // The ban is stored before the kick, with the sender's name recorded as moderator.
        banManager.ban(uuid, targetName, reason, sender.getName(), banTime);

        // Only an online target is kicked; the kick text fills %reason%, %time% and %moderator%.
        if (target != null) {
            String timeFormatted = (banTime == -1) ? "навсегда" : TimeParser.format(banTime);
            target.kickPlayer(MessageUtil.get("ban.kick-message")
                    .replace("%reason%", reason)
                    .replace("%time%", timeFormatted)
                    .replace("%moderator%", sender.getName()));
        }

        sender.sendMessage(MessageUtil.get("ban.success")
                .replace("%player%", targetName)
                .replace("%reason%", reason)
                .replace("%time%", banTime == -1 ? "навсегда" : TimeParser.format(banTime)));
    }

    private void handleUnban(CommandSender sender, String[] args) {
        if (!sender.hasPermission("runamoderation.unban")) {
            sender.sendMessage(MessageUtil.get("no-permission"));
            return;
        }

        if (args.length < 1) {
            sender.sendMessage(MessageUtil.get("unban.wrong-format"));
            return;
        }

        String targetName = args[0];
        // Unban uses the name exactly as typed, not a UUID, and records the sender's name.
        banManager.unban(targetName, sender.getName());
        sender.sendMessage(MessageUtil.get("unban.success").replace("%player%", targetName));
    }

    /**
     * Генерирует офлайн UUID на основе имени (как делает Minecraft)
     */
    private UUID generateOfflineUUID(String playerName) {
        try {
            // nameUUIDFromBytes builds an MD5-based UUID, so the same name gives the same UUID
            // each time; it is case-sensitive, so "Steve" and "steve" give different UUIDs.
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // This branch encodes the name with the platform's default charset instead.
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes());
        }
    }

}
