package org.calmenia.runaModeration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs RunaModeration on the stand-in server in a temporary folder, as typed lines would.
 */
abstract class ServerTest {

    @TempDir
    File folder;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;
    RunaModeration plugin;

    File dataFolder() {
        return new File(folder, "plugins/RunaModeration");
    }

    String databaseUrl() {
        return "jdbc:sqlite:" + new File(dataFolder(), "database.db");
    }

    void writeData(String file, String text) throws IOException {
        dataFolder().mkdirs();
        Files.writeString(new File(dataFolder(), file).toPath(), text);
    }

    void start() throws Exception {
        output.reset();
        server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = (RunaModeration) server.enable();
    }

    void restart() throws Exception {
        server.disable();
        start();
    }

    /** Lets the managers' write threads finish before the folder is deleted. */
    @AfterEach
    void stop() throws InterruptedException {
        if (server != null) server.disable();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.isDaemon() && thread.getName().startsWith("Thread-")) thread.join(5000);
        }
    }

    /** Dispatches one typed line, runs the next tick and returns what was printed. */
    String send(String line) {
        output.reset();
        server.dispatch(line);
        server.tick();
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Repeats a typed line for up to 5 s until its output passes the check, and returns that output. */
    String sendUntil(String line, Predicate<String> done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        String out = send(line);
        while (!done.test(out) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            out = send(line);
        }
        return out;
    }

    /** The rows of a query, columns joined by |. */
    List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection(databaseUrl());
             ResultSet rs = conn.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) columns.add(rs.getString(i));
                rows.add(String.join("|", columns));
            }
        }
        return rows;
    }

    /** Writes happen on background threads: polls for up to 5 s until the query gives these rows. */
    void awaitRows(String sql, String... expected) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!rows(sql).equals(List.of(expected)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(List.of(expected), rows(sql));
    }
}
