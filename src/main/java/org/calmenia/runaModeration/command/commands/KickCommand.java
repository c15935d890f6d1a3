/*
 * Kicks a player who is online: checks permission and arguments, joins the reason, logs the kick
 * through KickManager, disconnects the player with the kick message and confirms to the sender.
 */
package org.calmenia.runaModeration.command.commands;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.calmenia.runaModeration.command.Command;
import org.calmenia.runaModeration.moderation.KickManager;
import org.calmenia.runaModeration.util.MessageUtil;

public class KickCommand implements Command {

    private final KickManager kickManager;

    public KickCommand(KickManager kickManager) {
        this.kickManager = kickManager;
    }

    @Override
    public String[] names() {
        return new String[]{"kick"};
    }

    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        if (!sender.hasPermission("runamoderation.kick")) {
            sender.sendMessage(MessageUtil.get("no-permission"));
            return;
        }

        if (args.length < 1) {
            sender.sendMessage(MessageUtil.get("kick.wrong-format"));
            return;
        }

        Player target = Bukkit.getPlayer(args[0]);
        // Offline targets are rejected with player-not-found, and no kick is logged for them.
        if (target == null) {
            sender.sendMessage(MessageUtil.get("player-not-found"));
            return;
        }

        // Every argument after the name forms the reason; with none, it is "Без причины".
        String reason = args.length > 1
                ? String.join(" ", Arrays.copyOfRange(args, 1, args.length))
                : "Без причины";

        // The log is written while the target is still online, before kickPlayer disconnects them.
        kickManager.logKick(target.getUniqueId(), target.getName(), reason, sender.getName());

        target.kickPlayer(MessageUtil.get("kick.kick-message")
                .replace("%reason%", reason)
                .replace("%moderator%", sender.getName()));

        sender.sendMessage(MessageUtil.get("kick.success")
                .replace("%player%", target.getName())
                .replace("%reason%", reason));
    }
}
