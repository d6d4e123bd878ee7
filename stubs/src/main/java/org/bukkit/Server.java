// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: loads and enables plug-ins with their data under plugins/, keeps the players that have
 * joined (their names, a line each, in players.txt, so they stay known offline players after a
 * restart), dispatches their commands, clicks and deaths, and ticks. Everything it shows goes to out,
 * a line at a time.
 */
public class Server {
    private final File folder;
    private final File knownPlayers;
    private final Consumer<String> out;
    private final Logger logger;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world", this);
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** An offline player, or one never seen: by name it keeps that name, by UUID its name is null. */
    private record Offline(Server server, UUID id, String name) implements OfflinePlayer {
        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return id;
        }

        public boolean isOnline() {
            return getPlayer() != null;
        }

        public Player getPlayer() {
            Player player = server.find(id);
            return player == null ? null : player.getPlayer();
        }

        public boolean hasPlayedBefore() {
            return server.find(id) != null;
        }
    }

    public Server(File folder, Consumer<String> out) throws IOException {
        this.folder = folder;
        this.out = out;
        this.logger = newLogger(null);
        this.knownPlayers = new File(folder, "players.txt");
        if (knownPlayers.isFile()) {
            for (String name : Files.readAllLines(knownPlayers.toPath())) players.add(new Player(this, name, offlineUuid(name)));
        }
        Bukkit.setServer(this);
    }

    public synchronized void print(String line) {
        out.accept(line);
    }

    /** A logger whose lines, with the prefix, go to out. */
    public Logger newLogger(String prefix) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] " + (prefix == null ? "" : "[" + prefix + "] ") + record.getMessage();
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line += "\n" + trace;
                }
                print(line);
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

    // ----- plug-ins -----

    /** Loads the plug-in whose plugin.yml the loader holds: its main class, commands and permissions. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), loader);
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(command -> commands.put(command.toLowerCase(), new PluginCommand(command, plugin)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, permission) -> permissionDefaults.put(node, String.valueOf(permission.get("default"))));
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            plugin.getLogger().info("Enabling plug-in");
            try {
                plugin.onEnable();
            } catch (RuntimeException e) {
                plugin.getLogger().log(java.util.logging.Level.SEVERE, "Error while enabling", e);
            }
        }
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            plugin.getLogger().info("Disabling plug-in");
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                plugin.getLogger().log(java.util.logging.Level.SEVERE, "Error while disabling", e);
            }
            scheduler.cancelTasks(plugin);
        }
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Logger getLogger() {
        return logger;
    }

    public World getWorld() {
        return world;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Ops hold every permission; others those whose plugin.yml default is true. */
    public boolean permits(boolean op, String permission) {
        // Only a plugin.yml default of exactly true grants a node to non-ops, and ops get every
        // node whatever its default; in Bukkit a default of false withholds the node from ops too,
        // and a default of not op grants it to non-ops only.
        return op || "true".equals(permissionDefaults.get(permission));
    }

    // ----- players -----

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Player join(String name, boolean op) {
        Player player = players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        if (player == null) {
            player = new Player(this, name, offlineUuid(name));
            players.add(player);
            try {
                Files.writeString(knownPlayers.toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        player.setOp(op);
        player.setOnline(true);
        print(player.getName() + " joined the game");
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        player.setOnline(false);
        print(player.getName() + " left the game");
    }

    private Player find(UUID id) {
        return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** The online player with this name, ignoring case, or null. */
    public Player getPlayer(String name) {
        // Only a full name, ignoring case, matches here; Bukkit's getPlayer by name also falls
        // back to an online player whose name starts with the given text.
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.stream().filter(Player::isOnline).toList();
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return players.stream().map(p -> new Offline(this, p.getUniqueId(), p.getName())).toArray(OfflinePlayer[]::new);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player known = players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        if (known == null) return new Offline(this, offlineUuid(name), name);
        return known.isOnline() ? known : new Offline(this, known.getUniqueId(), known.getName());
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = find(id);
        if (known != null && known.isOnline()) return known;
        return new Offline(this, id, known == null ? null : known.getName());
    }

    // ----- what players and the console do -----

    /** Runs a command line, with or without its slash, for the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for a partly typed command line; the last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * A click on a raw slot of the player's open window. Unless a handler cancels it, placed goes into
     * the slot, or, with nothing placed, the top window's stack there moves into the player's inventory.
     */
    public InventoryClickEvent click(Player player, int rawSlot, ItemStack placed) {
        Inventory top = player.getOpenWindow();
        if (top == null || rawSlot < 0 || rawSlot >= top.getSize() + 36) {
            print("[" + player.getName() + "] no window slot " + rawSlot);
            return null;
        }
        boolean inTop = rawSlot < top.getSize();
        Inventory inventory = inTop ? top : player.getInventory();
        // Below the window come the player's 27 storage slots, then the 9 hotbar slots.
        int own = rawSlot - top.getSize();
        int slot = inTop ? rawSlot : own < 27 ? own + 9 : own - 27;
        InventoryClickEvent event = new InventoryClickEvent(player, top, rawSlot, inventory.getItem(slot));
        pluginManager.callEvent(event);
        if (event.isCancelled()) return event;
        if (placed != null) {
            inventory.setItem(slot, placed);
        } else if (inTop && top.getItem(slot) != null) {
            Map<Integer, ItemStack> rest = player.getInventory().addItem(top.getItem(slot));
            top.setItem(slot, rest.get(0));
        }
        return event;
    }

    public void kill(Player victim, Player killer) {
        victim.setKiller(killer);
        print(victim.getName() + " was slain by " + killer.getName());
        pluginManager.callEvent(new PlayerDeathEvent(victim));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public void printWindow(String header, Inventory window) {
        StringBuilder text = new StringBuilder("[window] " + header + ": " + ChatColor.stripColor(window.getTitle()));
        for (int slot = 0; slot < window.getSize(); slot++) {
            ItemStack item = window.getItem(slot);
            if (item != null && !item.getType().isAir()) text.append("\n  ").append(slot).append(": ").append(describe(item));
        }
        print(text.toString());
    }

    /** Material, amount, display name, enchantments and lore, without colour codes. */
    public static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String text = item.getType() + " x" + item.getAmount();
        if (!meta.getDisplayName().isEmpty()) text += " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"";
        if (!item.getEnchantments().isEmpty()) text += " " + item.getEnchantments();
        if (meta.getLore() != null) text += " " + meta.getLore().stream().map(ChatColor::stripColor).toList();
        return text;
    }
}
