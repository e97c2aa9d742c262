package unnamed;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * The chat layer of the plugin. Handles three things:
 *
 *  1. Input prompts opened from the menus: a chat message that answers an
 *     open prompt is consumed at LOWEST and cancelled.
 *  2. Team chat: for players with team chat on, messages are cancelled and
 *     sent to the team on the main thread, unless they start with the
 *     configured public escape, which is stripped and the message goes to
 *     public chat.
 *  3. The team tag in the chat format: cancelled messages are not
 *     prefixed.
 */
@SuppressWarnings("deprecation")
public final class TeamChatListener implements Listener {

    private final DonutTeams plugin;

    public TeamChatListener(DonutTeams plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPrompt(AsyncPlayerChatEvent event) {
        // Runs at LOWEST so a prompt answer is cancelled before the later handlers. Both of them
        // ignore cancelled events, so an answer is neither sent to team chat nor prefixed.
        if (plugin.getSessionManager().handleChatInput(event.getPlayer(), event.getMessage())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTeamChat(AsyncPlayerChatEvent event) {
        Player sender = event.getPlayer();
        if (!plugin.getTeamManager().isTeamChatOn(sender.getUniqueId())) {
            return;
        }
        if (plugin.getLicenseManager().isLocked()) {
            return;
        }
        // An empty or missing escape turns the escape off, so every message goes to team chat.
        String escape = plugin.getConfig().getString("team-chat.public-escape", "!");
        String message = event.getMessage();

        // A message that is only the escape, such as "!", is not stripped to an empty public
        // message. It goes to team chat.
        if (escape != null && !escape.isEmpty() && message.startsWith(escape) && message.length() > escape.length()) {
            // "!hello" goes to public chat as "hello".
            event.setMessage(message.substring(escape.length()));
            return;
        }
        event.setCancelled(true);
        // The chat event runs off the main thread, so the team message is sent from a main-thread
        // task. The online check covers a player who quits before the task runs.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (sender.isOnline()) {
                plugin.getTeamCommands().sendTeamChat(sender, message);
            }
        });
    }

    /**
     * HIGH runs before HIGHEST, so the prefix is set before onTeamChat decides whether to cancel
     * the message.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPrefix(AsyncPlayerChatEvent event) {
        if (!plugin.getConfig().getBoolean("chat-prefix.enabled", true)) {
            return;
        }
        Clan team = plugin.getTeamManager().getTeamByMember(event.getPlayer().getUniqueId());
        if (team == null || team.tag == null || team.tag.isEmpty()) {
            return;
        }
        String format = plugin.getConfig().getString("chat-prefix.format", "&7[&d%tag%&7] ");
        if (format == null || format.isEmpty()) {
            return;
        }
        format = format
                .replace("%tag%", team.tag)
                .replace("%name%", team.displayName);
        // The chat format is used as a String.format pattern, so a "%" in a tag or name is doubled
        // to stay literal. A tag "50%" becomes "50%%".
        String colored = TextFormatter.colorize(format).replace("%", "%%");
        event.setFormat(colored + event.getFormat());
    }
}
