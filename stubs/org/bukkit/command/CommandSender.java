// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String node);
    String getName();
}
