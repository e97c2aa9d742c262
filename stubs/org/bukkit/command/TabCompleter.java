// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
