package unnamed;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /link &lt;key&gt; and /team link &lt;key&gt;: saves the licence key and reports what the licence
 * check made of it.
 */
public final class LinkCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        DonutTeams plugin = DonutTeams.getInstance();
        Messages messages = plugin.getMessages();
        if (!sender.hasPermission("donutteams.admin")) {
            messages.send(sender, "no-permission", "&cYou do not have permission to do that.");
            return true;
        }
        if (args.length == 0) {
            messages.send(sender, "usage", "&cUsage: &f%usage%", "%usage%", "/link <key>");
            return true;
        }
        messages.send(sender, "link-checking", "&7Checking the license key...");
        plugin.getLicenseManager().setKey(args[0], accepted -> {
            if (accepted) {
                messages.send(sender, "link-accepted", "&aThe license key was accepted.");
            } else {
                messages.send(sender, "link-rejected", "&cThe license key was not accepted: &f%reason%",
                        "%reason%", plugin.getLicenseManager().getStatusMessage());
            }
        });
        return true;
    }
}
