// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
}
