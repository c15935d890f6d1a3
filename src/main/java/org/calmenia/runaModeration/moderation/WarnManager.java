/*
 * Records warnings in the warnings table and caches the ones a player has not yet seen as
 * preformatted chat lines per UUID. addWarning inserts the row in the background, adds the line to
 * the cache and tells the player on the next server tick if online. notifyOnLogin lists the cached
 * lines at join and then calls markWarningsRead, which empties the cache entry and flags the rows
 * as read. History lookups in getWarnings and getWarningCount query the database on the caller's
 * thread.
 */
package org.calmenia.runaModeration.moderation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.calmenia.runaModeration.RunaModeration;
import org.calmenia.runaModeration.sql.Database;
import org.calmenia.runaModeration.util.MessageUtil;

public class WarnManager {
    private final Database database;
    /**
     * Values are finished chat strings from formatWarning, not raw fields, so their layout is
     * fixed when a warning is loaded or added; this map is a plain HashMap.
     */
    private final Map<UUID, List<String>> unreadWarnings = new HashMap<>();

    public WarnManager(Database database) {
        this.database = database;
        loadUnreadWarnings();
    }

    /**
     * Runs synchronously from the constructor; the query has no ORDER BY, so each player's list
     * follows the order the database returns.
     */
    private void loadUnreadWarnings() {
        try (Connection conn = database.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "SELECT player_uuid, reason, moderator_name, created_at FROM warnings WHERE is_read = FALSE")) {

            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                UUID uuid = UUID.fromString(rs.getString("player_uuid"));
                String reason = rs.getString("reason");
                String moderator = rs.getString("moderator_name");
                long timestamp = rs.getLong("created_at");

                String warning = formatWarning(reason, moderator, timestamp);
                unreadWarnings.computeIfAbsent(uuid, k -> new ArrayList<>()).add(warning);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addWarning(UUID playerUuid, String playerName, String reason, String moderator) {
        // One timestamp serves both the stored created_at and the cached line, so both show the
        // same time.
        long timestamp = System.currentTimeMillis();

        // Асинхронно сохраняем в БД
        new Thread(() -> {
            try (Connection conn = database.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "INSERT INTO warnings (player_uuid, player_name, reason, moderator_name, created_at, is_read) " +
                                 "VALUES (?, ?, ?, ?, ?, FALSE)")) {

                stmt.setString(1, playerUuid.toString());
                stmt.setString(2, playerName);
                stmt.setString(3, reason);
                stmt.setString(4, moderator);
                stmt.setLong(5, timestamp);
                stmt.executeUpdate();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }).start();

        // The cache is updated without waiting for the insert, so the unread count in notifyPlayer
        // already includes this warning.
        String warning = formatWarning(reason, moderator, timestamp);
        unreadWarnings.computeIfAbsent(playerUuid, k -> new ArrayList<>()).add(warning);

        // Проверяем, онлайн ли игрок, и уведомляем его
        Bukkit.getScheduler().runTask(RunaModeration.getPlugin(), () -> {
            // runTask executes this on the main server thread on a later tick; an offline player
            // is told nothing now and sees the cached line at the next join through notifyOnLogin.
            Player player = Bukkit.getPlayer(playerUuid);
            if (player != null && player.isOnline()) {
                notifyPlayer(player, reason, moderator);
            }
        });
    }

    /**
     * Sends the received line and then the unread count without clearing anything: with two older
     * unread warnings, the count read here is 3 because addWarning has already cached the new one.
     */
    private void notifyPlayer(Player player, String reason, String moderator) {
        player.sendMessage(MessageUtil.get("warn.received")
                .replace("%reason%", reason)
                .replace("%moderator%", moderator));

        List<String> unread = unreadWarnings.get(player.getUniqueId());
        if (unread != null && !unread.isEmpty()) {
            player.sendMessage(MessageUtil.get("warn.unread-notification")
                    .replace("%count%", String.valueOf(unread.size())));
        }
    }

    /**
     * Does nothing, not even the UPDATE, when no lines are cached; otherwise the UPDATE goes to a
     * new thread and the cache entry is removed immediately.
     */
    public void markWarningsRead(UUID playerUuid) {
        List<String> unread = unreadWarnings.get(playerUuid);
        if (unread == null || unread.isEmpty()) {
            return;
        }

        // Асинхронно отмечаем как прочитанные в БД
        new Thread(() -> {
            try (Connection conn = database.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "UPDATE warnings SET is_read = TRUE WHERE player_uuid = ? AND is_read = FALSE")) {

                stmt.setString(1, playerUuid.toString());
                stmt.executeUpdate();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }).start();

        unreadWarnings.remove(playerUuid);
    }

    public int getUnreadCount(UUID playerUuid) {
        List<String> unread = unreadWarnings.get(playerUuid);
        return unread != null ? unread.size() : 0;
    }

    /**
     * Example: two cached lines produce one fixed heading line, the header with count 2, a
     * separator, entries numbered 1 and 2, a closing separator, and then markWarningsRead, so the
     * next join shows nothing until a new warning arrives.
     */
    public void notifyOnLogin(Player player) {
        UUID uuid = player.getUniqueId();
        List<String> unread = unreadWarnings.get(uuid);

        if (unread == null || unread.isEmpty()) return;

        player.sendMessage("§c§lУ вас есть непрочитанные предупреждения!");
        player.sendMessage(MessageUtil.get("warnings.header")
                .replace("%player%", player.getName())
                .replace("%count%", String.valueOf(unread.size())));
        player.sendMessage(MessageUtil.get("warnings.separator"));

        for (int i = 0; i < unread.size(); i++) {
            String warning = unread.get(i);
            player.sendMessage(MessageUtil.get("warnings.entry")
                    .replace("%number%", String.valueOf(i + 1)) // +1 чтобы нумерация начиналась с 1
                    .replace("%entry%", warning));
        }

        player.sendMessage(MessageUtil.get("warnings.separator"));

        // Очищаем список и отмечаем в БД как прочитанные
        markWarningsRead(uuid);
    }

    /**
     * A new SimpleDateFormat on each call keeps calls from different threads free of shared
     * formatter state; the date uses the JVM default time zone and the line is built with
     * section-sign formatting codes.
     */
    private String formatWarning(String reason, String moderator, long timestamp) {
        Date date = new Date(timestamp);
        String dateStr = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);

        return "§7" + dateStr + " - §f" + reason + " §8(от §7" + moderator + "§8)";
    }

    /**
     * Blocks the caller on the query and returns at most the 10 newest warnings, read or unread;
     * on an SQLException the list holds whatever rows were read before it, possibly none.
     */
    public List<String> getWarnings(UUID playerUuid) {
        List<String> warnings = new ArrayList<>();

        try (Connection conn = database.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "SELECT reason, moderator_name, created_at FROM warnings " +
                             "WHERE player_uuid = ? ORDER BY created_at DESC LIMIT 10")) {

            stmt.setString(1, playerUuid.toString());
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                String reason = rs.getString("reason");
                String moderator = rs.getString("moderator_name");
                long timestamp = rs.getLong("created_at");

                warnings.add(formatWarning(reason, moderator, timestamp));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return warnings;
    }

    /**
     * Counts all the player's rows, including ones already read, so it can be larger than
     * getUnreadCount; an SQLException or a missing row gives 0.
     */
    public int getWarningCount(UUID playerUuid) {
        try (Connection conn = database.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "SELECT COUNT(*) as count FROM warnings WHERE player_uuid = ?")) {

            stmt.setString(1, playerUuid.toString());
            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                return rs.getInt("count");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
