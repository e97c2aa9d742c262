package unnamed;

import java.util.List;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Yes/no confirmation dialog.
 *
 * <ul>
 *   <li>Confirm (green) - runs the provided action.</li>
 *   <li>Cancel (red)    - runs the cancel action, or closes the menu if there is none.</li>
 *   <li>Info (paper)    - shows the question.</li>
 * </ul>
 *
 * Layout is read from the {@code confirm} section, with slot keys
 * {@code info}, {@code confirm} and {@code cancel}.
 */
public final class ConfirmMenu extends MenuHolder {

    /**
     * The first Confirm or Cancel click sets this so later clicks on either do nothing and the
     * action cannot run twice.
     */
    private boolean confirmed;

    private ConfirmMenu(String title, int size) {
        super(title, size);
    }

    /**
     * @param actionLabel passed to the info item
     * @param description the question shown on the info and confirm items
     * @param onConfirm   fires on Confirm click (closes menu first)
     * @param onCancel    fires on Cancel click; when null the inventory is closed
     */
    public static void openConfirm(DonutTeams plugin,
                                   Player player,
                                   String actionLabel,
                                   String description,
                                   Runnable onConfirm,
                                   Runnable onCancel) {

        ConfigurationSection cfg = MenuItems.getSection("confirm");
        String title = MenuItems.getTitle(cfg, "ᴄᴏɴꜰɪʀᴍ");
        int size = MenuItems.getRows(cfg, 3);
        ConfirmMenu menu = new ConfirmMenu(title, size);

        int total = menu.inventory.getSize();
        ItemStack filler = MenuItems.getItem(cfg, "filler",
                Material.GRAY_STAINED_GLASS_PANE);
        // Every slot gets the filler first, and the buttons then overwrite their own slots. Filler
        // has no handler, so clicking it does nothing.
        for (int i = 0; i < total; i++) menu.setSlot(i, filler, null);

        // Defaults fit 3 rows of 9: slot 13 is the middle of the second row, with confirm at 11
        // and cancel at 15. A configured slot outside the inventory leaves that item out.
        int infoSlot = MenuItems.getSlot(cfg, "info", 13);
        if (MenuItems.isInRange(infoSlot, total)) {
            menu.setSlot(infoSlot,
                    MenuItems.buildItem(cfg, "info", actionLabel, Material.PAPER, description,
                            List.of("&7This cannot be undone."), null, "%question%", description),
                    null);
        }

        int confirmSlot = MenuItems.getSlot(cfg, "confirm", 11);
        if (MenuItems.isInRange(confirmSlot, total)) {
            menu.setSlot(confirmSlot,
                    MenuItems.buildItem(cfg, "confirm", null, Material.LIME_STAINED_GLASS_PANE,
                            "&aConfirm", List.of(description), null, "%question%", description),
                    ev -> {
                        if (menu.confirmed) return;
                        menu.confirmed = true;
                        // Closed before the action runs, so a menu the action opens is not closed
                        // straight after.
                        player.closeInventory();
                        onConfirm.run();
                    });
        }

        int cancelSlot = MenuItems.getSlot(cfg, "cancel", 15);
        if (MenuItems.isInRange(cancelSlot, total)) {
            menu.setSlot(cancelSlot,
                    MenuItems.buildItem(cfg, "cancel", null, Material.RED_STAINED_GLASS_PANE,
                            "&cCancel", List.of("&7Go back"), null),
                    ev -> {
                        if (menu.confirmed) return;
                        menu.confirmed = true;
                        // With a cancel action the menu is not closed here.
                        if (onCancel != null) onCancel.run();
                        else player.closeInventory();
                    });
        }

        menu.open(player);
    }
}
