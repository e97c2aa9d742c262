// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    public String getKey() { return key; }

    /** "ns:key", or "minecraft:key" without a namespace. */
    public static NamespacedKey fromString(String text) {
        // Unlike Bukkit, nothing is validated here, so any text yields a key.
        int colon = text.indexOf(':');
        return colon < 0 ? new NamespacedKey("minecraft", text)
                : new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
    }
}
