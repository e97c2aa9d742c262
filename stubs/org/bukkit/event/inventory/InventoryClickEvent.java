// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** A click in the top inventory of the player's open view. */
public class InventoryClickEvent extends Event implements Cancellable {
    private final Player who;
    private final Inventory inventory;
    private final int slot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(Player who, Inventory inventory, int slot, ClickType click) {
        this.who = who;
        this.inventory = inventory;
        this.slot = slot;
        this.click = click;
    }

    public Player getWhoClicked() { return who; }
    public Inventory getInventory() { return inventory; }
    public Inventory getClickedInventory() { return slot >= 0 && slot < inventory.getSize() ? inventory : null; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public boolean isShiftClick() { return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT; }
    /**
     * Bukkit counts DOUBLE_CLICK as a left click, and this stub does not.
     */
    public boolean isLeftClick() { return click == ClickType.LEFT || click == ClickType.SHIFT_LEFT; }
    public boolean isRightClick() { return click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
