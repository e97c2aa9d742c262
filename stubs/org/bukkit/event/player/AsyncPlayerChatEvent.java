// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** The format is a String.format pattern of the name and the message. */
public class AsyncPlayerChatEvent extends Event implements Cancellable {
    private final Player player;
    private String message;
    private String format = "<%1$s> %2$s";
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getFormat() { return format; }
    /**
     * No check here, while Bukkit tries the pattern and throws IllegalFormatException.
     */
    public void setFormat(String format) { this.format = format; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
