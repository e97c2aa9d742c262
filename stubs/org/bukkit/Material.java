// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, PAPER, PLAYER_HEAD, ARROW, SPECTRAL_ARROW, OAK_DOOR, PURPLE_WOOL, ENDER_PEARL, IRON_SWORD,
    WRITABLE_BOOK, NAME_TAG, CHEST_MINECART, GOLD_INGOT, BARRIER, GRAY_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE;

    public boolean isAir() { return this == AIR; }

    /** "minecraft:paper", "Paper" and "PAPER" all give PAPER; an unknown name gives null. */
    public static Material matchMaterial(String name) {
        try {
            // Only the constants listed here resolve, so a name Bukkit knows, such as DIAMOND,
            // still gives null.
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
