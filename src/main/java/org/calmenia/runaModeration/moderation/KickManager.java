/*
 * Writes one row into kicks for each logKick call, on a newly started thread, so the caller does
 * not wait for the database. The connection from Database.getConnection is opened and closed
 * inside that thread.
 */
package org.calmenia.runaModeration.moderation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import org.calmenia.runaModeration.sql.Database;

/**
 * Only records kicks; nothing is cached, since a kick has no lasting effect.
 */
public class KickManager {
    private final Database database;

    public KickManager(Database database) {
        this.database = database;
    }

    public void logKick(UUID playerUuid, String playerName, String reason, String moderator) {
        // Асинхронно сохраняем в БД
        new Thread(() -> {
            try (Connection conn = database.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "INSERT INTO kicks (player_uuid, player_name, reason, moderator_name, created_at) " +
                                 "VALUES (?, ?, ?, ?, ?)")) {

                stmt.setString(1, playerUuid.toString());
                stmt.setString(2, playerName);
                stmt.setString(3, reason);
                stmt.setString(4, moderator);
                // created_at is the time of the write in epoch milliseconds. It is read on the new
                // thread, so it can fall slightly after the call.
                stmt.setLong(5, System.currentTimeMillis());
                stmt.executeUpdate();

            } catch (SQLException e) {
                // A failed insert is only printed. The caller is not told, since logKick has
                // already returned.
                e.printStackTrace();
            }
        }).start();
    }
}
