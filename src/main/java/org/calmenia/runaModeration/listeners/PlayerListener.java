/*
 * Routes three player events to the moderation managers. Chat from muted players is cancelled and
 * answered with the mute notice, logins of banned players are refused with the ban text, and each
 * join hands the player to the warning manager so unread warnings get shown.
 */
package org.calmenia.runaModeration.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.calmenia.runaModeration.moderation.BanManager;
import org.calmenia.runaModeration.moderation.MuteManager;
import org.calmenia.runaModeration.moderation.WarnManager;

public record PlayerListener(MuteManager muteManager, BanManager banManager,
                             WarnManager warnManager) implements Listener {

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // AsyncPlayerChatEvent can fire off the main server thread, which is why MuteManager keeps
        // synchronized maps; isMuted may also drop an expired mute here, letting the message
        // through.
        if (muteManager.isMuted(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(muteManager.getMuteMessage(event.getPlayer().getUniqueId()));
        }
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent event) {
        if (banManager.isBanned(event.getPlayer().getUniqueId())) {
            // KICK_BANNED rejects the login before the player joins, so onJoin never runs for a
            // banned player.
            event.setResult(PlayerLoginEvent.Result.KICK_BANNED);
            event.setKickMessage(banManager.getBanMessage(event.getPlayer().getUniqueId()));
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        warnManager.notifyOnLogin(event.getPlayer());
    }
}
