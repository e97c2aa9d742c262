package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds menu items on a copy of the given item. Names and lore go through
 * {@link TextFormatter#colorize}.
 */
public final class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this(new ItemStack(material));
    }

    public ItemBuilder(ItemStack item) {
        this.item = item.clone();
        this.meta = this.item.getItemMeta();
    }

    /**
     * Reads material, name, lore, custom-model-data and glow. A missing or unknown material gives
     * stone.
     */
    public static ItemBuilder fromConfig(ConfigurationSection section) {
        Material material = Material.matchMaterial(section.getString("material", "STONE"));
        ItemBuilder builder = new ItemBuilder(material != null ? material : Material.STONE)
                .withName(section.getString("name", " "))
                .withLore(section.getStringList("lore"))
                .withGlow(section.getBoolean("glow", false));
        if (section.contains("custom-model-data")) builder.withCustomModelData(section.getInt("custom-model-data"));
        return builder;
    }

    public ItemBuilder withName(String name) {
        meta.setDisplayName(TextFormatter.colorize(name));
        return this;
    }

    public ItemBuilder withLore(List<String> lore) {
        List<String> colored = new ArrayList<>(lore.size());
        for (String line : lore) colored.add(TextFormatter.colorize(line));
        meta.setLore(colored);
        return this;
    }

    public ItemBuilder withCustomModelData(int data) {
        meta.setCustomModelData(data);
        return this;
    }

    /** Glow shows the enchantment glint; false leaves the item as it was. */
    public ItemBuilder withGlow(boolean glow) {
        if (glow) meta.setEnchantmentGlintOverride(true);
        return this;
    }

    public ItemStack build() {
        item.setItemMeta(meta);
        return item.clone();
    }
}
