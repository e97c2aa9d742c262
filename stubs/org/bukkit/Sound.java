// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK("ui.button.click"),
    ENTITY_VILLAGER_NO("entity.villager.no"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup");

    private final NamespacedKey key;

    Sound(String key) { this.key = new NamespacedKey("minecraft", key); }

    public NamespacedKey getKey() { return key; }
}
