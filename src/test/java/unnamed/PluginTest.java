/*
 * Base class for the plugin tests. start builds a StandInServer on the given folder, with or
 * without an economy, starts the plugin and keeps the server, plugin, TeamCommands and TeamManager
 * in static fields for subclasses. All output goes to one shared buffer that output() reads and
 * clears, so each check sees only what was printed since the last read. The helpers make players
 * and teams, read menu slots and reach private handlers by reflection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

import net.byebye.donutTeams.DonutTeams;
import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;

/**
 * Starts the plugin in the stand-in server on a fresh folder per test class. The licence stays
 * locked, so tests start behind the check, on the objects that onEnable joined.
 */
abstract class PluginTest {
    static StandInServer server;
    static DonutTeams plugin;
    static TeamCommands actions;
    static TeamManager teams;
    /**
     * Being static and final, this one buffer serves every server started in the JVM, each through
     * a new PrintStream.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Starts the server and gives what it printed while starting. */
    static String start(Path folder, boolean vault) throws Exception {
        // The stream flushes on every println and writes UTF-8, matching how output() decodes it;
        // vault false starts the plugin without an economy, which NoEconomyTest relies on.
        server = new StandInServer(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8), vault);
        plugin = (DonutTeams) server.start();
        actions = plugin.getTeamCommands();
        teams = plugin.getTeamManager();
        // Reading the output also clears it, so text left by an earlier server never reaches the
        // first check.
        return output();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** What the server printed since the last call. */
    static String output() {
        String text = out.toString(StandardCharsets.UTF_8);
        // Resetting empties the buffer but keeps it attached to the same PrintStream.
        out.reset();
        return text;
    }

    static void contains(String out, String... lines) {
        // The failure message is built only when a line is missing, and it shows the whole output.
        for (String line : lines) assertTrue(out.contains(line), () -> "no \"" + line + "\" in:\n" + out);
    }

    static Player player(String name) {
        return server.player(name);
    }

    /** A team made by /team create, with the others added as members. */
    static Clan team(Player leader, String name, Player... members) {
        // A null tag lets createTeam derive one from the name, as "Bears" becomes BEA; the
        // output() call after it drops the creation messages.
        actions.createTeam(leader, name, null);
        Clan team = teams.getTeamByMember(leader.getUniqueId());
        for (Player member : members) teams.addMember(team, member);
        output();
        return team;
    }

    static double money(Player player) {
        // Reads the registered Economy provider, so it needs a server started with vault set to
        // true.
        return Bukkit.getServicesManager().getRegistration(Economy.class).getProvider().getBalance(player);
    }

    static MenuHolder menu(Player player) {
        // The cast fails if the top inventory does not belong to a MenuHolder.
        return (MenuHolder) player.getOpenInventory().getTopInventory().getHolder();
    }

    /** The name and lore of a slot in the player's open menu, colours stripped. */
    static String item(Player player, int slot) {
        ItemStack item = menu(player).getInventory().getItem(slot);
        // An empty slot gives null. Otherwise the display name and the lore list's text are joined
        // by a space, with colour codes removed.
        return item == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
    }

    /** Runs the slot's handler in the open menu, as MenuHolder.onClick does behind the licence check. */
    @SuppressWarnings("unchecked")
    static void click(Player player, int slot, ClickType type) throws ReflectiveOperationException {
        MenuHolder menu = menu(player);
        // clickHandlers maps slot numbers to handlers; a slot with no handler gives null, and the
        // accept call then fails.
        Field handlers = MenuHolder.class.getDeclaredField("clickHandlers");
        handlers.setAccessible(true);
        ((Map<Integer, Consumer<InventoryClickEvent>>) handlers.get(menu)).get(slot)
                .accept(new InventoryClickEvent(player, menu.getInventory(), slot, type));
    }

    /** Calls a private method, for the parts of a command that run behind the licence check. */
    static void call(Object target, String name, Object... args) throws ReflectiveOperationException {
        // The first declared method with that name is used, so overloads are not told apart;
        // invoke wraps anything the method throws.
        Method method = Arrays.stream(target.getClass().getDeclaredMethods())
                .filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        method.setAccessible(true);
        method.invoke(target, args);
    }
}
