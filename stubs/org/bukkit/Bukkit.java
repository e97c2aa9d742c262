// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Hands every call to the running {@link StandInServer}. */
public final class Bukkit {
    private Bukkit() {}

    private static StandInServer server() { return StandInServer.current; }

    public static Player getPlayer(UUID uuid) {
        Player player = server().players.get(uuid);
        return player != null && player.isOnline() ? player : null;
    }

    public static Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** A known player, or a bare offline player with only the id. */
    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = server().players.get(uuid);
        // A player never seen here gives a bare id-only object instead of Bukkit's full
        // OfflinePlayer.
        return player != null ? player : () -> uuid;
    }

    public static Collection<Player> getOnlinePlayers() {
        // Unlike Bukkit's live view, this is a list copied at the time of the call.
        return server().players.values().stream().filter(Player::isOnline).toList();
    }

    public static World getWorld(String name) { return server().worlds.get(name); }
    public static PluginManager getPluginManager() { return server().pluginManager; }
    public static ServicesManager getServicesManager() { return server().servicesManager; }
    public static BukkitScheduler getScheduler() { return server().scheduler; }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }
}
