/*
 * Checks how ban reads its optional time word, that a lapsed mute ends on the next chat, that
 * state survives a restart, and that too few words print the usage line.
 */
package org.calmenia.runaModeration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules the commands rest on, through the commands as typed.
 */
class RulesTest extends ServerTest {

    @Test
    void banTakesTheSecondWordAsTimeOnlyWhenItParses() throws Exception {
        start();
        assertTrue(send("ban Alex гриф на спавне").endsWith("забанен на §eнавсегда§a. Причина: §fгриф на спавне\n"));
        // "1h30m" fails TimeParser, so it becomes the reason and the ban is permanent.
        assertTrue(send("ban Bob 1h30m").endsWith("забанен на §eнавсегда§a. Причина: §f1h30m\n"));
        // The unit letter is case-insensitive, so "3D" parses as three days.
        assertTrue(send("ban Carl 3D").endsWith("забанен на §e3 дней§a. Причина: §fБез причины\n"));
        // "expires_at = -1" yields 1 for the permanent bans and 0 for Carl's timed one.
        awaitRows("SELECT player_name, reason, expires_at = -1 FROM bans ORDER BY player_name",
                "Alex|гриф на спавне|1", "Bob|1h30m|1", "Carl|Без причины|0");
    }

    @Test
    void lapsedMuteIsLiftedOnTheNextChat() throws Exception {
        start();
        send("join Alex");
        send("mute Alex 1s");
        awaitRows("SELECT COUNT(*) FROM mutes", "1");
        // Retries after the 1 s mute lapses until the chat goes through. That chat also deletes
        // the row.
        assertEquals("<Alex> привет\n", sendUntil("chat Alex привет", out -> out.startsWith("<")));
        awaitRows("SELECT COUNT(*) FROM mutes", "0");
    }

    @Test
    void restartKeepsBansMutesAndUnreadWarnings() throws Exception {
        start();
        send("join Bob");
        send("quit Bob");
        send("ban Alex 1d");
        send("mute Bob 1d флуд");
        send("warn Bob спам");
        // One query sums the three tables, so a single wait covers all three background writes.
        awaitRows("SELECT (SELECT COUNT(*) FROM bans) + (SELECT COUNT(*) FROM mutes) + (SELECT COUNT(*) FROM warnings)", "3");
        restart();
        assertTrue(send("join Alex").startsWith("Alex не пущен"));
        assertTrue(send("join Bob").contains("Bob: §e1. §7"));
        assertTrue(send("chat Bob привет").contains("Причина: §fфлуд"));
    }

    @Test
    void tooFewArgumentsShowTheFormat() throws Exception {
        start();
        String[][] cases = {{"ban", "ban"}, {"unban", "unban"}, {"kick", "kick"}, {"mute Alex", "mute"},
                {"mute Alex навсегда", "mute"}, {"unmute", "unmute"}, {"warn Alex", "warn"}, {"warnings", "warnings"}};
        for (String[] c : cases) {
            assertTrue(send(c[0]).startsWith("CONSOLE: §cИспользование: /" + c[1] + " <игрок>"), c[0]);
        }
    }
}
