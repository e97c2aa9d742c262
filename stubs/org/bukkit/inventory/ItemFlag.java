// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES, HIDE_ENCHANTS
}
