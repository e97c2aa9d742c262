/*
 * Handles the teams command. It checks the license lock, whether the sender is a player and
 * whether teams have finished loading, in that order, then opens either the overall teams menu or
 * the menu for the name formed from the arguments. It always returns true, so the usage text is
 * never shown, and tab completion offers nothing.
 */
package unnamed;

import java.util.List;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Opens the teams menu for a player, or the menu for the given name when
 * arguments are supplied.
 */
public final class TeamsCommand implements TabExecutor {

    private final DonutTeams plugin;

    public TeamsCommand(DonutTeams plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The license check comes before the player check, so console senders also get the locked
        // message.
        if (plugin.getLicenseManager().denyIfLocked(sender)) {
            return true;
        }
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "players-only", "&cOnly players can do that.");
            return true;
        }
        if (!plugin.getTeamManager().isLoaded()) {
            plugin.getMessages().send(sender, "loading", "&cTeams are still loading, try again in a moment.");
            return true;
        }
        if (args.length == 0) {
            plugin.getTeamCommands().openTeamsMenu(player);
        } else {
            // Arguments are joined with single spaces, so a name with several words, such as "red
            // team", arrives as one string.
            plugin.getTeamCommands().openTeamMenu(player, String.join(" ", args));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }
}
