// Part of a stand-in console host, not a Minecraft server: written from the plug-in's calls.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in host: loads the plug-in named by plugin.yml and plays console lines against it
 * (see the README). Each line's output is printed and also returned by {@link #line(String)}.
 */
public final class ConsoleServer implements Server {
    private final File runFolder;
    private final PrintStream out;
    private final Thread primaryThread = Thread.currentThread();
    private final PluginManager pluginManager = new PluginManager();
    private final TickScheduler scheduler = new TickScheduler();
    private final StandInWorld world = new StandInWorld(this);
    private final Logger logger = logger("Server");
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<StandInPlayer> players = new ArrayList<>();
    private final CommandSender console = new ConsoleSender();
    private JavaPlugin plugin;
    private List<String> captured;
    private boolean stopped;

    private ConsoleServer(File runFolder, PrintStream out) {
        this.runFolder = runFolder;
        this.out = out;
    }

    /** Starts a host in the run folder and enables the plug-in. */
    public static ConsoleServer start(File runFolder, PrintStream out) {
        ConsoleServer server = new ConsoleServer(runFolder, out);
        Bukkit.setServer(server);
        server.enable();
        server.scheduler.drain();
        return server;
    }

    /**
     * Handles one console line, runs the queued tasks, prints the windows that opened or changed
     * and returns every line printed meanwhile.
     */
    public List<String> line(String consoleLine) {
        List<String> lines = new ArrayList<>();
        captured = lines;
        try {
            handle(consoleLine);
            scheduler.drain();
            printWindows();
        } finally {
            captured = null;
        }
        return lines;
    }

    /** Disables the plug-in and drops its handlers and tasks; a second call does nothing. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (plugin != null && plugin.isEnabled()) {
            try {
                plugin.onDisable();
            } catch (Throwable e) {
                logger.severe("Error occurred while disabling " + plugin.getName() + ": " + e);
            }
            plugin.setEnabled(false);
        }
        pluginManager.unregisterAll();
        scheduler.clear();
        for (StandInPlayer player : players) {
            player.setOnline(false);
        }
        players.clear();
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    /** Run folder args[0] (default "server"); reads console lines until "stop" or end of input. */
    public static void main(String[] args) throws IOException {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ConsoleServer server = start(new File(args.length > 0 ? args[0] : "server"), stdout);
        server.print("[host] ready");
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String text;
        while ((text = reader.readLine()) != null && !text.trim().equals("stop")) {
            server.line(text);
        }
        server.stop();
    }

    /** Reads plugin.yml, registers its commands, creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    private void enable() {
        Map<String, Object> description;
        try (InputStream in = ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("plugin.yml is not on the classpath");
            }
            description = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not read plugin.yml", e);
        }
        String name = String.valueOf(description.get("name"));
        Object commandList = description.get("commands");
        if (commandList instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) commandList).entrySet()) {
                Map<String, Object> options = entry.getValue() instanceof Map
                        ? (Map<String, Object>) entry.getValue() : Collections.emptyMap();
                Object usage = options.get("usage");
                PluginCommand command = new PluginCommand(entry.getKey(), usage == null ? null : usage.toString());
                commands.put(entry.getKey().toLowerCase(Locale.ENGLISH), command);
                Object aliases = options.get("aliases");
                List<Object> aliasList = aliases instanceof List ? (List<Object>) aliases
                        : aliases == null ? Collections.emptyList() : Collections.singletonList(aliases);
                for (Object alias : aliasList) {
                    commands.put(alias.toString().toLowerCase(Locale.ENGLISH), command);
                }
            }
        }

        // The plug-in sees a plugin under this name as always loaded, whatever is installed. On a
        // Bukkit server, getPlugin returns null for a plugin that is not loaded.
        pluginManager.addPlugin(new NamedPlugin("PlaceholderAPI"));
        try {
            plugin = Class.forName(String.valueOf(description.get("main")), true, ConsoleServer.class.getClassLoader())
                    .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create the main class of " + name, e);
        }
        plugin.initStandIn(name, new File(runFolder, "plugins/" + name), logger(name));
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            logger.severe("Error occurred while enabling " + name + ": " + e);
            e.printStackTrace();
            plugin.setEnabled(false);
        }
    }

    private void handle(String text) {
        String[] words = text.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        if (words[0].endsWith(":")) {
            String rest = text.trim().substring(words[0].length()).stripLeading();
            senderLine(words[0].substring(0, words[0].length() - 1), rest);
            return;
        }
        switch (words[0]) {
            case "join":
                join(words);
                return;
            case "give":
                give(words);
                return;
            case "tab":
                tab(text.stripLeading().substring("tab".length()).stripLeading());
                return;
            case "click":
                click(words);
                return;
            case "perm":
                if (words.length != 3) {
                    print("[host] usage: perm NAME NODE");
                    return;
                }
                break;
            case "close":
            case "inv":
            case "quit":
                if (words.length != 2) {
                    print("[host] usage: " + words[0] + " NAME");
                    return;
                }
                break;
            default:
                print("[host] unknown line: " + text.trim());
                return;
        }
        StandInPlayer player = online(words[1]);
        if (player == null) {
            return;
        }
        if (words[0].equals("perm")) {
            player.grant(words[2]);
        } else if (words[0].equals("close")) {
            player.closeInventory();
        } else if (words[0].equals("inv")) {
            print("[" + player.getName() + "] inventory:");
            slotLines(player.getInventory()).forEach(this::print);
        } else {
            player.closeInventory();
            pluginManager.callEvent(new PlayerQuitEvent(player));
            player.setOnline(false);
            players.remove(player);
        }
    }

    private void join(String[] words) {
        if (words.length < 2 || words.length > 3 || (words.length == 3 && !words[2].equals("op"))) {
            print("[host] usage: join NAME [op]");
        } else if (getPlayer(words[1]) != null) {
            print("[host] " + words[1] + " is already online");
        } else {
            players.add(new StandInPlayer(this, words[1], words.length == 3));
        }
    }

    /**
     * "NAME: /COMMAND ARGS" runs a command, "NAME: TEXT" chats (closing the player's window first,
     * as a game client does); NAME "console" is the console.
     */
    private void senderLine(String name, String text) {
        if (name.equalsIgnoreCase("console")) {
            if (text.startsWith("/")) {
                dispatch(console, text.substring(1));
            } else {
                print("[host] the console only runs commands");
            }
            return;
        }
        StandInPlayer player = online(name);
        if (player == null) {
            return;
        }
        // A game client closes its open window before the chat box opens.
        player.closeInventory();
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        // The chat event is called here on the thread that reads the console, so isPrimaryThread
        // is true inside its handlers. Bukkit fires player chat as AsyncPlayerChatEvent off the
        // main server thread, where isPrimaryThread is false.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            print("<" + player.getName() + "> " + event.getMessage());
        }
    }

    /** Runs "command args" for the sender. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts.length == 0 ? "" : parts[0].toLowerCase(Locale.ENGLISH);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            logger.severe("Unhandled exception executing command '" + commandLine + "' in plugin "
                    + plugin.getName() + ": " + e);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
    }

    private void give(String[] words) {
        if (words.length < 3 || words.length > 4) {
            print("[host] usage: give NAME MATERIAL [N]");
            return;
        }
        StandInPlayer player = online(words[1]);
        Material material = Material.matchMaterial(words[2]);
        if (player == null) {
            return;
        }
        if (material == null) {
            print("[host] unknown material " + words[2]);
            return;
        }
        int amount;
        try {
            amount = words.length == 4 ? Integer.parseInt(words[3]) : 1;
        } catch (NumberFormatException e) {
            print("[host] not a number: " + words[3]);
            return;
        }
        for (ItemStack rest : player.getInventory().addItem(new ItemStack(material, amount)).values()) {
            world.dropItem(player.getLocation(), rest);
        }
    }

    /**
     * "NAME COMMAND ARGS": a line ending in a space keeps a trailing empty argument. A command
     * without a TabCompleter (or one returning null) completes online player names.
     */
    private void tab(String rest) {
        int space = rest.indexOf(' ');
        if (space < 0) {
            print("[host] usage: tab NAME COMMAND ARGS");
            return;
        }
        String name = rest.substring(0, space);
        CommandSender sender = name.equalsIgnoreCase("console") ? console : online(name);
        if (sender == null) {
            return;
        }
        String[] parts = rest.substring(space + 1).split(" ", -1);
        String label = (parts[0].startsWith("/") ? parts[0].substring(1) : parts[0]).toLowerCase(Locale.ENGLISH);
        PluginCommand command = commands.get(label);
        if (command == null) {
            print("[host] unknown command " + label);
            return;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        List<String> completions = null;
        TabCompleter completer = command.getTabCompleter();
        if (completer != null) {
            try {
                completions = completer.onTabComplete(sender, command, label, args);
            } catch (Throwable e) {
                logger.severe("Unhandled exception during tab completion for command '/" + String.join(" ", parts)
                        + "' in plugin " + plugin.getName() + ": " + e);
                completions = Collections.emptyList();
            }
        }
        if (completions == null) {
            String prefix = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
            completions = new ArrayList<>();
            for (StandInPlayer player : players) {
                if (player.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    completions.add(player.getName());
                }
            }
        }
        String shown = sender == console ? "console" : sender.getName();
        print("[" + shown + "] tab:" + (completions.isEmpty() ? "" : " " + String.join(", ", completions)));
    }

    /**
     * "NAME RAWSLOT [right|shift]" on the open window. Unless a handler cancels the click (or
     * closes the window), the cursor and the clicked slot swap; a shift-click instead moves the
     * stack into the other inventory, as addItem does, and what does not fit stays.
     */
    private void click(String[] words) {
        if (words.length < 3 || words.length > 4) {
            print("[host] usage: click NAME RAWSLOT [right|shift]");
            return;
        }
        StandInPlayer player = online(words[1]);
        if (player == null) {
            return;
        }
        InventoryView view = player.openView();
        if (view == null) {
            print("[host] " + player.getName() + " has no window open");
            return;
        }
        ClickType type = words.length == 3 ? ClickType.LEFT
                : words[3].equals("right") ? ClickType.RIGHT
                : words[3].equals("shift") ? ClickType.SHIFT_LEFT : null;
        int raw;
        try {
            raw = Integer.parseInt(words[2]);
        } catch (NumberFormatException e) {
            raw = -1;
        }
        int slots = view.getTopInventory().getSize() + view.getBottomInventory().getSize();
        if (type == null || raw < 0 || raw >= slots) {
            print("[host] usage: click NAME RAWSLOT [right|shift] (raw slots 0-" + (slots - 1) + ")");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, raw, type);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && player.openView() == view) {
            Inventory clicked = event.getClickedInventory();
            ItemStack item = clicked.getItem(event.getSlot());
            if (event.isShiftClick()) {
                Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                clicked.setItem(event.getSlot(), item == null ? null : other.addItem(item).get(0));
            } else {
                clicked.setItem(event.getSlot(), view.getCursor());
                view.setCursor(item);
            }
        }
    }

    /** Prints each online player's window when it opened or its rendering changed. */
    private void printWindows() {
        for (StandInPlayer player : players) {
            InventoryView view = player.openView();
            if (view == null) {
                player.shownView = null;
                player.shownRender = null;
                continue;
            }
            List<String> lines = new ArrayList<>();
            lines.add("[" + player.getName() + "] sees \"" + ChatColor.stripColor(view.getTitle()) + "\" ("
                    + view.getTopInventory().getSize() + ")");
            lines.addAll(slotLines(view.getTopInventory()));
            if (view.getCursor() != null) {
                lines.add("  cursor " + view.getCursor().getType().name() + " x" + view.getCursor().getAmount());
            }
            String render = String.join("\n", lines);
            if (view != player.shownView || !render.equals(player.shownRender)) {
                lines.forEach(this::print);
                player.shownView = view;
                player.shownRender = render;
            }
        }
    }

    /** "  SLOT MATERIAL xN "name" | lore | lore glowing" for each filled slot, colours stripped. */
    private static List<String> slotLines(Inventory inventory) {
        List<String> lines = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) {
                continue;
            }
            StringBuilder line = new StringBuilder("  " + slot + " " + item.getType().name() + " x" + item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) {
                line.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
            }
            if (meta.hasLore()) {
                for (String lore : meta.getLore()) {
                    line.append(" | ").append(ChatColor.stripColor(lore));
                }
            }
            if (!item.getEnchantments().isEmpty()) {
                line.append(" glowing");
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The online player, or null after printing a host error. */
    private StandInPlayer online(String name) {
        StandInPlayer player = (StandInPlayer) getPlayer(name);
        if (player == null) {
            print("[host] no player " + name + " online");
        }
        return player;
    }

    /** Prints one output line and records it for the running {@link #line(String)}. */
    void print(String text) {
        out.println(text);
        if (captured != null) {
            captured.add(text);
        }
    }

    StandInWorld world() {
        return world;
    }

    /** A logger printing "[LEVEL] [prefix] text" to the host output only. */
    private Logger logger(String prefix) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String text = ChatColor.stripColor(record.getMessage());
                print("[" + record.getLevel().getName() + "] [" + prefix + "] " + text);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public TickScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // Any size is accepted here. Bukkit's createInventory throws IllegalArgumentException when
        // the size is not a multiple of 9.
        return new SimpleInventory(holder, size, title);
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name match, ignoring case, is found here. Bukkit's getPlayer(String) also
        // falls back to a partial match: an online player whose name starts with the given text,
        // preferring the closest length.
        for (StandInPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ENGLISH));
    }

    /** The server console: every permission; messages print as "[console] text". */
    private final class ConsoleSender implements CommandSender {

        @Override
        public void sendMessage(String message) {
            print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }
}
