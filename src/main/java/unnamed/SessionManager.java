package unnamed;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Per-player sessions: the chat prompt a menu opened, and the team home teleport.
 */
public final class SessionManager {

    private final DonutTeams plugin;

    /** The answer handler of each player's open prompt; a newer prompt replaces an older one. */
    private final Map<UUID, Consumer<String>> prompts = new ConcurrentHashMap<>();

    public SessionManager(DonutTeams plugin) {
        this.plugin = plugin;
    }

    /** Sends messages.&lt;key&gt; and waits for the player's next chat line. */
    public void requestInput(Player player, String key, String defaultText, Consumer<String> answer) {
        setSession(player.getUniqueId(), answer);
        plugin.getMessages().send(player, key, defaultText);
    }

    /**
     * Uses up the player's prompt with this chat line and answers true, or answers false when
     * there is none. Called off the main thread, so the answer runs in a main-thread task.
     */
    public boolean handleChatInput(Player player, String message) {
        Consumer<String> answer = prompts.remove(player.getUniqueId());
        if (answer == null) return false;
        if (message.equalsIgnoreCase("cancel")) {
            plugin.getMessages().send(player, "prompt-cancelled", "&7Cancelled.");
        } else {
            Bukkit.getScheduler().runTask(plugin, () -> answer.accept(message));
        }
        return true;
    }

    /** Sets the player's prompt; null drops it. */
    public void setSession(UUID uuid, Consumer<String> answer) {
        if (answer == null) prompts.remove(uuid);
        else prompts.put(uuid, answer);
    }

    public void startHomeTeleport(Player player) {
        Clan team = plugin.getTeamManager().getTeamByMember(player.getUniqueId());
        Location home = team == null ? null : team.getHome();
        if (home == null) {
            plugin.getMessages().send(player, "home-world-missing", "&cThe world of the team home is not loaded.");
            return;
        }
        player.teleport(home);
        plugin.getMessages().send(player, "home-teleported", "&aTeleported to the team home.");
    }
}
