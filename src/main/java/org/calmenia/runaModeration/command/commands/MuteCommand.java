/*
 * Turns the mute and unmute command lines into MuteManager calls. Each handler checks its own
 * permission, then the number of words, resolves the target through findTarget and replies with a
 * MessageUtil message whose placeholders it fills in. Because names() gives both labels,
 * CommandManager maps either one to this single instance. A label that matches neither does
 * nothing.
 */
package org.calmenia.runaModeration.command.commands;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.calmenia.runaModeration.command.Command;
import org.calmenia.runaModeration.moderation.MuteManager;
import org.calmenia.runaModeration.util.MessageUtil;
import org.calmenia.runaModeration.util.TimeParser;

/**
 * This class handles both /mute and /unmute and chooses between them by label.
 */
public class MuteCommand implements Command {

    private final MuteManager muteManager;

    public MuteCommand(MuteManager muteManager) {
        this.muteManager = muteManager;
    }

    @Override
    public String[] names() {
        // Each name becomes its own key in CommandManager, so both labels reach execute, and the
        // label alone tells them apart.
        return new String[]{"mute", "unmute"};
    }

    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        // The label is compared literally, as in BanCommand.
        if (label.equalsIgnoreCase("mute")) {
            handleMute(sender, args);
        } else if (label.equalsIgnoreCase("unmute")) {
            handleUnmute(sender, args);
        }
    }

    private void handleMute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("runamoderation.mute")) {
            sender.sendMessage(MessageUtil.get("no-permission"));
            return;
        }

        // Both a name and a time are needed. "mute Alex" fails here, while "mute Alex навсегда"
        // passes this check and then fails the parse below.
        if (args.length < 2) {
            sender.sendMessage(MessageUtil.get("mute.wrong-format"));
            return;
        }

        // MuteManager has no permanent mute, so a time that does not parse is a wrong format.
        long muteTime;
        try {
            muteTime = TimeParser.parse(args[1]);
        } catch (IllegalArgumentException e) {
            sender.sendMessage(MessageUtil.get("mute.wrong-format"));
            return;
        }

        OfflinePlayer target = findTarget(args[0]);
        // When getName() gives null, the name as typed is stored and shown instead.
        String targetName = target.getName() != null ? target.getName() : args[0];

        // The words after the time form the reason, so "mute Alex 10m спам в чате" gives "спам в
        // чате". With no such words the default reason is used.
        String reason = args.length > 2
                ? String.join(" ", Arrays.copyOfRange(args, 2, args.length))
                : "Без причины";

        muteManager.mute(target.getUniqueId(), targetName, reason, sender.getName(), muteTime);

        sender.sendMessage(MessageUtil.get("mute.success")
                .replace("%player%", targetName)
                .replace("%time%", TimeParser.format(muteTime))
                .replace("%reason%", reason));
    }

    private void handleUnmute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("runamoderation.unmute")) {
            sender.sendMessage(MessageUtil.get("no-permission"));
            return;
        }

        if (args.length < 1) {
            sender.sendMessage(MessageUtil.get("unmute.wrong-format"));
            return;
        }

        // The reply repeats the typed name rather than a looked-up one, and it is sent without
        // checking what unmute did.
        muteManager.unmute(findTarget(args[0]).getUniqueId());
        sender.sendMessage(MessageUtil.get("unmute.success").replace("%player%", args[0]));
    }

    /**
     * An online player gives the exact name and UUID. Otherwise the name is looked up as an offline
     * player.
     */
    private OfflinePlayer findTarget(String name) {
        Player online = Bukkit.getPlayer(name);
        return online != null ? online : Bukkit.getOfflinePlayer(name);
    }
}
