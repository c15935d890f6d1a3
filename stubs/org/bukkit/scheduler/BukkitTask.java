// Stand-in for the game server's Bukkit API: the handle runTask returns.
package org.bukkit.scheduler;

public interface BukkitTask {
}
