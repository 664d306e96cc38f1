/* Stand-in for a Minecraft 1.16.5 server: loads plug-ins and is driven from its console. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * A plain server: worlds world, world_nether and world_the_end; the plug-ins in plugins/; their
 * commands, permissions and listeners; a scheduler that runs by ticks. A console line that starts
 * with @ drives the stand-in, any other is a console command (stop ends it).
 */
public class StandInServer implements Server, PluginManager {
    private final PrintStream out;
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Map<String, Boolean>> permissions = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public StandInServer(PrintStream out) {
        this.out = out;
        for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
            worlds.add(new World() {
                @Override
                public String getName() {
                    return name;
                }
            });
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        final StandInServer server = new StandInServer(System.out);
        server.loadPlugins(new File("plugins"));
        server.enablePlugins();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.console(line)) {
            // one console line after another
        }
        if (line == null) server.shutdown();
        System.exit(0);
    }

    public void print(String line) {
        out.println(line);
    }

    private Logger logger(String name) {
        return new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                print("[" + record.getLevel() + "] " + (name.isEmpty() ? "" : "[" + name + "] ") + record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace(out);
            }
        };
    }

    /**
     * Loads every jar of the folder as a plug-in.
     */
    public void loadPlugins(File folder) throws IOException {
        final File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Jars load in the order listFiles returns, with no ordering by depend or softdepend as
        // Bukkit has, so a plug-in may load before one it needs.
        for (File jar : jars) {
            loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
        }
    }

    /**
     * Loads the plug-in whose plugin.yml the class loader holds: creates its main class, and
     * registers its commands and permissions.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException {
        final Map<String, Object> yml;
        try (InputStream stream = loader.getResource("plugin.yml").openStream()) {
            yml = new Yaml().load(stream);
        }
        final String name = String.valueOf(yml.get("name"));
        final PluginDescriptionFile description = new PluginDescriptionFile(name, String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
        final JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IOException("Cannot create " + description.getMain(), ex);
        }
        plugin.init(description, new File("plugins", name), loader, logger(name));
        final Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", new HashMap<>());
        declared.forEach((label, settings) -> {
            final PluginCommand command = new PluginCommand(label, plugin);
            final Map<String, Object> values = settings == null ? new HashMap<>() : settings;
            final Object aliases = values.getOrDefault("aliases", new ArrayList<>());
            command.setAliases(aliases instanceof List ? (List<String>) aliases : Arrays.asList(String.valueOf(aliases)));
            command.setUsage(String.valueOf(values.getOrDefault("usage", "")));
            commands.put(label.toLowerCase(), command);
            command.getAliases().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
        });
        final Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", new HashMap<>());
        perms.forEach((perm, settings) -> permissionDefaults.put(perm.toLowerCase(),
                String.valueOf(settings == null ? "op" : settings.getOrDefault("default", "op")).toLowerCase()));
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            print("[INFO] [" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable ex) {
                print("[ERROR] Error occurred while enabling " + plugin.getName());
                ex.printStackTrace(out);
            }
        }
        scheduler.runDue();
    }

    /**
     * Disables the plug-ins, as stop does before the server exits.
     */
    public void shutdown() {
        for (JavaPlugin plugin : plugins) {
            print("[INFO] [" + plugin.getName() + "] Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(false);
            } catch (Throwable ex) {
                print("[ERROR] Error occurred while disabling " + plugin.getName());
                ex.printStackTrace(out);
            }
            scheduler.cancelTasks(plugin);
        }
        registrations.clear();
    }

    /**
     * Runs one console line; false once the server has stopped.
     */
    public boolean console(String line) {
        final String[] words = line.trim().split(" +");
        try {
            if (line.trim().isEmpty()) return true;
            if (!line.startsWith("@")) {
                if (words[0].equalsIgnoreCase("stop")) {
                    print("[INFO] Stopping the server");
                    shutdown();
                    return false;
                }
                dispatch(console, line.trim());
            } else if (words[0].equals("@wait")) {
                final int ticks = (int) Math.round(Double.parseDouble(words[1]) * 20);
                for (int i = 0; i < ticks; i++) scheduler.tick();
            } else if (words[0].equals("@tab")) {
                final CommandSender sender = words[1].equalsIgnoreCase("console") ? console : online(words[1]);
                final String rest = line.substring(line.indexOf(words[1]) + words[1].length() + 1);
                final List<String> completions = tabComplete(sender, rest);
                print("[" + sender.getName() + "] tab: " + (completions.isEmpty() ? "(none)" : String.join(", ", completions)));
            } else if (words[0].equals("@join")) {
                if (words.length > 2 && words[2].equalsIgnoreCase("op")) ops.add(words[1].toLowerCase());
                join(words[1]);
            } else if (words[0].equals("@as")) {
                final StandInPlayer player = online(words[1]);
                final String command = line.substring(line.indexOf(words[1]) + words[1].length()).trim();
                print("[INFO] " + player.getName() + " issued server command: /" + command);
                dispatch(player, command);
            } else if (words[0].equals("@quit")) {
                final StandInPlayer player = online(words[1]);
                callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
                players.remove(player.getName().toLowerCase());
                print("[INFO] " + player.getName() + " left the game");
            } else if (words[0].equals("@kick")) {
                final StandInPlayer player = online(words[1]);
                final PlayerKickEvent kick = new PlayerKickEvent(player, "Kicked by an operator", player.getName() + " left the game");
                callEvent(kick);
                if (kick.isCancelled()) {
                    print("[INFO] The kick of " + player.getName() + " was cancelled");
                } else {
                    callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
                    players.remove(player.getName().toLowerCase());
                    print("[INFO] " + player.getName() + " was kicked");
                }
            } else if (words[0].equals("@op")) {
                ops.add(words[1].toLowerCase());
                print("[INFO] Made " + words[1] + " a server operator");
            } else if (words[0].equals("@perm")) {
                permissions.computeIfAbsent(words[1].toLowerCase(), name -> new HashMap<>()).put(words[2].toLowerCase(), Boolean.parseBoolean(words[3]));
                print("[INFO] Set " + words[2] + " of " + words[1] + " to " + Boolean.parseBoolean(words[3]));
            } else if (words[0].equals("@move")) {
                final StandInPlayer player = online(words[1]);
                final Location to = destination(player, words);
                player.move(to);
                print("[INFO] " + player.getName() + " walked to " + to.getWorld().getName() + " " + words[2] + " " + words[3] + " " + words[4]);
            } else if (words[0].equals("@tp")) {
                // As the server's /tp: a teleport event of cause COMMAND.
                final StandInPlayer player = online(words[1]);
                final Location to = destination(player, words);
                print("[INFO] Teleporting " + player.getName() + " to " + to.getWorld().getName() + " " + words[2] + " " + words[3] + " " + words[4]);
                player.teleport(to, PlayerTeleportEvent.TeleportCause.COMMAND);
            } else {
                throw new IllegalArgumentException("Unknown stand-in line");
            }
        } catch (RuntimeException ex) {
            print("[stand-in] " + (ex.getMessage() == null ? ex : ex.getMessage()) + ". Lines: @join NAME [op], @quit NAME, @kick NAME, @op NAME,"
                    + " @perm NAME PERMISSION true|false, @as NAME COMMAND LINE, @tab NAME|console COMMAND LINE,"
                    + " @move NAME X Y Z [WORLD], @tp NAME X Y Z [WORLD], @wait SECONDS, or a console command (stop ends the server)");
        }
        scheduler.runDue();
        return true;
    }

    /**
     * The place that "NAME X Y Z [WORLD]" names; the player's world and facing where none is given.
     */
    private Location destination(StandInPlayer player, String[] words) {
        final World world = words.length > 5 ? getWorld(words[5]) : player.getWorld();
        if (world == null) throw new IllegalArgumentException("No world " + words[5]);
        return new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                player.getLocation().getYaw(), player.getLocation().getPitch());
    }

    private StandInPlayer online(String name) {
        final StandInPlayer player = players.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void join(String name) {
        if (players.containsKey(name.toLowerCase())) throw new IllegalArgumentException(name + " is online already");
        final StandInPlayer player = new StandInPlayer(this, name, new Location(worlds.get(0), 0, 64, 0));
        players.put(name.toLowerCase(), player);
        print("[INFO] " + name + " joined the game" + (isOp(name) ? " (op)" : ""));
        callEvent(new PlayerJoinEvent(player, name + " joined the game"));
    }

    private void dispatch(CommandSender sender, String line) {
        final String[] parts = line.split(" ");
        final PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            // The executor stays null unless the plug-in sets one, so such a command ends in the
            // internal-error message; Bukkit's PluginCommand falls back to the owning plug-in as
            // its executor.
            if (!command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
                // An empty usage still sends one empty line here, while Bukkit sends the usage
                // only when it is not empty.
                for (String usage : command.getUsage().replace("<command>", parts[0]).split("\n")) sender.sendMessage(usage);
            }
        } catch (Throwable ex) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            ex.printStackTrace(out);
        }
    }

    private List<String> tabComplete(CommandSender sender, String line) {
        final String[] parts = line.split(" ", -1);
        final PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || parts.length < 2) return new ArrayList<>();
        final String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        final List<String> completions = command.getTabCompleter() == null ? null : command.getTabCompleter().onTabComplete(sender, command, parts[0], args);
        if (completions != null) return completions;
        // The default: names of online players.
        return players.values().stream().map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(args[args.length - 1].toLowerCase())).collect(Collectors.toList());
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /**
     * A permission set by @perm, else the default plugin.yml declares; an undeclared one is op-only.
     */
    public boolean hasPermission(Player player, String permission) {
        final Boolean set = permissions.getOrDefault(player.getName().toLowerCase(), new HashMap<>()).get(permission.toLowerCase());
        if (set != null) return set;
        final String def = permissionDefaults.get(permission.toLowerCase());
        // Only the exact spellings op, not op and true are told apart here, so forms such as
        // notop, !op or isop count as false; Bukkit also reads those forms as op or not op.
        if (def == null || def.equals("op")) return player.isOp();
        if (def.equals("not op")) return !player.isOp();
        return def.equals("true");
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned and the plug-in argument is dropped, so handlers leave
        // only all at once in shutdown; Bukkit also registers the listener class's non-public
        // handlers, refuses a plug-in that is not enabled, and drops one plug-in's handlers when
        // that plug-in is disabled.
        for (Method method : listener.getClass().getMethods()) {
            final EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            registrations.add(new Registration(listener, method, handler));
        }
    }

    /**
     * Hands the event to the listeners by priority, LOWEST first, skipping those that ignore a
     * cancelled event once it is cancelled.
     */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Registration registration : new ArrayList<>(registrations)) {
                if (registration.handler.priority() != priority || !registration.method.getParameterTypes()[0].isInstance(event)) continue;
                if (registration.handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
                try {
                    registration.method.invoke(registration.listener, event);
                } catch (InvocationTargetException | IllegalAccessException ex) {
                    print("[ERROR] Could not pass event " + event.getClass().getSimpleName() + " to " + registration.listener.getClass().getName());
                    (ex instanceof InvocationTargetException ? ex.getCause() : ex).printStackTrace(out);
                }
            }
        }
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.16.5)";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name matches here; Bukkit's getPlayer(String) also
        // returns the closest online name that starts with the given text.
        return players.get(name.toLowerCase());
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(String name) {
        // The world name must match in case here, unlike Bukkit, which looks worlds up without
        // regard to case.
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    private static final class Registration {
        private final Listener listener;
        private final Method method;
        private final EventHandler handler;

        private Registration(Listener listener, Method method, EventHandler handler) {
            this.listener = listener;
            this.method = method;
            this.handler = handler;
        }
    }
}
