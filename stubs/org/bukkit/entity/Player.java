// Stand-in for the game server's Bukkit API: only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
    void kickPlayer(String message);
}
