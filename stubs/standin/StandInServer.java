// Stand-in for the game server: it loads the plug-in named by plugin.yml on the class path, gives it
// the data folder plugins/NAME/ under the folder named on the command line, and takes typed console
// lines until "stop". Players are simulated; a real server loads the same plug-in jar.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final PrintStream out;
    private final Sender console;
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Map<String, String> commandNames = new HashMap<>();
    private final Map<String, String> usages = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private JavaPlugin plugin;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = new Sender("CONSOLE", out);
        console.op = true;
    }

    /** Loads plugin.yml, creates the main class, calls onEnable and runs the first tick. */
    @SuppressWarnings("unchecked")
    public JavaPlugin enable() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
        commands.forEach((command, properties) -> {
            commandNames.put(command, command);
            usages.put(command, String.valueOf(properties.get("usage")));
            for (Object alias : (List<Object>) properties.getOrDefault("aliases", List.of())) {
                commandNames.put(alias.toString().toLowerCase(), command);
            }
        });

        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), logger);
        plugin.onEnable();
        tick();
        return plugin;
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Runs the tasks scheduled before this tick; those they schedule wait for the next one. */
    public void tick() {
        for (int i = tasks.size(); i > 0; i--) {
            tasks.poll().run();
        }
    }

    /** Handles one typed line: join, quit, chat, op, as, or a console command. */
    public void dispatch(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1]);
            // quit only marks the player offline; Bukkit would also fire a PlayerQuitEvent, which
            // no listener receives here.
            case "quit" -> online(words[1]).online = false;
            case "op" -> player(words[1]).op = true;
            case "chat" -> {
                StandInPlayer player = online(words[1]);
                // The chat event is fired synchronously on the calling thread here, whereas Bukkit
                // usually fires AsyncPlayerChatEvent off the main thread.
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
                callEvent(event);
                if (!event.isCancelled()) {
                    out.println("<" + player.getName() + "> " + line.trim().split("\\s+", 3)[2]);
                }
            }
            case "as" -> command(online(words[1]), Arrays.copyOfRange(words, 2, words.length));
            default -> command(console, words);
        }
    }

    private void join(String name) {
        StandInPlayer player = player(name);
        PlayerLoginEvent login = new PlayerLoginEvent(player);
        callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            out.println(player.getName() + " не пущен: " + login.getKickMessage());
            return;
        }
        player.online = true;
        // playedBefore is set before PlayerJoinEvent fires, so hasPlayedBefore() is true even on a
        // first join; in Bukkit it is still false during the first join.
        player.playedBefore = true;
        callEvent(new PlayerJoinEvent(player));
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].replaceFirst("^/", "").toLowerCase();
        String name = commandNames.get(label);
        if (name == null) {
            sender.sendMessage("Неизвестная команда: " + label);
        } else if (!plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, 1, words.length))) {
            // The usage text is sent as written in plugin.yml; Bukkit first replaces <command> in
            // it with the label.
            sender.sendMessage(usages.get(name));
        }
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(name, out));
    }

    private StandInPlayer online(String name) {
        Player player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException("Игрок не в сети: " + name);
        return (StandInPlayer) player;
    }

    /**
     * Handlers run in registration order without EventPriority, and a handler's exception is
     * rethrown and stops the dispatch; Bukkit sorts handlers by priority and logs such an
     * exception instead.
     */
    private void callEvent(PlayerEvent event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored; Bukkit ties the listener's handlers to that plugin.
        listeners.add(listener);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        tasks.add(task);
        return new BukkitTask() {
        };
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name matches here; Bukkit's getPlayer(String) also falls
        // back to matching a name prefix.
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.online && p.uuid.equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    /** The console, or the base of a player: every message is printed with its receiver's name. */
    static class Sender implements CommandSender {
        final String name;
        final PrintStream out;
        boolean op;

        Sender(String name, PrintStream out) {
            this.name = name;
            this.out = out;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            out.println(name + ": " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Any permission is granted exactly when op is set; Bukkit checks the permission node
            // and its default.
            return op;
        }
    }

    /** As on an offline-mode server, the UUID is the name-based one of "OfflinePlayer:" + name. */
    static class StandInPlayer extends Sender implements Player {
        final UUID uuid;
        boolean online;
        boolean playedBefore;

        StandInPlayer(String name, PrintStream out) {
            super(name, out);
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public boolean hasPlayedBefore() {
            return playedBefore;
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public void kickPlayer(String message) {
            // Kicking only marks the player offline and prints; Bukkit also fires PlayerKickEvent
            // and PlayerQuitEvent.
            online = false;
            out.println(name + " кикнут: " + message);
        }
    }

    /** Usage: StandInServer FOLDER, then typed lines on standard input until "stop". */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"), out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        server.enable();
        while (true) {
            server.tick();
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null || line.isBlank()) continue;
            if (line.trim().equals("stop")) break;
            try {
                server.dispatch(line);
            } catch (RuntimeException e) {
                out.println("Ошибка: " + e);
            }
        }
        server.disable();
    }
}
