// Stand-in for the game server's Bukkit API: only the members the plug-in calls.
package org.bukkit.event;

public interface Listener {
}
