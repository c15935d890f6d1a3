/*
 * Keeps timed chat mutes in the mutes table and mirrors the running ones in memory, so the chat
 * check needs no query. mute caches the entry and inserts its row; unmute, or isMuted noticing a
 * passed expiry, drops the cache entry and deletes the player's rows in the background. The
 * getters turn the cached data into the chat-blocked message.
 */
package org.calmenia.runaModeration.moderation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.calmenia.runaModeration.sql.Database;
import org.calmenia.runaModeration.util.MessageUtil;
import org.calmenia.runaModeration.util.TimeParser;

/**
 * Same cache layout as BanManager, with no permanent marker: every expiry is a real timestamp.
 * The chat check reads and expires mutes off the server thread, so the maps are synchronized too.
 */
public class MuteManager {
    private final Database database;
    private final Map<UUID, Long> activeMutes = Collections.synchronizedMap(new HashMap<>());
    private final Map<UUID, String> muteReasons = Collections.synchronizedMap(new HashMap<>());
    private final Map<UUID, String> muteModerators = Collections.synchronizedMap(new HashMap<>());

    public MuteManager(Database database) {
        this.database = database;
        // The load runs synchronously, so construction waits on the database; on an SQLException
        // the trace is printed and the cache stays as far as it got.
        loadActiveMutes();
    }

    /**
     * The table has no active flag because unmuting deletes rows. Any row with a future expires_at
     * counts as active. Oldest first, so the latest mute of a player wins.
     */
    private void loadActiveMutes() {
        try (Connection conn = database.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "SELECT player_uuid, reason, moderator_name, expires_at FROM mutes WHERE expires_at > ? ORDER BY created_at")) {

            stmt.setLong(1, System.currentTimeMillis());
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                UUID uuid = UUID.fromString(rs.getString("player_uuid"));
                long expiresAt = rs.getLong("expires_at");
                String reason = rs.getString("reason");
                String moderator = rs.getString("moderator_name");

                activeMutes.put(uuid, expiresAt);
                muteReasons.put(uuid, reason);
                muteModerators.put(uuid, moderator);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void mute(UUID playerUuid, String playerName, String reason, String moderator, long durationMs) {
        // Always a timestamp relative to now, e.g. durationMs 600000 expires ten minutes after
        // this call; there is no permanent branch as in BanManager.
        long expiresAt = System.currentTimeMillis() + durationMs;

        // The cache is written first so the very next chat check blocks the player while the
        // insert runs on its own thread.
        activeMutes.put(playerUuid, expiresAt);
        muteReasons.put(playerUuid, reason);
        muteModerators.put(playerUuid, moderator);

        new Thread(() -> {
            try (Connection conn = database.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "INSERT INTO mutes (player_uuid, player_name, reason, moderator_name, expires_at, created_at) " +
                                 "VALUES (?, ?, ?, ?, ?, ?)")) {

                stmt.setString(1, playerUuid.toString());
                stmt.setString(2, playerName);
                stmt.setString(3, reason);
                stmt.setString(4, moderator);
                stmt.setLong(5, expiresAt);
                stmt.setLong(6, System.currentTimeMillis());
                stmt.executeUpdate();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * The cache is cleared synchronously and the DELETE runs on a new thread, removing every row
     * of the player, not just the latest; calling it for a player who is not muted is harmless.
     */
    public void unmute(UUID playerUuid) {
        activeMutes.remove(playerUuid);
        muteReasons.remove(playerUuid);
        muteModerators.remove(playerUuid);

        new Thread(() -> {
            try (Connection conn = database.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "DELETE FROM mutes WHERE player_uuid = ?")) {

                stmt.setString(1, playerUuid.toString());
                stmt.executeUpdate();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }).start();
    }

    public boolean isMuted(UUID uuid) {
        Long expiresAt = activeMutes.get(uuid);
        if (expiresAt == null) return false;

        // Strict comparison: a mute ending exactly now still blocks. Example: expiresAt = now -
        // 500 calls unmute, which also starts a DELETE thread, and returns false.
        if (expiresAt < System.currentTimeMillis()) {
            unmute(uuid);
            return false;
        }

        return true;
    }

    public String getMuteReason(UUID uuid) {
        // Defaults are returned when nothing is cached, so getMuteMessage always has non-null text
        // to insert.
        return muteReasons.getOrDefault(uuid, "Не указана");
    }

    public String getMuteModerator(UUID uuid) {
        return muteModerators.getOrDefault(uuid, "Неизвестно");
    }

    public long getMuteTimeLeft(UUID uuid) {
        Long expiresAt = activeMutes.get(uuid);
        // Returns 0 both when the player is not muted and, through the clamp, when the expiry has
        // passed, e.g. expiresAt = now - 2000 gives 0 instead of -2000.
        if (expiresAt == null) return 0;

        return Math.max(0, expiresAt - System.currentTimeMillis());
    }

    public String getFormattedTimeLeft(UUID uuid) {
        long timeLeft = getMuteTimeLeft(uuid);
        return TimeParser.format(timeLeft);
    }

    /**
     * Fills the mute.chat-blocked template; PlayerListener calls it right after isMuted returned
     * true, so the entry normally still exists.
     */
    public String getMuteMessage(UUID uuid) {
        return MessageUtil.get("mute.chat-blocked")
                .replace("%time%", getFormattedTimeLeft(uuid))
                .replace("%reason%", getMuteReason(uuid))
                .replace("%moderator%", getMuteModerator(uuid));
    }
}
