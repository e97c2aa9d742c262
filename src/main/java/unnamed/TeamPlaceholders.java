/*
 * Answers PlaceholderAPI requests of the form %donutteams_<key>%: onRequest lowercases the key,
 * finds the team by the player's UUID and maps the key to a team field or to a no-team default.
 * hook is the only way to create the expansion and registers it at once, and persist keeps it
 * registered across PlaceholderAPI reloads.
 */
package unnamed;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.OfflinePlayer;

/**
 * The PlaceholderAPI expansion for the team data, registered as
 * {@code %donutteams_*%}. The team is looked up by the UUID of the
 * OfflinePlayer, so offline players resolve as well.
 */
public final class TeamPlaceholders extends PlaceholderExpansion {

    private final DonutTeams plugin;

    private TeamPlaceholders(DonutTeams plugin) {
        this.plugin = plugin;
    }

    /** Registers the expansion and logs when that succeeds. */
    public static void hook(DonutTeams plugin) {
        if (new TeamPlaceholders(plugin).register()) {
            plugin.getLogger().info("Registered the %donutteams_*% PlaceholderAPI placeholders.");
        }
    }

    @Override
    public String getIdentifier() {
        return "donutteams";
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /** Stays registered across `/papi reload`. */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // While the license manager reports locked, every key resolves to an empty string.
        if (plugin.getLicenseManager().isLocked()) return "";
        String key = params.toLowerCase(Locale.ROOT);
        // A null player is handled as having no team; "role" is reached only with a team, so its
        // player is not null there.
        Clan team = player == null ? null : plugin.getTeamManager().getTeamByMember(player.getUniqueId());

        String noTeam = plugin.getConfig().getString("placeholders.no-team", "");

        // has_team is answered before the no-team branch, so it yields "false" rather than the
        // no-team text.
        if (key.equals("has_team")) {
            return team != null ? "true" : "false";
        }
        if (team == null) {
            // Numeric fields read 0 instead of the no-team text.
            return switch (key) {
                case "kills", "rank", "bank", "members", "max_members", "online" -> "0";
                default -> noTeam;
            };
        }
        return switch (key) {
            case "name" -> team.displayName;
            case "tag" -> team.tag == null ? "" : team.tag;
            case "tag_formatted" -> TextFormatter.colorize(plugin.getTeamCommands().formatTag(team));
            case "kills" -> String.valueOf(team.kills);
            case "rank" -> String.valueOf(plugin.getTeamManager().getKillRank(team));
            // bank is the raw balance, while bank_formatted is the compact form.
            case "bank" -> String.valueOf(team.balance);
            case "bank_formatted" -> TextFormatter.formatCompact(team.balance);
            case "members" -> String.valueOf(team.getMemberCount());
            // Reads the team's maxMembers field directly, where TeamMenu asks
            // teamManager.getMaxMembers(team).
            case "max_members" -> String.valueOf(team.maxMembers);
            case "online" -> String.valueOf(team.getOnlineCount());
            case "leader" -> team.getOwnerName();
            case "role" -> {
                Member member = team.getMember(player.getUniqueId());
                yield member == null ? "" : plugin.getTeamCommands().roleName(member.role);
            }
            default -> null; // after PlaceholderAPI's contract: leaves the %…% untouched
        };
    }
}
