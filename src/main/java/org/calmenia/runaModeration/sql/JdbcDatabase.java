package org.calmenia.runaModeration.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.calmenia.runaModeration.RunaModeration;

/**
 * The part SQLite and MySQL share. Every getConnection() opens a new connection, which the caller
 * closes, so the managers' threads never share one.
 */
abstract class JdbcDatabase implements Database {

    // The same statements work on SQLite and on MySQL/MariaDB.
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS bans (player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(64) NOT NULL, " +
                    "reason TEXT, moderator_name VARCHAR(64), expires_at BIGINT NOT NULL, created_at BIGINT NOT NULL, " +
                    "is_active BOOLEAN NOT NULL)",
            "CREATE TABLE IF NOT EXISTS mutes (player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(64) NOT NULL, " +
                    "reason TEXT, moderator_name VARCHAR(64), expires_at BIGINT NOT NULL, created_at BIGINT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS warnings (player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(64) NOT NULL, " +
                    "reason TEXT, moderator_name VARCHAR(64), created_at BIGINT NOT NULL, is_read BOOLEAN NOT NULL)",
            "CREATE TABLE IF NOT EXISTS kicks (player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(64) NOT NULL, " +
                    "reason TEXT, moderator_name VARCHAR(64), created_at BIGINT NOT NULL)"
    };

    private final RunaModeration plugin;
    private final String url;
    private final String username;
    private final String password;
    private boolean connected;

    protected JdbcDatabase(RunaModeration plugin, String url, String username, String password) {
        this.plugin = plugin;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    /**
     * Creates the missing tables. On failure the error is logged and the database stays
     * disconnected.
     */
    @Override
    public void connect() {
        try (Connection conn = DriverManager.getConnection(url, username, password);
             Statement stmt = conn.createStatement()) {
            for (String table : TABLES) {
                stmt.executeUpdate(table);
            }
            connected = true;
        } catch (SQLException e) {
            plugin.getLogger().severe("Не удалось подключиться к базе данных: " + e.getMessage());
        }
    }

    /**
     * No connection is held between calls, so there is nothing to close.
     */
    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public Connection getConnection() {
        try {
            return DriverManager.getConnection(url, username, password);
        } catch (SQLException e) {
            throw new IllegalStateException("Нет соединения с базой данных", e);
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
}
