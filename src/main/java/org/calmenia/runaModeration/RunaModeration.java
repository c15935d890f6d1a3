/*
 * Runs the moderation plugin's startup, command routing and shutdown. On enable it saves the
 * default config, loads the message file named in that config, and connects the database type the
 * config selects, all on the calling thread. A task one tick later builds the mute, ban, warn and
 * kick managers around that one database, registers the commands with a CommandManager and
 * registers a PlayerListener. onCommand forwards each server command to the registered Command
 * found by the command's name, and onDisable closes the database.
 */
package org.calmenia.runaModeration;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.calmenia.runaModeration.command.CommandManager;
import org.calmenia.runaModeration.command.commands.BanCommand;
import org.calmenia.runaModeration.command.commands.KickCommand;
import org.calmenia.runaModeration.command.commands.MuteCommand;
import org.calmenia.runaModeration.command.commands.MyWarnsCommand;
import org.calmenia.runaModeration.command.commands.WarnCommand;
import org.calmenia.runaModeration.listeners.PlayerListener;
import org.calmenia.runaModeration.moderation.BanManager;
import org.calmenia.runaModeration.moderation.KickManager;
import org.calmenia.runaModeration.moderation.MuteManager;
import org.calmenia.runaModeration.moderation.WarnManager;
import org.calmenia.runaModeration.sql.Database;
import org.calmenia.runaModeration.sql.MySQL;
import org.calmenia.runaModeration.sql.SQLite;

public final class RunaModeration extends JavaPlugin {

    /**
     * Set as the first step of onEnable, so getPlugin returns null until then.
     */
    private static RunaModeration plugin;
    private CommandManager commandManager;
    private FileConfiguration messages;
    private Database database;

    private MuteManager muteManager;
    private BanManager banManager;
    private WarnManager warnManager;
    private KickManager kickManager;

    @Override
    public void onEnable() {
        plugin = this;
        // Runs before loadMessages and setupDatabase so that config.yml is in the data folder
        // before language-file and database keys are read from it.
        saveDefaultConfig();

        // Загрузка сообщений
        loadMessages();

        // Подключение к БД синхронно
        setupDatabase();

        // Планируем создание менеджеров на главном потоке после полной инициализации сервера
        // Managers, commands and the listener are created one tick later. Until this task
        // runs, commandManager is null.
        Bukkit.getScheduler().runTask(this, () -> {
            // Инициализация менеджеров
            muteManager = new MuteManager(database);
            // All four managers get the same Database instance that setupDatabase connected.
            banManager = new BanManager(database);
            warnManager = new WarnManager(database);
            kickManager = new KickManager(database);

            // Регистрация команд
            commandManager = new CommandManager();
            // Each command is stored under the names it returns; BanCommand and WarnCommand each
            // cover two commands.
            commandManager.register(new MuteCommand(muteManager));
            commandManager.register(new BanCommand(banManager));
            commandManager.register(new KickCommand(kickManager));
            commandManager.register(new WarnCommand(warnManager));
            commandManager.register(new MyWarnsCommand(warnManager));

            // The listener gets the mute, ban and warn managers but not the kick manager.
            getServer().getPluginManager().registerEvents(new PlayerListener(muteManager, banManager, warnManager), this);

            getLogger().info("Плагин успешно включен!");
        });
    }

    private void setupDatabase() {
        // Any type other than "mysql", compared ignoring case, falls to SQLite; for example
        // "MySQL" selects MySQL and "postgres" selects SQLite.
        String type = getConfig().getString("database.type", "sqlite");
        if (type.equalsIgnoreCase("mysql")) {
            // Bukkit's getInt returns 0 when database.mysql.port is absent.
            database = new MySQL(
                    this,
                    getConfig().getString("database.mysql.host"),
                    getConfig().getInt("database.mysql.port"),
                    getConfig().getString("database.mysql.database"),
                    getConfig().getString("database.mysql.username"),
                    getConfig().getString("database.mysql.password")
            );
        } else {
            database = new SQLite(this);
        }
        // The connection is opened here, before the scheduled task creates the managers that use
        // it.
        database.connect();
    }

    @Override
    public void onDisable() {
        // database is null only when onEnable stopped before setupDatabase.
        if (database != null) {
            database.disconnect();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Lookup uses the registered command name, while the commands themselves pick a branch
        // from the typed label.
        org.calmenia.runaModeration.command.Command command = commandManager.get(cmd.getName());
        // Returning false makes Bukkit show the command's usage text from plugin.yml.
        if (command == null) return false;
        command.execute(sender, label, args);
        return true;
    }

    private void loadMessages() {
        // The file is resolved inside the plugin data folder and defaults to messages.yml.
        String fileName = getConfig().getString("language-file", "messages.yml");
        File file = new File(getDataFolder(), fileName);
        if (!file.exists()) {
            // The bundled resource of the same name is copied out of the jar only when the file is
            // missing, so edits to an existing file are kept.
            saveResource(fileName, false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    public static RunaModeration getPlugin() {
        return plugin;
    }

    public FileConfiguration getMessages() {
        return messages;
    }

}
