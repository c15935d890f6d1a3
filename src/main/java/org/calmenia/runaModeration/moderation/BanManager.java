/*
 * Holds bans both in the bans table and in an in-memory cache, so login checks need no query. The
 * constructor loads the rows still in force. ban writes the cache at once and inserts its row on a
 * new thread, while unban and expiry clear the cache and mark rows inactive in the background.
 * isBanned drops a ban lazily once its expiry passes, and the message getters build the kick text
 * from the cached reason, moderator and time left.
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
 * Keeps active bans in three maps keyed by player UUID. Expiry is in epoch milliseconds, and -1
 * means permanent. Each put or remove touches all three maps together. The maps are synchronized,
 * since unban changes them from its own thread.
 */
public class BanManager {
    private final Database database;
    private final Map<UUID, Long> activeBans = Collections.synchronizedMap(new HashMap<>());
    private final Map<UUID, String> banReasons = Collections.synchronizedMap(new HashMap<>());
    private final Map<UUID, String> banModerators = Collections.synchronizedMap(new HashMap<>());

    public BanManager(Database database) {
        this.database = database;
        loadActiveBans();
    }

    /**
     * Runs synchronously from the constructor, so building a BanManager waits on this query; an
     * SQLException is only printed and leaves the cache empty or partly filled.
     */
    private void loadActiveBans() {
        try (Connection conn = database.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "SELECT player_uuid, reason, moderator_name, expires_at FROM bans " +
                             "WHERE is_active = TRUE AND (expires_at > ? OR expires_at = -1) ORDER BY created_at")) {

            // The only parameter is the current time. Only rows still in force load, plus
            // permanent ones (-1). Oldest first, so the latest ban of a player wins.
            stmt.setLong(1, System.currentTimeMillis());
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                UUID uuid = UUID.fromString(rs.getString("player_uuid"));
                long expiresAt = rs.getLong("expires_at");
                String reason = rs.getString("reason");
                String moderator = rs.getString("moderator_name");

                activeBans.put(uuid, expiresAt);
                banReasons.put(uuid, reason);
                banModerators.put(uuid, moderator);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void ban(UUID playerUuid, String playerName, String reason, String moderator, long durationMs) {
        // A durationMs of -1 keeps the permanent marker; any other value is added to now, e.g.
        // 3600000 gives an expiry one hour from this call.
        long expiresAt = durationMs == -1 ? -1 : System.currentTimeMillis() + durationMs;

        // The cache is written before the insert thread starts, so an isBanned call right
        // afterwards already sees the ban whether or not the insert has finished or succeeded.
        activeBans.put(playerUuid, expiresAt);
        banReasons.put(playerUuid, reason);
        banModerators.put(playerUuid, moderator);

        new Thread(() -> {
            try (Connection conn = database.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "INSERT INTO bans (player_uuid, player_name, reason, moderator_name, expires_at, created_at, is_active) " +
                                 "VALUES (?, ?, ?, ?, ?, ?, TRUE)")) {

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
     * Works by name rather than UUID and entirely on a new thread, so the method returns before
     * anything changes. Only the UUID of the first matching active row leaves the cache, while the
     * UPDATE deactivates every active row stored under that name; with no match the cache is
     * untouched and the UPDATE changes nothing.
     */
    public void unban(String playerName, String moderator) {
        new Thread(() -> {
            try (Connection conn = database.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "SELECT player_uuid FROM bans WHERE player_name = ? AND is_active = TRUE")) {

                stmt.setString(1, playerName);
                ResultSet rs = stmt.executeQuery();

                if (rs.next()) {
                    UUID uuid = UUID.fromString(rs.getString("player_uuid"));
                    activeBans.remove(uuid);
                    banReasons.remove(uuid);
                    banModerators.remove(uuid);
                }

                try (PreparedStatement updateStmt = conn.prepareStatement(
                        "UPDATE bans SET is_active = FALSE WHERE player_name = ? AND is_active = TRUE")) {
                    updateStmt.setString(1, playerName);
                    updateStmt.executeUpdate();
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * The comparison is strict, so a ban whose expiry equals the current millisecond still counts.
     * Example: expiresAt = now - 1000 removes the entry and returns false, and later calls then
     * return false from the null check.
     */
    public boolean isBanned(UUID uuid) {
        Long expiresAt = activeBans.get(uuid);
        if (expiresAt == null) return false;

        if (expiresAt == -1) return true;

        if (expiresAt < System.currentTimeMillis()) {
            removeExpiredBan(uuid);
            return false;
        }

        return true;
    }

    /**
     * Clears all three maps at once so the getters fall back to their defaults; the UPDATE then
     * flags as inactive the player's rows whose expires_at is below the current time.
     */
    private void removeExpiredBan(UUID uuid) {
        activeBans.remove(uuid);
        banReasons.remove(uuid);
        banModerators.remove(uuid);

        new Thread(() -> {
            try (Connection conn = database.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "UPDATE bans SET is_active = FALSE WHERE player_uuid = ? AND expires_at < ?")) {

                stmt.setString(1, uuid.toString());
                stmt.setLong(2, System.currentTimeMillis());
                stmt.executeUpdate();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }).start();
    }

    public String getBanReason(UUID uuid) {
        // With no cached entry a fixed default string comes back instead of null, so the replace
        // calls in getBanMessage never receive null from here.
        return banReasons.getOrDefault(uuid, "Не указана");
    }

    public String getBanModerator(UUID uuid) {
        return banModerators.getOrDefault(uuid, "Неизвестно");
    }

    public long getBanTimeLeft(UUID uuid) {
        Long expiresAt = activeBans.get(uuid);
        // Both no ban and a permanent ban give -1. The result is not clamped, so it turns negative
        // when an expiry has passed but isBanned has not yet removed the entry.
        if (expiresAt == null || expiresAt == -1) return -1;

        return expiresAt - System.currentTimeMillis();
    }

    /**
     * Fills the ban.kick-message template; a time left of -1, whether permanent or not cached, is
     * shown with the fixed permanent text instead of going through TimeParser.
     */
    public String getBanMessage(UUID uuid) {
        long timeLeft = getBanTimeLeft(uuid);
        String timeFormatted = timeLeft == -1 ? "навсегда" : TimeParser.format(timeLeft);

        return MessageUtil.get("ban.kick-message")
                .replace("%reason%", getBanReason(uuid))
                .replace("%time%", timeFormatted)
                .replace("%moderator%", getBanModerator(uuid));
    }
    /**
     * Gives the same time text that getBanMessage puts into %time%, for callers that need only the
     * duration.
     */
    public String getFormattedTimeLeft(UUID uuid) {
        long timeLeft = getBanTimeLeft(uuid);
        return timeLeft == -1 ? "навсегда" : TimeParser.format(timeLeft);
    }
}
