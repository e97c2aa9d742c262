// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.inventory;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
}
