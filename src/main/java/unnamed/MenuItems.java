/*
 * Static helpers that read the "gui.<key>" section of the plugin config and turn its entries into
 * titles, inventory sizes, slot numbers and ItemStacks. A menu fetches its section once through
 * getSection and passes it to the other helpers with its own defaults, so every value missing from
 * the config falls back to the caller's default. buildItem is the main path: it resolves material,
 * name and lore for an optional variant, splices prepared lore blocks, applies placeholders and
 * hides attribute and enchantment lines.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The item factory behind the menus. Every menu gets its title, icons, names
 * and lore from the "gui" section of the plugin config.
 */
final class MenuItems {

    static ConfigurationSection getSection(String key) {
        // When the section is missing, an empty one is created in the loaded config, so callers
        // never receive null and all their reads fall back to defaults.
        ConfigurationSection section = DonutTeams.getInstance().getConfig().getConfigurationSection("gui." + key);
        return section != null ? section : DonutTeams.getInstance().getConfig().createSection("gui." + key);
    }

    static String getTitle(ConfigurationSection cfg, String def, String... placeholders) {
        // Placeholders are replaced before colour codes are translated.
        return TextFormatter.colorize(Messages.replacePlaceholders(cfg.getString("title", def), placeholders));
    }

    static int getRows(ConfigurationSection cfg, int def) {
        // Clamps rows to 1..6 and converts them to slots: 0 gives 9, 8 gives 54, and the default
        // of 5 gives 45.
        return Math.max(1, Math.min(6, cfg.getInt("rows", def))) * 9;
    }

    static ItemStack getItem(ConfigurationSection cfg, String key, Material def) {
        // getItem reads <key> directly under the menu section, while getSlot and buildItem read
        // under "items.<key>".
        ConfigurationSection item = cfg.getConfigurationSection(key);
        if (item == null) {
            // Without config, the default material gets a single-space name, which shows no
            // visible name.
            return new ItemBuilder(def).withName(" ").build();
        }
        return ItemBuilder.fromConfig(item).build();
    }

    static int getSlot(ConfigurationSection cfg, String key, int def) {
        return cfg.getInt("items." + key + ".slot", def);
    }

    /**
     * Lets menus skip a tile whose configured slot lies outside the inventory, for example slot 45
     * in a 45-slot menu.
     */
    static boolean isInRange(int slot, int size) {
        return slot >= 0 && slot < size;
    }

    /**
     * Builds the item under "items.&lt;key&gt;", optionally for a variant
     * (such as "leader"): material, name and lore can differ per variant.
     * Lore lines that match a key of {@code splice} are replaced by that
     * prepared block of lines.
     */
    static ItemStack buildItem(ConfigurationSection cfg, String key, String variant, Material defMaterial,
                               String defName, List<String> defLore, Map<String, List<String>> splice,
                               String... placeholders) {
        ConfigurationSection item = cfg.getConfigurationSection("items." + key);
        Material material = defMaterial;
        String name = defName;
        List<String> lore = defLore;
        if (item != null) {
            // A variant key is used only when present, so variant "leader" reads "material-leader"
            // if it exists and otherwise plain "material"; name and lore resolve the same way.
            String materialKey = variant != null && item.contains("material-" + variant)
                    ? "material-" + variant : "material";
            String materialName = item.getString(materialKey);
            // An unknown or absent material name gives null here and falls back to defMaterial.
            Material configured = materialName == null ? null : Material.matchMaterial(materialName);
            material = configured != null ? configured : defMaterial;
            String nameKey = variant != null && item.contains("name-" + variant) ? "name-" + variant : "name";
            name = item.contains(nameKey) ? item.getString(nameKey) : defName;
            String loreKey = variant != null && item.contains("lore-" + variant) ? "lore-" + variant : "lore";
            // A lore entry that is not a list falls back to defLore.
            lore = item.isList(loreKey) ? item.getStringList(loreKey) : defLore;
        }

        ItemBuilder builder = new ItemBuilder(material);
        builder.withName(Messages.replacePlaceholders(name == null ? " " : name, placeholders));
        List<String> finalLore = new ArrayList<>();
        for (String line : lore) {
            // A lore line whose trimmed text equals a splice key, such as "%member_lines%", is
            // replaced by that whole block; spliced lines do not get placeholders replaced.
            if (splice != null && splice.containsKey(line.trim())) {
                finalLore.addAll(splice.get(line.trim()));
            } else {
                finalLore.add(Messages.replacePlaceholders(line, placeholders));
            }
        }
        builder.withLore(finalLore);
        if (item != null) {
            if (item.contains("custom-model-data")) {
                builder.withCustomModelData(item.getInt("custom-model-data"));
            }
            if (item.getBoolean("glow", false)) {
                builder.withGlow(true);
            }
        }
        ItemStack result = builder.build();
        ItemMeta meta = result.getItemMeta();
        if (meta != null) {
            // Attribute and enchantment lines are hidden on every item this builds.
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            result.setItemMeta(meta);
        }
        return result;
    }

    static ItemStack glow(ItemStack item) {
        return new ItemBuilder(item).withGlow(true).build();
    }
}
