// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
