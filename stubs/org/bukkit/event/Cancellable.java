// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
