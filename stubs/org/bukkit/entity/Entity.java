// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.entity;

public interface Entity {
}
