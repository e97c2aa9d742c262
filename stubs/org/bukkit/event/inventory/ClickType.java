// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, DOUBLE_CLICK
}
