/*
 * Runs the player-facing team commands. Most public methods check membership, rank, input and
 * money in a fixed order and stop at the first failing check, after sending a configurable message
 * (often with an error sound). Only then do they hand the change to the team manager, save where
 * needed and broadcast the result to online members. Messages, sounds, regexes and limits are read
 * from the plugin config again on every call, so config reloads take effect at once. Name-based
 * kick, promote and demote resolve a member and delegate to the UUID-based methods, which repeat
 * the team and rank checks themselves.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public final class TeamCommands {

    /**
     * Every collaborator (team manager, messages, config, economy, session manager) is fetched
     * through this reference at the moment of use rather than cached in fields.
     */
    private final DonutTeams plugin;

    public TeamCommands(DonutTeams plugin) {
        this.plugin = plugin;
    }

    private TeamManager getTeamManager() {
        return this.plugin.getTeamManager();
    }

    private Messages getMessages() {
        return this.plugin.getMessages();
    }

    /**
     * On null it has already told the player, so callers simply return without sending anything
     * more; unlike most failures here, no error sound is played.
     */
    public Clan getPlayerTeam(Player player) {
        Clan team = this.getTeamManager().getTeamByMember(player.getUniqueId());
        if (team == null) {
            this.getMessages().send(player, "not-in-team", "&cYou are not in a team. Create one with &f/team create <name> [tag]&c.");
        }
        return team;
    }

    /**
     * A null rank, meaning the player has no entry in this team, fails just like a rank for which
     * isAtLeast(minimum) is false. The message key follows the minimum: LEADER gives
     * "leader-only", any other minimum gives "officer-only". For example, an officer calling
     * disband fails the LEADER check and is told only the leader can do that.
     */
    private boolean requireRole(Player player, Clan team, Role minimum) {
        Role role = team.getRank(player.getUniqueId());
        if (role != null && role.isAtLeast(minimum)) {
            return true;
        }
        this.getMessages().send(player, minimum == Role.LEADER ? "leader-only" : "officer-only",
                minimum == Role.LEADER ? "&cOnly the team leader can do that." : "&cOnly officers and the leader can do that.");
        this.playError(player);
        return false;
    }

    /**
     * Linear, case-insensitive scan over the member map that returns the first match, so map
     * iteration order decides between names differing only in case; members with a null name are
     * skipped, and no match gives null.
     */
    private Member findMemberByName(Clan team, String name) {
        for (Member member : team.members.values()) {
            if (member.name != null && member.name.equalsIgnoreCase(name)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Returns an empty string for a missing or empty tag so callers can always substitute %tag%;
     * with the default format, tag "ABC" becomes "&7[ABC]".
     */
    public String formatTag(Clan team) {
        if (team.tag == null || team.tag.isEmpty()) {
            return "";
        }
        return this.plugin.getConfig().getString("tag-format", "&7[%tag%]").replace("%tag%", team.tag);
    }

    /**
     * The config key comes from the enum name, so OFFICER reads "roles.officer" with fallback
     * "officer"; any role other than LEADER and OFFICER falls back to "member".
     */
    public String roleName(Role role) {
        FileConfiguration config = this.plugin.getConfig();
        String key = "roles." + role.name().toLowerCase(Locale.ROOT);
        String fallback = switch (role) {
            case LEADER -> "leader";
            case OFFICER -> "officer";
            default -> "member";
        };
        return config.getString(key, fallback);
    }

    /**
     * Offline members are skipped, and the same placeholder pairs are forwarded unchanged to each
     * online member.
     */
    public void broadcast(Clan team, String key, String defaultText, String ... replacements) {
        for (UUID uuid : team.members.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player == null) continue;
            this.getMessages().send(player, key, defaultText, replacements);
        }
    }

    /**
     * The sound name comes from config, with fixed volume and pitch of 1.0.
     */
    public void playError(Player player) {
        SoundPlayer.playSound(player, this.plugin.getConfig().getString("sounds.error", "ENTITY_VILLAGER_NO"), 1.0f, 1.0f);
    }

    /**
     * Success uses a quieter, higher-pitched sound (volume 0.7, pitch 1.4) than the error sound.
     */
    private void playSuccess(Player player) {
        SoundPlayer.playSound(player, this.plugin.getConfig().getString("sounds.success", "ENTITY_PLAYER_LEVELUP"), 0.7f, 1.4f);
    }

    /**
     * String.matches needs the whole name to fit the regex. The blocked list is then checked as a
     * case-insensitive substring, so a blocked entry "adm" rejects "TheAdmins" even though the
     * regex accepts it.
     */
    private boolean validateName(Player player, String name) {
        String regex = this.plugin.getConfig().getString("name.regex", "^[A-Za-z0-9_]{3,16}$");
        if (name == null || !name.matches(regex)) {
            this.getMessages().send(player, "invalid-name", "&cTeam names are 3 to 16 letters, numbers or underscores.");
            this.playError(player);
            return false;
        }
        for (String blocked : this.plugin.getConfig().getStringList("name.blocked")) {
            if (!name.toLowerCase(Locale.ROOT).contains(blocked.toLowerCase(Locale.ROOT))) continue;
            this.getMessages().send(player, "blocked-name", "&cThat team name is not allowed.");
            this.playError(player);
            return false;
        }
        return true;
    }

    private boolean validateTag(Player player, String tag) {
        // The default pattern allows 2 to 4 letters or digits with no underscore, unlike names; a
        // null tag fails here, so changeTag cannot clear a tag.
        String regex = this.plugin.getConfig().getString("tag.regex", "^[A-Za-z0-9]{2,4}$");
        if (tag == null || !tag.matches(regex)) {
            this.getMessages().send(player, "invalid-tag", "&cTags are 2 to 4 letters or numbers.");
            this.playError(player);
            return false;
        }
        // Tags are checked against the same blocked-word list as names
        for (String blocked : this.plugin.getConfig().getStringList("name.blocked")) {
            if (!tag.toLowerCase(Locale.ROOT).contains(blocked.toLowerCase(Locale.ROOT))) continue;
            this.getMessages().send(player, "blocked-name", "&cThat team name is not allowed.");
            this.playError(player);
            return false;
        }
        return true;
    }

    /**
     * Uppercasing is on unless "tag.uppercase" is set to false, so "abc" is stored as "ABC" by
     * default.
     */
    private String normalizeTag(String tag) {
        return this.plugin.getConfig().getBoolean("tag.uppercase", true) ? tag.toUpperCase(Locale.ROOT) : tag;
    }

    public void createTeam(Player player, String name, String tag) {
        // The membership check runs before the permission check, so a player already in a team
        // hears about that even without the create permission; a permission failure plays no
        // sound.
        if (this.getTeamManager().getTeamByMember(player.getUniqueId()) != null) {
            this.getMessages().send(player, "already-in-team", "&cYou are already in a team.");
            this.playError(player);
            return;
        }
        if (!player.hasPermission("donutteams.create")) {
            this.getMessages().send(player, "no-permission", "&cYou do not have permission to do that.");
            return;
        }
        if (!this.validateName(player, name)) {
            return;
        }
        // No team is passed to exclude here, unlike renameTeam, which passes the team being
        // renamed.
        if (this.getTeamManager().isNameTaken(name, null)) {
            this.getMessages().send(player, "name-taken", "&cA team called &f%name% &calready exists.", "%name%", name);
            this.playError(player);
            return;
        }
        if (tag == null) {
            // Derive a default tag from the first alphanumeric characters of the name
            String cleaned = name.replaceAll("[^A-Za-z0-9]", "");
            // Example: name "x_1234" cleans to "x1234" and gives candidate "x12", which fits the
            // default tag pattern. Name "_a_" cleans to "a", which is too short, so the team gets
            // no tag. A derived tag is not checked against the blocked list.
            String candidate = cleaned.substring(0, Math.min(3, cleaned.length()));
            tag = candidate.matches(this.plugin.getConfig().getString("tag.regex", "^[A-Za-z0-9]{2,4}$")) ? candidate : "";
        } else if (!this.validateTag(player, tag)) {
            return;
        }
        // Because the condition short-circuits, money is withdrawn only once the economy is ready
        // and the player can afford it; all three failures share one message. A cost of zero or
        // below skips payment entirely.
        double cost = this.plugin.getConfig().getDouble("create-cost", 0.0);
        if (cost > 0.0 && (!this.plugin.getEconomy().isEconomyReady() || !this.plugin.getEconomy().canAfford(player, cost) || !this.plugin.getEconomy().withdraw(player, cost))) {
            this.getMessages().send(player, "create-cost-missing", "&cCreating a team costs &a$%cost%&c.", "%cost%", TextFormatter.formatNumber(cost));
            this.playError(player);
            return;
        }
        // An empty tag is passed as "" without normalizing; any other tag is uppercased here when
        // configured.
        Clan team = this.getTeamManager().createTeam(player, name, tag.isEmpty() ? "" : this.normalizeTag(tag));
        this.getMessages().send(player, "created", "&aTeam &f%name% %tag% &acreated! Invite players with &f/team invite <player>&a.", "%name%", team.displayName, "%tag%", this.formatTag(team));
        this.playSuccess(player);
    }

    public void invitePlayer(Player player, String targetName) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.OFFICER)) {
            return;
        }
        // Only online players are found, and getPlayerExact needs the exact name rather than a
        // prefix.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            this.getMessages().send(player, "player-not-found", "&cPlayer &f%player% &cis not online.", "%player%", targetName);
            this.playError(player);
            return;
        }
        if (target.equals(player)) {
            this.getMessages().send(player, "invite-self", "&cYou cannot invite yourself.");
            return;
        }
        if (this.getTeamManager().getTeamByMember(target.getUniqueId()) != null) {
            this.getMessages().send(player, "target-in-team", "&f%player% &cis already in a team.", "%player%", target.getName());
            this.playError(player);
            return;
        }
        // Full means count >= max, for example 5 members with a maximum of 5. Pending invites do
        // not count toward the cap, which is why joinTeam checks it again.
        if (team.getMemberCount() >= this.getTeamManager().getMaxMembers(team)) {
            this.getMessages().send(player, "team-full", "&cYour team is full (&f%max%&c members).", "%max%", String.valueOf(this.getTeamManager().getMaxMembers(team)));
            this.playError(player);
            return;
        }
        // A duplicate invite is refused without an error sound and without resending anything to
        // the target.
        if (this.getTeamManager().hasInvite(target.getUniqueId(), team)) {
            this.getMessages().send(player, "already-invited", "&f%player% &calready has a pending invite.", "%player%", target.getName());
            return;
        }
        // The invite is stored before any messages go out. The broadcast reaches the inviter too,
        // since they are a member; the target, not yet a member, gets a separate message with
        // accept and deny hints.
        this.getTeamManager().addInvite(team, target.getUniqueId());
        this.broadcast(team, "invited", "&f%player% &7invited &f%target% &7to the team.", "%player%", player.getName(), "%target%", target.getName());
        this.getMessages().send(target, "invite-received", "&f%player% &7invited you to &d%name% %tag%&7. Type &a/team accept %name% &7or &c/team deny %name%&7.", "%player%", player.getName(), "%name%", team.displayName, "%tag%", this.formatTag(team));
        SoundPlayer.playSound(target, this.plugin.getConfig().getString("sounds.invite", "ENTITY_EXPERIENCE_ORB_PICKUP"), 1.0f, 1.0f);
    }

    public void joinTeam(Player player, String teamName) {
        // Unlike createTeam, this refusal plays no error sound.
        if (this.getTeamManager().getTeamByMember(player.getUniqueId()) != null) {
            this.getMessages().send(player, "already-in-team", "&cYou are already in a team.");
            return;
        }
        Clan team = this.findInvite(player, teamName);
        if (team == null) {
            return;
        }
        // Capacity is checked again at accept time because the team may have filled up after the
        // invite was sent.
        if (team.getMemberCount() >= this.getTeamManager().getMaxMembers(team)) {
            this.getMessages().send(player, "join-full", "&c%name% is full.", "%name%", team.displayName);
            this.playError(player);
            return;
        }
        // The joining player is added before the broadcast, so they receive the "joined" line
        // along with the rest of the team.
        this.getTeamManager().addMember(team, player);
        this.broadcast(team, "joined", "&a%player% &7joined the team.", "%player%", player.getName());
        this.playSuccess(player);
    }

    public void declineInvite(Player player, String teamName) {
        Clan team = this.findInvite(player, teamName);
        if (team == null) {
            return;
        }
        // Only the invite from this one team is removed; invites from other teams stay pending.
        this.getTeamManager().removeInvite(player.getUniqueId(), team);
        this.getMessages().send(player, "invite-denied", "&7You declined the invite from &f%name%&7.", "%name%", team.displayName);
        this.broadcast(team, "invite-denied-team", "&f%player% &7declined the invite.", "%player%", player.getName());
    }

    /**
     * Every null return has already sent the player a reason, so callers only need to return.
     */
    private Clan findInvite(Player player, String teamName) {
        List<Clan> invites = this.getTeamManager().getInvites(player.getUniqueId());
        if (invites.isEmpty()) {
            this.getMessages().send(player, "no-invites", "&cYou have no pending team invites.");
            return null;
        }
        // With no team name given, a single pending invite is chosen automatically. Two or more
        // are listed by display name and nothing is chosen.
        if (teamName == null) {
            if (invites.size() > 1) {
                List<String> names = new ArrayList<>();
                for (Clan invited : invites) {
                    names.add(invited.displayName);
                }
                this.getMessages().send(player, "pick-invite", "&7You have several invites: &f%list%&7. Add the team name.", "%list%", String.join(", ", names));
                return null;
            }
            return invites.get(0);
        }
        // Named lookups compare display names case-insensitively and return the first match among
        // the pending invites.
        for (Clan invited : invites) {
            if (!invited.displayName.equalsIgnoreCase(teamName)) continue;
            return invited;
        }
        this.getMessages().send(player, "no-invite-from", "&cYou have no invite from &f%name%&c.", "%name%", teamName);
        return null;
    }

    public void kickMemberByName(Player player, String targetName) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.OFFICER)) {
            return;
        }
        Member member = this.findMemberByName(team, targetName);
        if (member == null) {
            this.getMessages().send(player, "not-member", "&f%player% &cis not in your team.", "%player%", targetName);
            this.playError(player);
            return;
        }
        // kickPlayer fetches the team and checks the role again, so it also works when called
        // directly with a UUID.
        this.kickPlayer(player, member.uuid);
    }

    public void kickPlayer(Player player, UUID targetId) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.OFFICER)) {
            return;
        }
        Member target = team.getMember(targetId);
        // A UUID that is not in the team ends the call silently.
        if (target == null) {
            return;
        }
        if (target.uuid.equals(player.getUniqueId())) {
            this.getMessages().send(player, "kick-self", "&cYou cannot kick yourself. Use &f/team leave&c.");
            return;
        }
        // The rank cannot be null here because requireRole has just passed for this player.
        Role acting = team.getRank(player.getUniqueId());
        // Officers may only kick plain members; the leader may kick officers as well.
        if (!acting.isAtLeast(Role.LEADER) && target.role.isAtLeast(Role.OFFICER)) {
            this.getMessages().send(player, "kick-higher", "&cYou can only kick members ranked below you.");
            this.playError(player);
            return;
        }
        // A leader target is never removed and produces no message.
        if (target.role == Role.LEADER) {
            return;
        }
        // The member is removed before the broadcast, so the kicked player gets only the direct
        // message below. Clearing their session drops any per-player state the session manager
        // holds for the team.
        this.getTeamManager().removeMember(team, target.uuid);
        this.plugin.getSessionManager().setSession(target.uuid, null);
        this.broadcast(team, "kicked", "&f%target% &7was kicked by &f%player%&7.", "%target%", target.name, "%player%", player.getName());
        Player targetPlayer = Bukkit.getPlayer(target.uuid);
        if (targetPlayer != null) {
            this.getMessages().send(targetPlayer, "you-were-kicked", "&cYou were kicked from &f%name%&c.", "%name%", team.displayName);
            // Any open inventory of the kicked player is closed, whatever it shows, so menus
            // opened for the old team cannot stay in use.
            targetPlayer.closeInventory();
        }
    }

    public void leaveTeam(Player player) {
        Clan team = this.getPlayerTeam(player);
        if (team == null) {
            return;
        }
        // Leadership is judged by team.owner rather than by rank; the leader must transfer or
        // disband instead of leaving.
        if (team.owner.equals(player.getUniqueId())) {
            this.getMessages().send(player, "leader-cannot-leave", "&cThe leader cannot leave. Use &f/team transfer <player> &cor &f/team disband&c.");
            this.playError(player);
            return;
        }
        // The leaver is removed first, so they get the personal "left" message and not the team
        // broadcast.
        this.getTeamManager().removeMember(team, player.getUniqueId());
        this.getMessages().send(player, "left", "&7You left &f%name%&7.", "%name%", team.displayName);
        this.broadcast(team, "member-left", "&f%player% &7left the team.", "%player%", player.getName());
    }

    public void disbandTeam(Player player) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.LEADER)) {
            return;
        }
        // Passing force as false means a positive bank balance blocks the disband when no economy
        // is ready.
        this.doDisband(team, player, player.getName(), false);
    }

    /**
     * Shared by the leader's disband and other callers: actor may be any command sender, and force
     * skips the no-economy block.
     */
    public void doDisband(Clan team, CommandSender actor, String actorName, boolean force) {
        // Re-checks that the team still exists, so a stale reference to an already deleted team is
        // ignored.
        if (this.getTeamManager().getTeamById(team.id) == null) {
            return;
        }
        double bank = team.balance;
        // A refund applies only to a positive balance, and only while "disband-refund-bank" is
        // true (the default).
        boolean refund = bank > 0.0 && this.plugin.getConfig().getBoolean("disband-refund-bank", true);
        if (refund && !force && !this.plugin.getEconomy().isEconomyReady()) {
            this.getMessages().send(actor, "disband-bank-blocked", "&cThe team bank still holds &a$%bank%&c and there is no economy to refund it. Withdraw it first, or install Vault and an economy plugin.", "%bank%", TextFormatter.formatNumber(bank));
            if (actor instanceof Player actorPlayer) {
                this.playError(actorPlayer);
            }
            return;
        }
        // With force set and no economy, this step is skipped and the bank is not paid out. When
        // it runs, the balance is zeroed before the deposit; a failed deposit is only logged.
        if (refund && this.plugin.getEconomy().isEconomyReady()) {
            // The remaining bank balance goes back to the team leader
            OfflinePlayer ownerOffline = Bukkit.getOfflinePlayer(team.owner);
            team.balance = 0.0;
            if (!this.plugin.getEconomy().deposit(ownerOffline, bank)) {
                this.plugin.getLogger().warning("Could not refund $" + bank + " from the bank of disbanded team " + team.displayName + " to " + team.getOwnerName() + " (no economy).");
            }
        }
        // The broadcast goes out before deletion, while the members are still in the team and can
        // receive it.
        this.broadcast(team, "disbanded", "&cThe team &f%name% &cwas disbanded by &f%player%&c.", "%name%", team.displayName, "%player%", actorName);
        // The member UUIDs are copied before deleteTeam, so the loop does not depend on what
        // deletion does to the team's member map.
        ArrayList<UUID> uuids = new ArrayList<>(team.members.keySet());
        this.getTeamManager().deleteTeam(team);
        for (UUID uuid : uuids) {
            this.plugin.getSessionManager().setSession(uuid, null);
            Player player = Bukkit.getPlayer(uuid);
            // Sessions are cleared for every former member, but only players who have one of the
            // plugin's menus open get their inventory closed.
            if (player == null || !this.plugin.hasGuiOpen(player)) continue;
            player.closeInventory();
        }
        // Senders who were members already saw the broadcast; consoles and outsiders, such as
        // staff force-disbanding, get this confirmation instead.
        if (!(actor instanceof Player actorPlayer) || !team.members.containsKey(actorPlayer.getUniqueId())) {
            this.getMessages().send(actor, "admin-disbanded", "&aDisbanded &f%name%&a.", "%name%", team.displayName);
        }
    }

    /**
     * The leader check waits until promoteMember, so a non-leader with a valid target name is
     * refused there.
     */
    public void promoteMemberByName(Player player, String targetName) {
        Clan team = this.getPlayerTeam(player);
        if (team == null) {
            return;
        }
        Member member = this.findMemberByName(team, targetName);
        if (member == null) {
            this.getMessages().send(player, "not-member", "&f%player% &cis not in your team.", "%player%", targetName);
            return;
        }
        this.promoteMember(player, member.uuid);
    }

    public void promoteMember(Player player, UUID targetId) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.LEADER)) {
            return;
        }
        Member target = team.getMember(targetId);
        if (target == null) {
            return;
        }
        // Only a plain member can be promoted; any other role, the leader included, gets the
        // cannot-promote message.
        if (target.role != Role.MEMBER) {
            this.getMessages().send(player, "cannot-promote", "&f%player% &cis already an officer. Use &f/team transfer &cto hand over leadership.", "%player%", target.name);
            this.playError(player);
            return;
        }
        this.getTeamManager().setRole(team, target, Role.OFFICER);
        this.broadcast(team, "promoted", "&f%player% &7is now an &eofficer&7.", "%player%", target.name);
    }

    public void demoteMemberByName(Player player, String targetName) {
        Clan team = this.getPlayerTeam(player);
        if (team == null) {
            return;
        }
        Member member = this.findMemberByName(team, targetName);
        if (member == null) {
            this.getMessages().send(player, "not-member", "&f%player% &cis not in your team.", "%player%", targetName);
            return;
        }
        this.demoteMember(player, member.uuid);
    }

    /**
     * The mirror of promoteMember: only an officer can be moved back down to member.
     */
    public void demoteMember(Player player, UUID targetId) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.LEADER)) {
            return;
        }
        Member target = team.getMember(targetId);
        if (target == null) {
            return;
        }
        if (target.role != Role.OFFICER) {
            this.getMessages().send(player, "cannot-demote", "&f%player% &cis not an officer.", "%player%", target.name);
            this.playError(player);
            return;
        }
        this.getTeamManager().setRole(team, target, Role.MEMBER);
        this.broadcast(team, "demoted", "&f%player% &7is now a &fmember&7.", "%player%", target.name);
    }

    public void transferLeadership(Player player, String targetName) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.LEADER)) {
            return;
        }
        Member target = this.findMemberByName(team, targetName);
        // Naming yourself is reported the same way as naming someone outside the team.
        if (target == null || target.uuid.equals(player.getUniqueId())) {
            this.getMessages().send(player, "not-member", "&f%player% &cis not in your team.", "%player%", targetName);
            return;
        }
        this.getTeamManager().transferLeadership(team, target);
        this.broadcast(team, "transferred", "&f%player% &7is the new team leader.", "%player%", target.name);
    }

    public void renameTeam(Player player, String newName) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.LEADER)) {
            return;
        }
        if (!this.validateName(player, newName)) {
            return;
        }
        // The team itself is passed here, unlike the null passed by createTeam.
        if (this.getTeamManager().isNameTaken(newName, team)) {
            this.getMessages().send(player, "name-taken", "&cA team called &f%name% &calready exists.", "%name%", newName);
            this.playError(player);
            return;
        }
        this.getTeamManager().renameTeam(team, newName);
        // The broadcast uses the name exactly as typed, not the team's display name.
        this.broadcast(team, "renamed", "&7The team is now called &d%name%&7.", "%name%", newName);
    }

    public void changeTag(Player player, String newTag) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.LEADER)) {
            return;
        }
        if (!this.validateTag(player, newTag)) {
            return;
        }
        // The tag is normalized and set directly on the team, so the save must follow for the
        // change to persist.
        team.tag = this.normalizeTag(newTag);
        this.getTeamManager().saveTeam(team);
        this.broadcast(team, "tag-changed", "&7The team tag is now %tag%&7.", "%tag%", this.formatTag(team));
    }

    public void toggleFriendlyFire(Player player) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.OFFICER)) {
            return;
        }
        // The friendly-fire state is kept in team.friendlyFire and saved right after flipping.
        team.friendlyFire = !team.friendlyFire;
        this.getTeamManager().saveTeam(team);
        // The on and off state strings are configurable, defaulting to green ON and red OFF.
        this.broadcast(team, "ff-toggled", "&f%player% &7turned friendly fire %state%&7.", "%player%", player.getName(), "%state%", team.friendlyFire ? this.plugin.getConfig().getString("state.on", "&aON") : this.plugin.getConfig().getString("state.off", "&cOFF"));
    }

    public void toggleTeamChat(Player player) {
        if (this.getPlayerTeam(player) == null) {
            return;
        }
        // The team manager flips the flag and returns the new state, which picks both the message
        // key and the default text.
        boolean enabled = this.getTeamManager().toggleTeamChat(player.getUniqueId());
        this.getMessages().send(player, enabled ? "chat-on" : "chat-off", enabled ? "&aTeam chat on. Your messages go to your team only." : "&7Team chat off. Your messages go to everyone.");
    }

    public void sendTeamChat(Player player, String message) {
        // Looked up directly rather than through getPlayerTeam, so the default text omits the
        // create hint.
        Clan team = this.getTeamManager().getTeamByMember(player.getUniqueId());
        if (team == null) {
            this.getMessages().send(player, "not-in-team", "&cYou are not in a team.");
            return;
        }
        Member member = team.getMember(player.getUniqueId());
        // A null member leaves the %role% placeholder empty instead of failing.
        String format = this.plugin.getConfig().getString("team-chat.format", "&d[Team] &7%role% &f%player%&7: &f%message%");
        // The message is inserted after colorizing so players cannot use color codes
        String line = TextFormatter.colorize(Messages.replacePlaceholders(format, "%role%", member == null ? "" : this.roleName(member.role), "%player%", player.getName(), "%name%", team.displayName, "%tag%", team.tag == null ? "" : team.tag)).replace("%message%", message);
        for (UUID uuid : team.members.keySet()) {
            Player recipient = Bukkit.getPlayer(uuid);
            if (recipient == null) continue;
            recipient.sendMessage(line);
        }
        String spyFormat = this.plugin.getConfig().getString("team-chat.spy-format", "&8[Spy %name%] &7%player%: %message%");
        // Setting the spy format to an empty string turns spying off. Spies who are members of the
        // team are skipped because they already got the normal line.
        if (spyFormat != null && !spyFormat.isEmpty()) {
            String spyLine = TextFormatter.colorize(Messages.replacePlaceholders(spyFormat, "%player%", player.getName(), "%name%", team.displayName)).replace("%message%", message);
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (!other.hasPermission("donutteams.chat.spy") || team.members.containsKey(other.getUniqueId())) continue;
                other.sendMessage(spyLine);
            }
        }
        // Console logging uses the raw message and is on by default.
        if (this.plugin.getConfig().getBoolean("team-chat.log-to-console", true)) {
            this.plugin.getLogger().info("[TeamChat " + team.displayName + "] " + player.getName() + ": " + message);
        }
    }

    public void teleportHome(Player player) {
        Clan team = this.getPlayerTeam(player);
        if (team == null) {
            return;
        }
        if (!team.hasHome()) {
            this.getMessages().send(player, "no-home", "&cYour team has no home. An officer can set it with &f/team sethome&c.");
            this.playError(player);
            return;
        }
        // Only the home's existence is checked here; the session manager carries out the teleport
        // itself.
        this.plugin.getSessionManager().startHomeTeleport(player);
    }

    public void setHome(Player player) {
        Clan team = this.getPlayerTeam(player);
        if (team == null || !this.requireRole(player, team, Role.OFFICER)) {
            return;
        }
        // Disabled worlds are matched by exact world name.
        if (this.plugin.getConfig().getStringList("home.disabled-worlds").contains(player.getWorld().getName())) {
            this.getMessages().send(player, "home-world-disabled", "&cYou cannot set the team home in this world.");
            this.playError(player);
            return;
        }
        team.setHome(player.getLocation());
        this.getTeamManager().saveTeam(team);
        this.broadcast(team, "home-set", "&f%player% &7set the team home.", "%player%", player.getName());
        this.playSuccess(player);
    }

    public void deposit(Player player, double amount) {
        Clan team = this.getPlayerTeam(player);
        if (team == null) {
            return;
        }
        // Any member may deposit, since no role is required; zero and negative amounts are
        // rejected before the economy is touched.
        if (amount <= 0.0) {
            this.getMessages().send(player, "invalid-amount", "&cThat is not a valid amount. Examples: 500, 2.5k, 1m.");
            this.playError(player);
            return;
        }
        if (!this.plugin.getEconomy().isEconomyReady()) {
            this.getMessages().send(player, "no-economy", "&cThe team bank needs Vault and an economy plugin.");
            return;
        }
        if (!this.plugin.getEconomy().canAfford(player, amount) || !this.plugin.getEconomy().withdraw(player, amount)) {
            this.getMessages().send(player, "not-enough-money", "&cYou don't have &a$%amount%&c.", "%amount%", TextFormatter.formatNumber(amount));
            this.playError(player);
            return;
        }
        // The team was removed in the meantime, so the money goes back to the player
        if (this.getTeamManager().getTeamById(team.id) == null) {
            this.plugin.getEconomy().deposit(player, amount);
            return;
        }
        // The sum is rounded to cents: 10.1 + 0.2 gives 10.299999999999999, times 100 rounds to
        // 1030, and the stored balance is 10.3.
        team.balance = Math.round((team.balance + amount) * 100.0) / 100.0;
        this.getTeamManager().saveTeamStats(team);
        this.broadcast(team, "deposited", "&f%player% &7deposited &a$%amount% &7into the team bank. Balance: &a$%bank%&7.", "%player%", player.getName(), "%amount%", TextFormatter.formatNumber(amount), "%bank%", TextFormatter.formatNumber(team.balance));
        this.playSuccess(player);
    }

    public void withdraw(Player player, double amount) {
        Clan team = this.getPlayerTeam(player);
        // Withdrawing needs at least officer rank, unlike depositing.
        if (team == null || !this.requireRole(player, team, Role.OFFICER)) {
            return;
        }
        if (amount <= 0.0) {
            this.getMessages().send(player, "invalid-amount", "&cThat is not a valid amount. Examples: 500, 2.5k, 1m.");
            this.playError(player);
            return;
        }
        if (!this.plugin.getEconomy().isEconomyReady()) {
            this.getMessages().send(player, "no-economy", "&cThe team bank needs Vault and an economy plugin.");
            return;
        }
        // The amount is compared with the balance as stored, so an officer can take out exactly
        // everything.
        if (amount > team.balance) {
            this.getMessages().send(player, "bank-too-low", "&cThe team bank only has &a$%bank%&c.", "%bank%", TextFormatter.formatNumber(team.balance));
            this.playError(player);
            return;
        }
        // The balance is lowered before the payout, and the stats are saved only once the payout
        // has succeeded.
        team.balance = Math.round((team.balance - amount) * 100.0) / 100.0;
        if (!this.plugin.getEconomy().deposit(player, amount)) {
            // Payout failed, put the amount back into the bank
            team.balance = Math.round((team.balance + amount) * 100.0) / 100.0;
            this.getMessages().send(player, "no-economy", "&cThe team bank needs Vault and an economy plugin.");
            return;
        }
        this.getTeamManager().saveTeamStats(team);
        this.broadcast(team, "withdrew", "&f%player% &7withdrew &a$%amount% &7from the team bank. Balance: &a$%bank%&7.", "%player%", player.getName(), "%amount%", TextFormatter.formatNumber(amount), "%bank%", TextFormatter.formatNumber(team.balance));
        this.playSuccess(player);
    }

    /** /teams: the top teams by kills. */
    public void openTeamsMenu(Player player) {
        // Page 0 of the ranking, sorted by kills.
        new TopMenu(this.plugin, player, TeamManager.TeamSortField.KILLS, 0).open(player);
    }

    /** /teams <name>: the team's menu for one of its members, its info for anyone else. */
    public void openTeamMenu(Player player, String name) {
        // A team that is not found produces a message; members get the interactive menu and
        // everyone else gets the text summary.
        Clan team = this.getTeamManager().findTeam(name);
        if (team == null) {
            this.getMessages().send(player, "team-not-found", "&cNo team called &f%name%&c.", "%name%", name);
        } else if (team.members.containsKey(player.getUniqueId())) {
            new TeamMenu(this.plugin, player, team).open(player);
        } else {
            this.sendInfo(player, team);
        }
    }

    /**
     * Also usable by consoles because it takes any command sender.
     */
    public void sendInfo(CommandSender sender, Clan team) {
        ArrayList<String> online = new ArrayList<>();
        ArrayList<String> offline = new ArrayList<>();
        for (Member member : team.getSortedMembers()) {
            // Leaders are marked "**" and officers "*"; members are split into online and offline
            // in sorted order.
            String prefix = member.role == Role.LEADER ? "**" : (member.role == Role.OFFICER ? "*" : "");
            (Bukkit.getPlayer(member.uuid) != null ? online : offline).add(prefix + member.name);
        }
        // Empty online or offline lists show "-". Kills use the full number format while the bank
        // uses the compact one, and the rank comes from the team manager's kill ranking.
        this.getMessages().sendList(sender, "info", List.of("&8&m                                        ", "&d%name% %tag%", "&fLeader: &e%leader%", "&fMembers: &e%members%&7/&e%max%", "&fKills: &c%kills%", "&fBank: &a$%bank%", "&fRank: &6#%rank%", "&fOnline: &a%online%", "&fOffline: &7%offline%", "&8&m                                        "), "%name%", team.displayName, "%tag%", this.formatTag(team), "%leader%", team.getOwnerName(), "%members%", String.valueOf(team.getMemberCount()), "%max%", String.valueOf(this.getTeamManager().getMaxMembers(team)), "%kills%", TextFormatter.formatNumber(team.kills), "%bank%", TextFormatter.formatCompact(team.balance), "%rank%", String.valueOf(this.getTeamManager().getKillRank(team)), "%online%", online.isEmpty() ? "-" : String.join(", ", online), "%offline%", offline.isEmpty() ? "-" : String.join(", ", offline));
    }
}
