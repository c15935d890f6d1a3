// Stand-in for the game server's Bukkit API: the plug-in type the API's methods take.
package org.bukkit.plugin;

public interface Plugin {
}
