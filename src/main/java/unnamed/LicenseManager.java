/*
 * Decides whether the plugin's features are locked, using a license key read live from config and
 * a status set by asynchronous HTTP checks. The constructor sets up a SharedLicenseKey watcher,
 * copies a key from the shared file into config when config has none, and then starts polling. A
 * change in that file, or a key entered through setKey, resets the status to UNCHECKED and starts
 * a new validation. validateAsync makes the request on a scheduler worker, updates the volatile
 * status fields and hands the result back on the main thread. isLocked combines the config key,
 * the status and an offline grace window, and denyIfLocked and sendLockedMessage show the stored
 * message to a command sender.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class LicenseManager {

  // ---------------------------------------------------------------------------
  // Hardcoded license API
  // ---------------------------------------------------------------------------

  /** The licensing server address. It is never read from config. */
  private static final String licenseApiUrl;

  /**
   * Each output byte is the array byte at i XORed with key byte i mod key length. ISO-8859-1 maps
   * every byte to exactly one char, so converting in both directions loses nothing.
   */
  private static String decodeXor() {
    byte[] k = "DonutShop".getBytes(StandardCharsets.ISO_8859_1);
    byte[] e = new byte[] {};
    byte[] r = new byte[e.length];
    for (int i = 0; i < e.length; i++) r[i] = (byte) (e[i] ^ k[i % k.length]);
    return new String(r, StandardCharsets.ISO_8859_1);
  }

  static {
    // Runs once when the class loads, so the address stays fixed for the life of the process.
    licenseApiUrl = decodeXor();
  }

  /** Keys that count as "not configured" — matched case-insensitively. */
  private static final java.util.Set<String> PLACEHOLDER_KEYS =
      java.util.Set.of(
          "PUT DONUTUTILS LICENSE HERE",
          "PUT YOUR LICENSE KEY HERE",
          "PUT DONUTSHOP LICENSE HERE",
          "PUT DONUTTEAMS LICENSE HERE");

  public enum LicenseStatus {
    UNCHECKED, // have not reached the server yet (grace window applies)
    VALID, // server confirmed the key
    REJECTED // key is missing, blank, or the server said no
  }

  /**
   * Owns the file poller. Its three callbacks point back into this class for the live config key,
   * the placeholder test and change handling.
   */
  private final SharedLicenseKey sharedKeyFile;

  /**
   * These three fields are volatile because the async validation task writes them while isLocked
   * and the message methods read them on the main thread.
   */
  private volatile LicenseStatus status = LicenseStatus.UNCHECKED;
  private volatile long lastCheckedMillis = 0L;
  private volatile String statusMessage = "The license has not been checked yet.";

  public LicenseManager() {
    DonutTeams plugin = DonutTeams.getInstance();
    sharedKeyFile =
        new SharedLicenseKey(
            plugin,
            LicenseManager::readLicenseKey,
            LicenseManager::isBlankOrPlaceholder,
            this::onSharedKeyChanged);

    // SharedLicenseKey.readKey already turns a placeholder into "", so a non-empty value here is a
    // usable key. Config is overwritten only when its own key is blank or a placeholder, so a key
    // set explicitly in config takes precedence over the file.
    String fileKey = sharedKeyFile.readKey();
    if (isBlankOrPlaceholder(readLicenseKey()) && !fileKey.isEmpty()) {
      plugin.getConfig().set("license-key", fileKey);
      plugin.saveConfig();
      plugin.getLogger().info("Using the shared license key from " + sharedKeyFile.getKeyPath() + ".");
    }
    // Polling starts only after the copy into config. start() also resets the file's timestamp
    // baseline, so the existing file is not reported as a change.
    sharedKeyFile.start();
  }

  /** The current status. */
  public LicenseStatus getStatus() {
    return status;
  }

  // ---------------------------------------------------------------------------
  // Config access — always read live so a /link edit takes effect at once.
  // ---------------------------------------------------------------------------

  private static String readLicenseKey() {
    // The default covers a missing path and the null check covers an explicit null value. Trimming
    // lets whitespace-only keys count as blank.
    String k = DonutTeams.getInstance().getConfig().getString("license-key", "");
    return k == null ? "" : k.trim();
  }

  private static boolean isBlankOrPlaceholder(String key) {
    // Every placeholder entry is uppercase, so uppercasing the key makes the match
    // case-insensitive; for example, "put your license key here" counts as not configured.
    return key.isEmpty() || PLACEHOLDER_KEYS.contains(key.toUpperCase());
  }

  private long getGraceMillis() {
    // Negative config values are clamped to 0. The default of 24 hours becomes 24 × 3,600,000 =
    // 86,400,000 ms.
    long hours =
        Math.max(0, DonutTeams.getInstance().getConfig().getLong("license.offline-grace-hours", 24));
    return hours * 60L * 60L * 1000L;
  }

  // ---------------------------------------------------------------------------
  // Enforcement
  // ---------------------------------------------------------------------------

  /** True when the plugin's features must be disabled. */
  public boolean isLocked() {
    // An empty or unconfigured key is locked instantly — no validation needed.
    if (isBlankOrPlaceholder(readLicenseKey())) return true;
    // A blank key has already returned locked above. For UNCHECKED, the key is locked only when an
    // earlier success exists and is older than the grace window. With a 24h window and a last
    // success 30h ago it is locked; with lastCheckedMillis still 0 it is never locked.
    if (status == LicenseStatus.VALID) return false;
    if (status == LicenseStatus.REJECTED) return true;
    // UNCHECKED: allow during the grace window so a restart is not locked out
    // while the server is unreachable.
    return lastCheckedMillis != 0L && System.currentTimeMillis() - lastCheckedMillis > getGraceMillis();
  }

  /** Returns true if the command must be blocked, and tells the sender why. */
  public boolean denyIfLocked(CommandSender sender) {
    if (!isLocked()) return false;
    sendLockedMessage(sender);
    return true;
  }

  // ---------------------------------------------------------------------------
  // Validation
  // ---------------------------------------------------------------------------

  /**
   * Validates the configured key against the server asynchronously. Safe to call on the main thread.
   * When force is true the locked banner is logged to console if the key is rejected. When false
   * the banner is not logged.
   */
  public void validate(boolean force) {
    // A null callback means no main-thread hand-off is scheduled.
    validateAsync(force, null);
  }

  public void validateAsync(boolean force, Consumer<LicenseStatus> onComplete) {
    // The key is read once on the calling thread, so the worker uses a fixed value and never reads
    // config off the main thread.
    final String key = readLicenseKey();
    if (isBlankOrPlaceholder(key)) {
      // Here the callback runs at once on the caller's thread, not through the scheduler as on the
      // network path.
      reject("No license key is set in config.yml.", force);
      if (onComplete != null) onComplete.accept(LicenseStatus.REJECTED);
      return;
    }

    Bukkit.getScheduler()
        .runTaskAsynchronously(
            DonutTeams.getInstance(),
            () -> {
              LicenseStatus result;
              try {
                // The key is URL-encoded as UTF-8 so that characters such as '&' or spaces cannot
                // change the query string.
                URL url = new URL(licenseApiUrl + "?key=" + java.net.URLEncoder.encode(key, java.nio.charset.StandardCharsets.UTF_8));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Both timeouts limit how long the worker is held. A timeout throws and is handled
                // as an unreachable server.
                conn.setConnectTimeout(5_000);
                conn.setReadTimeout(5_000);

                int code = conn.getResponseCode();
                // Only HTTP 200 is read. Any other code is treated as unreachable rather than as a
                // rejection, so a server error does not overwrite an existing VALID status.
                if (code == 200) {
                  StringBuilder sb = new StringBuilder();
                  try (BufferedReader br =
                      new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = br.readLine()) != null) sb.append(line);
                  }
                  // The raw body is checked for the exact text "active":true. Any other body with
                  // a 200 response counts as a rejection.
                  if (sb.toString().contains("\"active\":true")) {
                    status = LicenseStatus.VALID;
                    // Only successful checks set this timestamp, and the grace window in isLocked
                    // is measured from it.
                    lastCheckedMillis = System.currentTimeMillis();
                    // A null message makes sendLockedMessage use its default reason text.
                    statusMessage = null;
                    result = LicenseStatus.VALID;
                    DonutTeams.getInstance().getLogger().info("License validated successfully.");
                  } else {
                    reject("The licensing server rejected this key. Make sure you are in the Discord server.", force);
                    result = LicenseStatus.REJECTED;
                  }
                } else {
                  result = handleUnreachable("licensing server returned HTTP " + code);
                }
                conn.disconnect();
              } catch (Exception e) {
                // Any exception, including timeouts and malformed URLs, goes through
                // handleUnreachable, which leaves the current status as it is.
                result = handleUnreachable(e.getClass().getSimpleName() + ": " + e.getMessage());
              }
              if (onComplete != null) {
                final LicenseStatus finalResult = result;
                // The callback is scheduled with runTask so that consumers run on the main thread
                // and can use the Bukkit API.
                Bukkit.getScheduler()
                    .runTask(DonutTeams.getInstance(), () -> onComplete.accept(finalResult));
              }
            });
  }

  /**
   * Leaves lastCheckedMillis unchanged, but REJECTED locks the key no matter what that timestamp
   * is.
   */
  private void reject(String message, boolean logBanner) {
    status = LicenseStatus.REJECTED;
    statusMessage = message;
    if (logBanner) logLockedBanner(message);
  }

  /**
   * Never changes status. It reports VALID when status is VALID and otherwise returns the current
   * UNCHECKED or REJECTED value, so a failure right after setKey leaves UNCHECKED.
   */
  private LicenseStatus handleUnreachable(String reason) {
    statusMessage = "Could not reach the licensing server (" + reason + ").";
    if (status == LicenseStatus.VALID) {
      // Integer division truncates, so 90 minutes since the last success is reported as 1h.
      long staleHours = (System.currentTimeMillis() - lastCheckedMillis) / (60L * 60L * 1000L);
      DonutTeams.getInstance()
          .getLogger()
          .warning(
              statusMessage
                  + " Keeping the last successful validation ("
                  + staleHours
                  + "h old); grace window is "
                  + (getGraceMillis() / (60L * 60L * 1000L))
                  + "");
      return LicenseStatus.VALID;
    }
    // Failures that occur without a previous VALID status are logged at severe level.
    DonutTeams.getInstance().getLogger().severe(statusMessage);
    return status;
  }

  /**
   * Console version of sendLockedMessage. It is written only when validation is forced and the key
   * is rejected.
   */
  private void logLockedBanner(String reason) {
    Logger log = DonutTeams.getInstance().getLogger();
    log.severe("========================================");
    log.severe("             DONUTTEAMS LOCKED            ");
    log.severe(reason);
    log.severe("The license is completely FREE.");
    log.severe("");
    log.severe("Then run: /link <your-key>");
    log.severe("========================================");
  }

  // ---------------------------------------------------------------------------
  // Key entry via /link
  // ---------------------------------------------------------------------------

  /** Saves a new key to config, validates it asynchronously and reports the result. */
  public void setKey(String newKey, Consumer<Boolean> callback) {
    DonutTeams plugin = DonutTeams.getInstance();
    // writeKey ignores blank or placeholder keys and returns false, and that result is not checked
    // here. newKey must be non-null because of the trim on the next line.
    sharedKeyFile.writeKey(newKey);
    plugin.getConfig().set("license-key", newKey.trim());
    plugin.saveConfig();
    // Status is reset before the request so that an old VALID or REJECTED value does not apply to
    // the new key. The callback receives true only for VALID.
    status = LicenseStatus.UNCHECKED;
    validateAsync(false, result -> callback.accept(result == LicenseStatus.VALID));
  }

  /**
   * Called by the poller on the main thread with a key that is already trimmed and not a
   * placeholder.
   */
  private void onSharedKeyChanged(String newKey) {
    DonutTeams plugin = DonutTeams.getInstance();
    plugin.getLogger()
        .info("Picked up the shared license key from " + sharedKeyFile.getKeyPath() + ", validating it...");
    plugin.getConfig().set("license-key", newKey);
    plugin.saveConfig();
    status = LicenseStatus.UNCHECKED;
    validateAsync(
        false,
        result -> {
          if (result == LicenseStatus.VALID) {
            plugin.getLogger().info("The shared license key was accepted.");
          } else {
            // statusMessage is read after the validation has set it, so the warning shows the
            // reason for that specific failure.
            plugin.getLogger()
                .warning(
                    "The shared license key was not accepted (" + result + "): " + statusMessage);
          }
        });
  }

  /** Checks the shared key file for a new key right away. */
  public void startWatching() {
    // A forced poll applies the file key even if the file has not changed, but only while the
    // config key is blank or a placeholder.
    sharedKeyFile.checkNow();
  }

  // ---------------------------------------------------------------------------
  // Messaging
  // ---------------------------------------------------------------------------

  public void sendLockedMessage(CommandSender sender) {
    // The message can be null when the key was cleared after a successful validation, because
    // isLocked then locks on the blank key.
    String reason = statusMessage != null ? statusMessage : "This plugin requires a license.";
    List<String> lines =
        List.of(
            "",
            "&e&l             DONUTTEAMS LOCKED            ",
            reason,
            "&fThe license is completely &a&lFREE&f!",
            "",
            "&fThen run &a/link <your-key>&f to activate it.",
            "");
    for (String line : lines) {
      // Colorizing each line separately turns '&' codes and hex colors into chat formatting.
      sender.sendMessage(TextFormatter.colorize(line));
    }
  }

  // ---------------------------------------------------------------------------
  // Diagnostics
  // ---------------------------------------------------------------------------

  /** The last status or error message, or null after a successful validation. */
  public String getStatusMessage() {
    return statusMessage;
  }

  /** Epoch millis of the last successful validation, 0 if never validated. */
  public long getLastCheckMillis() {
    // Set only by a successful validation. Failures leave the previous value in place.
    return lastCheckedMillis;
  }
}
