// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.projectiles.ProjectileSource;

/** A player of the stand-in server: what it receives, hears and where it goes is printed. */
public class Player implements CommandSender, OfflinePlayer, Entity, ProjectileSource {
    private final UUID uuid;
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Inventory crafting = new Inventory(null, 5, "Crafting");
    private Inventory open;
    private Location location;
    private boolean online = true;
    private Player killer;

    public Player(String name, Location location) {
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.name = name;
        this.location = location;
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }

    @Override
    public void sendMessage(String message) {
        StandInServer.print(name + ": " + ChatColor.stripColor(message));
    }

    /** A granted node, or one that plugin.yml gives everyone. */
    @Override
    public boolean hasPermission(String node) {
        return permissions.contains(node) || StandInServer.current.defaultPermissions.contains(node);
    }

    /**
     * Only granted nodes here, while Bukkit also lists the default permissions that apply to the
     * player.
     */
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.stream().map(node -> new PermissionAttachmentInfo(node, true)).collect(Collectors.toSet());
    }

    public boolean isOnline() { return online; }
    /**
     * Always true here, while Bukkit gives false for a player hidden with hidePlayer.
     */
    public boolean canSee(Player other) { return true; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public Player getKiller() { return killer; }

    /**
     * Always moves and returns true, while Bukkit first fires a PlayerTeleportEvent that can
     * cancel the move.
     */
    public boolean teleport(Location to) {
        location = to;
        StandInServer.print(name + " teleported to " + to);
        return true;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        StandInServer.print(name + " hears " + sound.getKey().getKey());
    }

    /**
     * Bukkit fires a cancellable InventoryOpenEvent here, and this stub fires none.
     */
    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
    }

    public void closeInventory() {
        if (open == null) return;
        Inventory closed = open;
        open = null;
        StandInServer.current.pluginManager.callEvent(new InventoryCloseEvent(this, closed));
    }

    public InventoryView getOpenInventory() { return new InventoryView(open != null ? open : crafting); }

    // Stand-in only: what the server's console lines change.
    public void grant(String node) { permissions.add(node); }
    public void setOnline(boolean online) { this.online = online; }
    public void setKiller(Player killer) { this.killer = killer; }
    public void moveTo(Location to) { location = to; }
}
