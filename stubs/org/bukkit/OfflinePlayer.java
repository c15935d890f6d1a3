// Stand-in for the game server's Bukkit API: only the members the plug-in calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean hasPlayedBefore();

    boolean isOnline();
}
