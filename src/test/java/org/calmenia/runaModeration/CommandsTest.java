/*
 * Drives each moderation command through ServerTest.send as typed lines. It checks the exact chat
 * output, with its § colour codes, and the rows that the background writes leave in the SQLite
 * file, read with awaitRows. A line without "as" runs as CONSOLE, which passes the permission
 * checks used here, while "as Alex" runs it as that player. Each test gets a fresh server in its
 * own temporary folder, so no rows carry over between tests.
 */
package org.calmenia.runaModeration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.calmenia.runaModeration.sql.Database;
import org.junit.jupiter.api.Test;

/**
 * One test per command, and one for the plug-in's start and stop, on SQLite.
 */
class CommandsTest extends ServerTest {

    @Test
    void enableWritesMissingFilesKeepsEditsAndStopDisconnects() throws Exception {
        // This file is written before start, so the plug-in must keep the edited key rather than
        // overwrite the file.
        writeData("messages.yml", "no-permission: '&6свой текст'\n");
        start();
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("[RunaModeration] Плагин успешно включен!"));
        assertTrue(new File(dataFolder(), "config.yml").exists());
        // Alex has no kick permission, so the reply is the edited no-permission text, with &6
        // turned into §6. The join itself prints nothing.
        assertEquals("Alex: §6свой текст\n", send("join Alex") + send("as Alex kick Alex"));

        // database is a private field of the plug-in, read by reflection to watch isConnected
        // across disable.
        Field field = RunaModeration.class.getDeclaredField("database");
        field.setAccessible(true);
        Database database = (Database) field.get(plugin);
        assertTrue(database.isConnected());
        server.disable();
        assertFalse(database.isConnected());
        // Cleared so that the AfterEach stop does not disable the server a second time.
        server = null;
    }

    @Test
    void banKicksOnlineTargetAndRecordsOfflineAndNeverJoinedNames() throws Exception {
        start();
        send("join Alex");
        send("join Bob");
        send("quit Bob");
        // The name-based UUID of "OfflinePlayer:Ghost". The ban row for Ghost, who never joined,
        // must carry it.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Ghost".getBytes(StandardCharsets.UTF_8)).toString();

        // Alex is online, so the ban also kicks him with the ban screen, and 2h is shown as "2
        // часа".
        String online = send("ban Alex 2h гриф");
        assertTrue(online.contains("Alex кикнут: §cВы забанены на сервере!\n§7Причина: §fгриф\n§7Осталось: §f2 часа\n§7Модератор: §fCONSOLE"));
        assertTrue(online.contains("CONSOLE: §aИгрок §eAlex §aзабанен на §e2 часа§a. Причина: §fгриф"));
        // Bob joined once and quit, so he counts as known and gets no never-joined warning.
        assertFalse(send("ban Bob 1d").contains("никогда не заходил"));
        // With no time word the ban is permanent, stored as expires_at -1, and the reason falls
        // back to the default.
        assertEquals("CONSOLE: §eИгрок §6Ghost§e никогда не заходил на сервер.\nCONSOLE: §eБан будет работать по имени.\n"
                + "CONSOLE: §aИгрок §eGhost §aзабанен на §eнавсегда§a. Причина: §fБез причины\n", send("ban Ghost"));
        awaitRows("SELECT player_name, reason, is_active FROM bans ORDER BY player_name",
                "Alex|гриф|1", "Bob|Без причины|1", "Ghost|Без причины|1");
        awaitRows("SELECT player_uuid, expires_at FROM bans WHERE player_name = 'Ghost'", uuid + "|-1");
    }

    @Test
    void bannedLoginIsRefusedUntilTheBanLapses() throws Exception {
        start();
        send("ban Alex 1s чит");
        String refused = send("join Alex");
        assertTrue(refused.startsWith("Alex не пущен: §cВы забанены на сервере!\n§7Причина: §fчит\n§7Осталось: §f"));
        assertTrue(refused.endsWith("\n§7Модератор: §fCONSOLE\n"));

        // Once the 1 s ban lapses a join prints nothing, and sendUntil retries for up to 5 s until
        // it does.
        assertEquals("", sendUntil("join Alex", String::isEmpty));
        // The lapsed ban stays as a row and is only flagged inactive.
        awaitRows("SELECT is_active FROM bans", "0");
    }

    @Test
    void unbanLetsThePlayerJoin() throws Exception {
        start();
        send("ban Alex гриф");
        awaitRows("SELECT is_active FROM bans", "1");
        assertEquals("CONSOLE: §aИгрок §eAlex §aразбанен.\n", send("unban Alex"));
        awaitRows("SELECT is_active FROM bans", "0");
        assertEquals("", send("join Alex"));
    }

    @Test
    void kickRemovesOnlinePlayerAndLogsIt() throws Exception {
        start();
        send("join Alex");
        assertEquals("Alex кикнут: §cВы были кикнуты с сервера!\n§7Причина: §fругань в чате\n§7Модератор: §fCONSOLE\n"
                + "CONSOLE: §aИгрок §eAlex §aкикнут. Причина: §fругань в чате\n", send("kick Alex ругань в чате"));
        // The kicked player leaves the player list, so the second kick below finds nobody.
        assertTrue(server.getPlayer("Alex") == null);
        awaitRows("SELECT player_name, reason, moderator_name FROM kicks", "Alex|ругань в чате|CONSOLE");
        assertEquals("CONSOLE: §cИгрок не найден или не в сети!\n", send("kick Alex"));
    }

    @Test
    void muteBlocksChat() throws Exception {
        start();
        send("join Alex");
        assertEquals("CONSOLE: §aИгрок §eAlex §aзамучен на §e10 минут§a. Причина: §fспам\n", send("mute Alex 10m спам"));
        String chat = send("chat Alex привет");
        // Either 10 or 9 minutes may show, since some time can pass between the mute and the chat.
        assertTrue(chat.matches("(?s)Alex: §cВы не можете писать в чат ещё §e(10|9) минут.*"), chat);
        assertTrue(chat.endsWith("§c. Причина: §fспам §7(выдал CONSOLE)\n"));
        awaitRows("SELECT player_name, reason FROM mutes", "Alex|спам");
    }

    @Test
    void unmuteAllowsChatAndDeletesRows() throws Exception {
        start();
        send("join Alex");
        send("mute Alex 1h");
        awaitRows("SELECT reason FROM mutes", "Без причины");
        assertEquals("CONSOLE: §aИгрок §eAlex §aразмучен.\n", send("unmute Alex"));
        assertEquals("<Alex> привет\n", send("chat Alex привет"));
        // Unmute deletes the mute rows, unlike unban, which keeps its row and flags it.
        awaitRows("SELECT COUNT(*) FROM mutes", "0");
    }

    @Test
    void warnRecordsAndTellsOnlineTargetButRefusesNeverJoined() throws Exception {
        start();
        send("join Alex");
        String out = send("warn Alex флуд в чате");
        assertTrue(out.contains("Alex: §cВы получили предупреждение: §fфлуд в чате §7(от CONSOLE)\n"));
        // The online target is told at once and shown the unread count.
        assertTrue(out.contains("Alex: §eНепрочитанных предупреждений: §c1\n"));
        assertTrue(out.contains("CONSOLE: §aИгроку §eAlex §aвыдано предупреждение: §fфлуд в чате\n"));
        awaitRows("SELECT player_name, reason, moderator_name, is_read FROM warnings", "Alex|флуд в чате|CONSOLE|0");
        // Unlike ban, warn refuses a name that never joined instead of falling back to the name.
        assertEquals("CONSOLE: §cИгрок §eGhost §cникогда не заходил на сервер.\n", send("warn Ghost флуд"));
    }

    @Test
    void warningsListsTenNewestOfAPlayer() throws Exception {
        start();
        send("join Alex");
        assertTrue(send("warnings Alex").contains("CONSOLE: §aПредупреждений нет.\n"));
        // Eleven warnings, one more than the list shows.
        for (int i = 1; i <= 11; i++) {
            send("warn Alex причина" + i);
        }
        awaitRows("SELECT COUNT(*) FROM warnings", "11");
        // The lower-case name still finds Alex. The header gives the full count of 11, but only
        // entries 1 to 10 are listed.
        String out = send("warnings alex");
        assertTrue(out.startsWith("CONSOLE: §6Предупреждения игрока §eAlex§6: §c11\n"));
        assertTrue(out.contains("CONSOLE: §e1. §7") && out.contains("CONSOLE: §e10. §7"));
        assertFalse(out.contains("§e11. "));
        assertEquals("CONSOLE: §eУ игрока §6Ghost §eнет предупреждений: он никогда не заходил на сервер.\n",
                send("warnings Ghost"));
    }

    @Test
    void mywarnsShowsOwnWarningsToPlayersOnly() throws Exception {
        start();
        send("join Alex");
        send("warn Alex мат");
        awaitRows("SELECT COUNT(*) FROM warnings", "1");
        // "преды" reaches the same command as mywarns, here run as Alex.
        String out = send("as Alex преды");
        assertTrue(out.startsWith("Alex: §6Ваши предупреждения, §eAlex§6: §c1 §7(непрочитанных: 1)\n"));
        assertTrue(out.contains("Alex: §e1. §7") && out.contains(" - §fмат §8(от §7CONSOLE§8)\n"));
        assertTrue(out.endsWith("Alex: §eНепрочитанные предупреждения будут показаны при следующем входе.\n"));
        // From the console the command refuses, because it needs a player.
        assertEquals("CONSOLE: §cЭта команда только для игроков!\n", send("mywarns"));
    }

    @Test
    void unreadWarningsAreShownOnceOnJoin() throws Exception {
        start();
        send("join Alex");
        // Alex quits before the warning, so it stays unread until his next join.
        send("quit Alex");
        send("warn Alex спам");
        awaitRows("SELECT is_read FROM warnings", "0");
        String out = send("join Alex");
        assertTrue(out.startsWith("Alex: §c§lУ вас есть непрочитанные предупреждения!\nAlex: §6Предупреждения игрока §eAlex§6: §c1\n"));
        assertTrue(out.contains("Alex: §e1. §7") && out.contains(" - §fспам §8(от §7CONSOLE§8)\n"));
        // The join marks the warning read, so the next join prints nothing.
        awaitRows("SELECT is_read FROM warnings", "1");
        send("quit Alex");
        assertEquals("", send("join Alex"));
    }

    @Test
    void languageFileIsUsedAndMissingKeysNamed() throws Exception {
        // language-file points the messages at custom.yml, which defines only unban.success.
        writeData("config.yml", "language-file: custom.yml\n");
        writeData("custom.yml", "unban:\n  success: '&aснят бан с %player%'\n");
        start();
        assertEquals("CONSOLE: §aснят бан с Alex\n", send("unban Alex"));
        // A key missing from that file is shown by name, and messages.yml is not even written.
        assertEquals("CONSOLE: §cСообщение не найдено: player-not-found\n", send("kick Alex"));
        assertFalse(new File(dataFolder(), "messages.yml").exists());
    }

    @Test
    void everyModerationCommandNeedsItsPermission() throws Exception {
        start();
        send("join Alex");
        for (String command : new String[]{"ban Bob", "unban Bob", "kick Alex", "mute Bob 1m", "unmute Bob",
                "warn Alex спам", "warnings Alex"}) {
            // Alex is not an operator, so every command gives the no-permission reply. The command
            // text serves as the assertion message, so a failure names the command.
            assertEquals("Alex: §cУ вас нет прав на эту команду!\n", send("as Alex " + command), command);
        }
        // mywarns needs no permission, while warnings works only once Alex is made an operator.
        assertTrue(send("as Alex mywarns").startsWith("Alex: §6Ваши предупреждения"));
        send("op Alex");
        assertTrue(send("as Alex warnings Alex").startsWith("Alex: §6Предупреждения игрока"));
    }
}
