/*
 * Keeps a license key in a file in a folder beside this plugin's data folder, so several plugins
 * can share one key. readKey returns the first non-blank line unless it is a placeholder. writeKey
 * replaces the file through a temp file, and a repeating main-thread task compares the file's
 * modification time with the last one seen and passes a new key to onChange. The owner supplies
 * the current key and the placeholder test, so the only state held here is the timestamp baseline
 * and the timer.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Reads and writes the license key in a file shared between plugins, and polls
 * that file for changes.
 */
public final class SharedLicenseKey {

    /**
     * Used only for the path shown in logs. The real file is built in the constructor.
     */
    private static final String KEY_FILE = "ByebyeLicense/key.txt";
    /**
     * At the nominal 20 ticks per second, 200 ticks is about 10 seconds between polls.
     */
    private static final long POLL_TICKS = 20L * 10;

    private final JavaPlugin plugin;
    private final File keyFile;
    private final Supplier<String> currentKey;
    private final Predicate<String> isPlaceholder;
    private final Consumer<String> onChange;

    private long lastModified;
    private BukkitTask task;

    public SharedLicenseKey(JavaPlugin plugin, Supplier<String> currentKey, Predicate<String> isPlaceholder, Consumer<String> onChange) {
        this.plugin = plugin;
        this.currentKey = currentKey;
        this.isPlaceholder = isPlaceholder;
        this.onChange = onChange;

        // The file sits in a sibling folder of this plugin's data folder, under the shared parent
        // directory.
        File pluginsDir = plugin.getDataFolder().getParentFile();
        this.keyFile = new File(new File(pluginsDir, "ByebyeLicense"), "key.txt");
        // File.lastModified returns 0 when the file does not exist, so creating it later counts as
        // a change.
        this.lastModified = keyFile.lastModified();
    }

    /** The path shown in log messages. */
    public String getKeyPath() {
        return "plugins/" + KEY_FILE;
    }

    public String readKey() {
        if (!keyFile.isFile()) {
            return "";
        }
        try {
            for (String line : Files.readAllLines(keyFile.toPath(), StandardCharsets.UTF_8)) {
                String cleaned = line.replace("", "").trim();
                if (!cleaned.isEmpty()) {
                    // Only the first non-blank line is used. If it is a placeholder the result is
                    // "", even when later lines hold a key.
                    return isPlaceholder.test(cleaned) ? "" : cleaned;
                }
            }
        } catch (IOException | RuntimeException exception) {
            // Read failures are logged and the method falls through to "", the same result as a
            // missing file.
            plugin.getLogger().warning("Could not read the shared license key " + getKeyPath() + ": " + exception);
        }
        return "";
    }

    /** Writes the key atomically so a reader never sees a half-written file. */
    public boolean writeKey(String newKey) {
        String cleaned = newKey == null ? "" : newKey.trim();
        if (cleaned.isEmpty() || isPlaceholder.test(cleaned)) {
            // A blank or placeholder key leaves the file unchanged and returns false.
            return false;
        }
        try {
            Path dir = keyFile.getParentFile().toPath();
            Files.createDirectories(dir);
            Path target = keyFile.toPath();
            // The temp file is created in the target directory so the move stays on one filesystem
            // and can be atomic.
            Path tmp = Files.createTempFile(dir, "key", ".tmp");
            try {
                Files.writeString(tmp, cleaned + System.lineSeparator(), StandardCharsets.UTF_8);
                try {
                    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException atomicFailed) {
                    // If the filesystem refuses the atomic move, the key is written directly to
                    // the target instead.
                    Files.writeString(target, cleaned + System.lineSeparator(), StandardCharsets.UTF_8);
                }
            } finally {
                // After a successful move the temp file is already gone. This removes it after the
                // fallback write or an error.
                Files.deleteIfExists(tmp);
            }
            // Recording the timestamp of this write keeps the next poll from treating it as an
            // outside change and calling onChange.
            lastModified = keyFile.lastModified();
            return true;
        } catch (IOException | RuntimeException exception) {
            plugin.getLogger().warning("Could not write the shared license key " + getKeyPath() + ": " + exception);
            return false;
        }
    }

    /** Starts polling the file for changes. Call {@link #stop()} to cancel. */
    public void start() {
        // Cancelling first means calling start again never leaves two timers running.
        stop();
        // Resetting the baseline means changes made before start are not reported by a normal
        // poll.
        lastModified = keyFile.lastModified();
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> poll(false), POLL_TICKS, POLL_TICKS);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /** Checks for a new key right now, outside the normal poll cycle. */
    public void checkNow() {
        poll(true);
    }

    private void poll(boolean force) {
        long modified = keyFile.lastModified();
        boolean touched = modified != lastModified;
        if (!touched && !force) {
            return;
        }
        // The baseline is updated before reading, so an unreadable or placeholder file is not read
        // again until it changes.
        lastModified = modified;

        String fileKey = readKey();
        if (fileKey.isEmpty()) {
            return;
        }
        String currentKey = this.currentKey.get();
        if (fileKey.equals(currentKey == null ? "" : currentKey.trim())) {
            return;
        }
        // An unchanged file, reached only through a forced poll, is applied only when the current
        // key is blank or a placeholder. A real config key is therefore replaced only when the
        // file has actually changed.
        if (!touched && !isPlaceholder.test(currentKey == null ? "" : currentKey.trim())) {
            return;
        }
        onChange.accept(fileKey);
    }
}
