package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Base for chest menus built on one inventory that has this object as its holder. Clicks are
 * routed by slot to the handler given to setSlot.
 */
public abstract class MenuHolder implements InventoryHolder {

    /** PDC key stamped on every menu item. */
    private static NamespacedKey markerKey;

    protected final Inventory inventory;

    private final Map<Integer, Consumer<InventoryClickEvent>> clickHandlers = new HashMap<>();

    private Consumer<InventoryClickEvent> fallbackHandler = null;

    private long lastClickTime = 0;

    public MenuHolder(String title, int size) {
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    public void setSlot(int slot, ItemStack item, Consumer<InventoryClickEvent> onClick) {
        inventory.setItem(slot, tagItem(item));
        // A null handler clears any earlier one, so a replaced slot stops reacting.
        if (onClick != null)  clickHandlers.put(slot, onClick);
        else                  clickHandlers.remove(slot);
    }

    /**
     * Returns a copy of {@code item} stamped with the menu marker. Null and
     * air items are returned as they are.
     */
    protected static ItemStack tagItem(ItemStack item) {
        if (item == null || item.getType().isAir()) return item;
        // Works on a clone, so the caller's item is left untouched.
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        // Items without meta come back untagged.
        if (meta == null) return copy;
        if (markerKey == null) markerKey = NamespacedKey.fromString("donutteams:menu");
        meta.getPersistentDataContainer().set(markerKey, PersistentDataType.BYTE, (byte) 1);
        copy.setItemMeta(meta);
        return copy;
    }

    public void onClick(InventoryClickEvent e) {
        // Cancelled before any early return, so even ignored clicks move no items.
        e.setCancelled(true);

        // Only handle clicks in our inventory, not in the player's own inventory.
        if (e.getClickedInventory() == null) return;
        if (!e.getClickedInventory().equals(this.inventory)) return;

        // Double-click collapses items into the cursor; never a menu selection.
        if (e.getClick() == ClickType.DOUBLE_CLICK) return;

        // Ignore clicks within 150 ms of the last handled one.
        long now = System.currentTimeMillis();
        // A click handled at 1000 ms blocks further clicks until 1150 ms.
        if (now - lastClickTime < 150) return;

        Player p = (Player) e.getWhoClicked();
        Consumer<InventoryClickEvent> handler = clickHandlers.get(e.getSlot());

        if (handler == null && fallbackHandler == null) return;

        // The time is stamped only once a handler exists, so clicks on empty or filler slots do
        // not restart the 150 ms window.
        lastClickTime = now;

        // While the plugin is blocked, close the menu instead of running the action.
        if (DonutTeams.getInstance().getLicenseManager().isLocked()) {
            p.closeInventory();
            DonutTeams.getInstance().getLicenseManager().sendLockedMessage(p);
            return;
        }

        if (handler != null) {
            // The click sound plays only for slot handlers.
            SoundPlayer.playSound(p, DonutTeams.getInstance().getConfig().getString("sounds.click",
                    "UI_BUTTON_CLICK"), 0.5f, 1.0f);
            handler.accept(e);
        } else {
            fallbackHandler.accept(e);
        }
    }

    /** Does nothing by default; subclasses may override. */
    public void onClose(InventoryCloseEvent e) {}

    public void open(Player player) {
        player.openInventory(this.inventory);
    }

    @Override
    public Inventory getInventory() {
        return this.inventory;
    }
}
