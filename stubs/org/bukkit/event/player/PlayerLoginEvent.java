// Stand-in for the game server's Bukkit API: only the members the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    public PlayerLoginEvent(Player player) {
        super(player);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void setKickMessage(String kickMessage) {
        this.kickMessage = kickMessage;
    }

    public enum Result {
        /**
         * Bukkit also has KICK_FULL, KICK_WHITELIST and KICK_OTHER; this stub lacks them.
         */
        ALLOWED, KICK_BANNED
    }
}
