/*
 * Reads message templates under "messages." in the plugin config, replaces placeholder tokens in
 * pairs, and sends colorized text to command senders. send adds the configured prefix to a single
 * line, while sendList sends each line without a prefix, taken from a config list or from the
 * caller's defaults. Config is read on every call, so a reload takes effect without rebuilding
 * this object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.command.CommandSender;

/**
 * Builds messages shown to players, reading templates from config.yml and
 * substituting placeholders.
 */
public final class Messages {

    private final DonutTeams plugin;

    public Messages(DonutTeams plugin) {
        this.plugin = plugin;
    }

    public String getMessage(String path, String def, String... replacements) {
        // The default is returned when the path is missing. A null result happens only if the
        // default itself is null.
        String message = plugin.getConfig().getString("messages." + path, def);
        if (message == null) {
            return "";
        }
        return replacePlaceholders(message, replacements);
    }

    public void send(CommandSender sender, String path, String def, String... replacements) {
        if (sender == null) {
            return;
        }
        String message = getMessage(path, def, replacements);
        // A message configured as "" sends nothing, which lets a server switch off one message by
        // leaving it blank.
        if (message.isEmpty()) {
            return;
        }
        sender.sendMessage(TextFormatter.colorize(getPrefix() + message));
    }

    public void sendList(CommandSender sender, String path, List<String> defaults,
                         String... replacements) {
        // If the path holds a single string rather than a list, the caller's defaults are used.
        // Unlike send, this method does not check for a null sender.
        List<String> lines = plugin.getConfig().isList("messages." + path)
                ? plugin.getConfig().getStringList("messages." + path)
                : defaults;
        for (String line : lines) {
            sender.sendMessage(TextFormatter.colorize(replacePlaceholders(line, replacements)));
        }
    }

    /** The configured feature prefix. */
    public String getPrefix() {
        // Read on every send, so a reload changes the prefix immediately.
        return plugin.getConfig().getString("messages.prefix", "&d&lTEAMS &8» &7");
    }

    /** Substitutes each {@code {key}, value} pair found in {@code replacements}. */
    public static String replacePlaceholders(String text, String... replacements) {
        // Arguments are read as token/value pairs, and a trailing unpaired element is ignored; for
        // example, ("{a}","1","{b}") replaces only {a}. Pairs are applied in order, so a value
        // that contains a later token is replaced again. A null value becomes "".
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1] == null ? "" : replacements[i + 1]);
        }
        return text;
    }

    /** List variant of {@link #replacePlaceholders(String, String...)}. */
    public static List<String> replacePlaceholders(List<String> lines, String... replacements) {
        // Every line is handled with the same replacement pairs, and the input list is left
        // unchanged.
        List<String> result = new ArrayList<>(lines.size());
        for (String line : lines) {
            result.add(replacePlaceholders(line, replacements));
        }
        return result;
    }
}
