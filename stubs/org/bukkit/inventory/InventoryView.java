// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) { this.top = top; }

    public Inventory getTopInventory() { return top; }
}
