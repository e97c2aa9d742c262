// Stand-in for a Minecraft server, which is not rebuilt here: it loads the plugin that plugin.yml
// names, plays the host's part for the console lines below and prints what players receive.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines: {@code <player> /<command> [args]}, {@code console /<command> [args]},
 * {@code <player> chat|menu|click <slot> [left|right|shift]|hit <player>|kill <player>|perm <node>|
 * world <name>|money [amount]|quit}, {@code papi <player> <text>} and {@code wait <ticks>}.
 * A player joins when first named; each line ends with one tick.
 */
public final class StandInServer {
    public static StandInServer current;

    final Map<UUID, Player> players = new LinkedHashMap<>();
    final Map<String, World> worlds = new HashMap<>();
    public final PluginManager pluginManager = new PluginManager();
    final ServicesManager servicesManager = new ServicesManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final Set<String> defaultPermissions = new HashSet<>();
    private final File root;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    public final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("console: " + ChatColor.stripColor(message)); }
        @Override public boolean hasPermission(String node) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };
    private JavaPlugin plugin;

    /** The plugin's folder is root/plugins/name; with vault, Vault and a money store are there. */
    public StandInServer(File root, PrintStream out, boolean vault) {
        this.root = root;
        this.out = out;
        current = this;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : " " + Arrays.toString(record.getThrown().getStackTrace())));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        world("world");
        if (vault) {
            pluginManager.addPlugin(() -> "Vault");
            servicesManager.register(Economy.class, new MemoryEconomy());
        }
        pluginManager.addPlugin(() -> "PlaceholderAPI");
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("run"), System.out, true);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) server.run(line);
        server.stop();
    }

    public static void print(String line) {
        synchronized (current.out) {
            current.out.println(line);
        }
    }

    /** Loads and enables the plugin, then runs one tick. */
    public JavaPlugin start() throws Exception {
        Map<String, Object> yaml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yaml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        description.getPermissions().forEach((node, permission) -> {
            // Only a default of true counts as granted; Bukkit's op, not op and false defaults all
            // count as not granted here.
            if ("true".equals(String.valueOf(permission.get("default")))) defaultPermissions.add(node);
        });
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(root, "plugins/" + description.getName()), logger);
        pluginManager.addPlugin(plugin);
        plugin.onEnable();
        // Time moves only one tick after start, after each line and per wait tick, not twenty
        // times a second as on a real server.
        scheduler.tick();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    public World world(String name) {
        return worlds.computeIfAbsent(name, key -> () -> key);
    }

    /** The named player, joined now if not online. */
    public Player player(String name) {
        Player player = players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
                .orElseGet(() -> new Player(name, new Location(world("world"), 0, 64, 0, 0, 0)));
        players.put(player.getUniqueId(), player);
        // Joining here fires no PlayerJoinEvent, unlike a real server.
        player.setOnline(true);
        return player;
    }

    /** Runs one console line, then one tick; a failure is logged as the server would. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) return;
        try {
            handle(words, line.trim().substring(words[0].length()).trim());
            scheduler.tick();
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Could not run \"" + line + "\": " + e, e);
        }
    }

    private void handle(String[] words, String rest) {
        if (words[0].equals("wait")) {
            for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                scheduler.tick();
            }
            return;
        }
        if (words[0].equals("papi")) {
            print("papi: " + placeholders(player(words[1]), rest.substring(words[1].length()).trim()));
            return;
        }
        CommandSender sender = words[0].equals("console") ? console : player(words[0]);
        if (rest.startsWith("/")) {
            dispatch(sender, rest.substring(1));
            return;
        }
        Player player = (Player) sender;
        switch (words[1]) {
            case "chat" -> chat(player, rest.substring(4).trim());
            case "menu" -> showMenu(player);
            case "click" -> pluginManager.callEvent(new InventoryClickEvent(player,
                    player.getOpenInventory().getTopInventory(), Integer.parseInt(words[2]),
                    words.length < 4 ? ClickType.LEFT : switch (words[3]) {
                        case "right" -> ClickType.RIGHT;
                        case "shift" -> ClickType.SHIFT_LEFT;
                        default -> ClickType.LEFT;
                    }));
            case "hit" -> {
                EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, player(words[2]));
                pluginManager.callEvent(event);
                print(words[2] + (event.isCancelled() ? " was not hurt by " : " was hurt by ") + player.getName());
            }
            case "kill" -> {
                Player victim = player(words[2]);
                victim.setKiller(player);
                pluginManager.callEvent(new PlayerDeathEvent(victim));
                print(victim.getName() + " was slain by " + player.getName());
            }
            case "perm" -> player.grant(words[2]);
            case "world" -> {
                Location at = player.getLocation();
                player.moveTo(new Location(world(words[2]), at.getX(), at.getY(), at.getZ(), 0, 0));
            }
            case "money" -> {
                Economy economy = servicesManager.getRegistration(Economy.class).getProvider();
                if (words.length > 2) ((MemoryEconomy) economy).balances.put(player.getUniqueId(), Double.parseDouble(words[2]));
                print(player.getName() + " has $" + economy.getBalance(player));
            }
            case "quit" -> {
                player.closeInventory();
                // No PlayerQuitEvent is fired; the player only goes offline and stays in the
                // players map.
                player.setOnline(false);
            }
            default -> print("Unknown line: " + words[0] + " " + rest);
        }
    }

    /** Runs a command that plugin.yml declares, by name or alias. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            Object aliases = entry.getValue().get("aliases");
            if (!entry.getKey().equals(label) && !(aliases instanceof List<?> list && list.contains(label))) continue;
            PluginCommand command = plugin.getCommand(entry.getKey());
            // The command's permission from plugin.yml is not checked before the executor runs,
            // unlike Bukkit.
            if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(parts, 1, parts.length))) {
                sender.sendMessage(String.valueOf(entry.getValue().get("usage")).replace("<command>", label));
            }
            return;
        }
        sender.sendMessage("Unknown command.");
    }

    /** Chat runs off the main thread; a message nobody cancelled goes to every online player. */
    private void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        scheduler.runTaskAsynchronously(plugin, () -> {
            pluginManager.callEvent(event);
            if (event.isCancelled()) return;
            // Bukkit fills the format with the display name and sends to the event's recipient
            // set; here the plain name is used and every online player receives the line.
            String line = String.format(event.getFormat(), player.getName(), event.getMessage());
            for (Player online : Bukkit.getOnlinePlayers()) online.sendMessage(line);
        });
    }

    /** The open menu's title and each named item: slot, name and lore. */
    private void showMenu(Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        if (top.getHolder() == null) {
            print(player.getName() + " has no menu open");
            return;
        }
        print(player.getName() + " sees " + ChatColor.stripColor(top.getTitle()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemMeta meta = top.getItem(slot) == null ? null : top.getItem(slot).getItemMeta();
            if (meta == null || meta.getDisplayName().isBlank()) continue;
            List<String> parts = new ArrayList<>(List.of(meta.getDisplayName()));
            if (meta.getLore() != null) parts.addAll(meta.getLore());
            print("  " + slot + " " + ChatColor.stripColor(String.join(" | ", parts)));
        }
    }

    private String placeholders(Player player, String text) {
        Matcher matcher = Pattern.compile("%([a-z0-9]+)_([^%]+)%").matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = PlaceholderExpansion.REGISTERED.get(matcher.group(1));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return ChatColor.stripColor(result.toString());
    }

    /** Balances per player; a withdrawal past the balance fails. */
    static final class MemoryEconomy implements Economy {
        final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        @Override
        public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

        @Override
        public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

        @Override
        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount < 0 || !has(player, amount)) return new EconomyResponse(false);
            balances.put(player.getUniqueId(), getBalance(player) - amount);
            return new EconomyResponse(true);
        }

        @Override
        public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) return new EconomyResponse(false);
            balances.merge(player.getUniqueId(), amount, Double::sum);
            return new EconomyResponse(true);
        }
    }
}
