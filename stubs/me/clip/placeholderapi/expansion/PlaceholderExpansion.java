// Stand-in for the PlaceholderAPI API, which no registry serves: only the members DonutTeams calls.
package me.clip.placeholderapi.expansion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    /** Stand-in only: the registered expansions by identifier, which the host resolves. */
    public static final Map<String, PlaceholderExpansion> REGISTERED = new ConcurrentHashMap<>();

    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }

    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() {
        REGISTERED.put(getIdentifier(), this);
        return true;
    }
}
