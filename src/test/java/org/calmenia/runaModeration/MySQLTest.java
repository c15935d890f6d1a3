/*
 * Runs a warn, a kick and a ban through the mysql branch of config.yml, then restarts the plug-in.
 * After the restart, the ban and the unread warning must be read back from the server.
 */
package org.calmenia.runaModeration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The commands and a restart against the MariaDB that .ci/run starts (database runamoderation,
 * user runa, password runa on localhost). Outside CI it is skipped when no such server answers.
 */
class MySQLTest extends ServerTest {

    @Override
    String databaseUrl() {
        // Overriding this makes rows() and awaitRows query the MariaDB server instead of the
        // SQLite file.
        return "jdbc:mysql://localhost:3306/runamoderation?user=runa&password=runa";
    }

    @Test
    void commandsStoreAndReadTheirRowsOnMariaDB() throws Exception {
        try (Connection conn = DriverManager.getConnection(databaseUrl())) {
            // Drops the four tables so that rows from earlier runs do not count. connect() creates
            // them again on start.
            conn.createStatement().executeUpdate("DROP TABLE IF EXISTS bans, mutes, warnings, kicks");
        } catch (SQLException e) {
            // Outside CI the assumption fails and the test is skipped. In CI it holds, and the
            // exception is rethrown so that the test fails.
            Assumptions.assumeTrue("true".equals(System.getenv("CI")), "MariaDB не запущен: " + e.getMessage());
            throw e;
        }
        writeData("config.yml", "database:\n  type: mysql\n  mysql:\n    host: localhost\n    port: 3306\n"
                + "    database: runamoderation\n    username: runa\n    password: runa\n");
        start();
        send("join Alex");
        send("warn Alex мат");
        send("kick Alex флуд");
        send("ban Bob 1h чит");
        awaitRows("SELECT player_name, reason FROM kicks", "Alex|флуд");
        awaitRows("SELECT player_name, reason, is_active FROM bans", "Bob|чит|1");
        awaitRows("SELECT player_name, reason, is_read FROM warnings", "Alex|мат|0");

        assertTrue(send("warnings Alex").contains("CONSOLE: §e1. §7"));
        restart();
        // Bob's ban survives the restart and refuses his join.
        assertTrue(send("join Bob").contains("Причина: §fчит"));
        assertTrue(send("join Alex").contains("Alex: §e1. §7"));
        awaitRows("SELECT is_read FROM warnings", "1");
    }
}
