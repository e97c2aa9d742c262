/*
 * Turns sound names from config text into Bukkit Sound values and plays them to a player, unless
 * the player's persistent data has sounds switched off. Lookups use a map that is built on first
 * use and keyed by a normalized form of each registry key. For example, "ENTITY_PLAYER_LEVELUP",
 * "entity.player.levelup" and "minecraft:entity.player.levelup" all normalize to
 * "entityplayerlevelup".
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class SoundPlayer {

    private static Map<String, Sound> soundCache;

    private static final NamespacedKey soundMenuSettings =
            new NamespacedKey("donutsettings", "sounds");

    private static String normalize(String s) {
        // Removing separators means two keys that differ only in '_' or '.' collide, and the one
        // put into the map last wins.
        return s.toLowerCase(Locale.ROOT).replace("minecraft:", "").replace("_", "").replace(".", "");
    }

    /**
     * synchronized so that concurrent first calls build the map only once. After that the cache is
     * never refreshed.
     */
    private static synchronized Map<String, Sound> getSoundMap() {
        if (soundCache == null) {
            soundCache = new HashMap<>();
            for (Sound sound : Registry.SOUNDS) {
                soundCache.put(normalize(sound.getKey().getKey()), sound);
            }
        }
        return soundCache;
    }

    public static Sound findSound(String soundName) {
        if (soundName == null) return null;

        soundName = soundName.trim();
        // "NONE", in any case, explicitly disables a configured sound.
        if (soundName.isEmpty() || soundName.equalsIgnoreCase("NONE")) return null;

        String normalizedInput = normalize(soundName);
        return getSoundMap().get(normalizedInput);
    }

    public static void playSound(Player player, String soundName, float volume, float pitch) {
        PersistentDataContainer c = player.getPersistentDataContainer();

        Byte soundsEnabledByte = c.get(soundMenuSettings, PersistentDataType.BYTE);
        // A missing value means sounds are on. Only a stored byte of 0 turns them off.
        if (soundsEnabledByte != null && soundsEnabledByte == 0) return;

        Sound sound = findSound(soundName);
        if (sound == null) return;

        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
