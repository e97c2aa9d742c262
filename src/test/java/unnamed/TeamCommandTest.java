/*
 * Runs the TeamCommands actions and the team command's private helpers on one shared plugin. It
 * covers creating, inviting, joining, kicking, disbanding, role changes, renaming, admin
 * subcommands and tab completion. Each test reads its own output with contains, and a test that
 * changes config sets it back, because the other tests run against the same plugin.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeamCommandTest extends PluginTest {

    @BeforeAll
    static void setUp(@TempDir Path folder) throws Exception {
        start(folder, true);
    }

    @Test
    void helpListsTheCommandsUnderTheLabelUsed() throws Exception {
        Player hal = player("Hal");
        // sendHelp builds every line from the label it is given, so help under t lists /t
        // commands.
        call(plugin.getCommand("team").getExecutor(), "sendHelp", hal, "t");
        call(plugin.getCommand("team").getExecutor(), "sendUsage", hal, "/t kick <player>");
        contains(output(), "Hal: /t create <name> [tag] - create a team", "Hal: TEAMS » Usage: /t kick <player>");
    }

    @Test
    void createChecksNameTagBlockedWordsTakenNamesAndCost() {
        Player ann = player("Ann"), ben = player("Ben");
        // "ab" is under three characters and "toolong" is over four, so both are refused. The
        // blocked word WOLF catches Wolfpack regardless of case and inside a longer name. Each
        // failure leaves Ann without a team.
        actions.createTeam(ann, "ab", null);
        actions.createTeam(ann, "Wolves", "toolong");
        plugin.getConfig().set("name.blocked", List.of("WOLF"));
        actions.createTeam(ann, "Wolfpack", null);
        plugin.getConfig().set("name.blocked", null);
        contains(output(), "Team names are 3 to 16", "Tags are 2 to 4", "That team name is not allowed.");
        assertNull(teams.getTeamByMember(ann.getUniqueId()));

        // Tags are stored in upper case, and names must be unique regardless of case, so WOLVES is
        // refused.
        actions.createTeam(ann, "Wolves", "wf");
        assertEquals("WF", teams.getTeamByName("wolves").tag);
        actions.createTeam(ben, "WOLVES", null);
        contains(output(), "Ann: TEAMS » Team Wolves [WF] created!", "A team called WOLVES already exists.");

        // At a cost of 100, a balance of 60 is not enough. At 160 the team is made and 100 taken,
        // leaving 60, and with no tag given, BEA is derived from the name.
        plugin.getConfig().set("create-cost", 100.0);
        server.run("Ben money 60");
        actions.createTeam(ben, "Bears", null);
        contains(output(), "Creating a team costs $100.");
        server.run("Ben money 160");
        actions.createTeam(ben, "Bears", null);
        plugin.getConfig().set("create-cost", 0.0);
        assertEquals("BEA", teams.getTeamByMember(ben.getUniqueId()).tag);
        assertEquals(60.0, money(ben));
    }

    @Test
    void inviteNeedsAnOfficerAnOnlineFreeTargetAndRoom() {
        Player ivy = player("Ivy"), ike = player("Ike"), ida = player("Ida"), ima = player("Ima");
        Clan team = team(ivy, "Ivies", ike);
        // An ordinary member cannot invite, an offline name is reported, and a player already in a
        // team cannot be invited.
        actions.invitePlayer(ike, "Ida");
        actions.invitePlayer(ivy, "Nobody");
        actions.invitePlayer(ivy, "Ike");
        contains(output(), "Ike: TEAMS » Only officers and the leader can do that.",
                "Player Nobody is not online.", "Ike is already in a team.");

        // With the default limit at 2, the two-member team is full. The donutteams.size.3
        // permission raises Ivy's limit to 3, so the invite goes through, and a second invite is
        // refused as pending.
        plugin.getConfig().set("default-max-members", 2);
        actions.invitePlayer(ivy, "Ida");
        contains(output(), "Your team is full (2 members).");
        ivy.grant("donutteams.size.3");
        actions.invitePlayer(ivy, "Ida");
        actions.invitePlayer(ivy, "Ida");
        contains(output(), "Ida: TEAMS » Ivy invited you to Ivies [IVI].", "Ida hears entity.experience_orb.pickup",
                "Ida already has a pending invite.");
        // A null team name joins the only pending invite.
        actions.joinTeam(ida, null);
        assertSame(team, teams.getTeamByMember(ida.getUniqueId()));
        actions.invitePlayer(ivy, "Ima");
        contains(output(), "Your team is full (3 members).");
        // max-members-cap lowers the limit below what the size permission grants; both settings
        // are then put back.
        plugin.getConfig().set("max-members-cap", 2);
        assertEquals(2, teams.getMaxSize(ivy));
        plugin.getConfig().set("max-members-cap", 100);
        plugin.getConfig().set("default-max-members", 8);
    }

    @Test
    void invitesExpireAndSeveralNeedTheTeamName() throws Exception {
        Player oak = player("Oak"), elm = player("Elm"), ash = player("Ash");
        Clan oaks = team(oak, "Oaks");
        team(elm, "Elms");
        plugin.getConfig().set("invite-expire-seconds", 5);
        actions.invitePlayer(oak, "Ash");
        actions.invitePlayer(elm, "Ash");
        // With two invites and no name, the player is asked to add one. The decline matches the
        // name regardless of case and tells the inviting team.
        actions.joinTeam(ash, null);
        actions.declineInvite(ash, "elms");
        contains(output(), "Ash: TEAMS » You have several invites: Oaks, Elms. Add the team name.",
                "Ash: TEAMS » You declined the invite from Elms.", "Elm: TEAMS » Ash declined the invite.");
        // 5.1 seconds is just past the five-second expiry, so the Oaks invite is gone. The limit
        // then goes back to 120, and a fresh invite is accepted by the name in upper case.
        Thread.sleep(5100);
        actions.joinTeam(ash, "Oaks");
        contains(output(), "Ash: TEAMS » You have no pending team invites.");
        plugin.getConfig().set("invite-expire-seconds", 120);
        actions.invitePlayer(oak, "Ash");
        actions.joinTeam(ash, "OAKS");
        assertSame(oaks, teams.getTeamByMember(ash.getUniqueId()));
    }

    @Test
    void kickFollowsRanksAndTheLeaderCannotLeave() {
        Player kay = player("Kay"), kim = player("Kim"), kit = player("Kit"), kip = player("Kip");
        Clan team = team(kay, "Kays", kim, kit, kip);
        teams.setRole(team, team.getMember(kim.getUniqueId()), Role.OFFICER);
        teams.setRole(team, team.getMember(kit.getUniqueId()), Role.OFFICER);
        // A member cannot kick, an officer cannot kick another officer or the leader, and the
        // leader cannot leave, so all four remain.
        actions.kickMemberByName(kip, "Kim");
        actions.kickMemberByName(kim, "Kit");
        actions.kickMemberByName(kim, "Kay");
        actions.leaveTeam(kay);
        contains(output(), "Kip: TEAMS » Only officers and the leader can do that.",
                "Kim: TEAMS » You can only kick members ranked below you.", "Kay: TEAMS » The leader cannot leave.");
        assertEquals(4, team.getMemberCount());

        // Names match regardless of case, the leader may kick an officer, and an officer may
        // leave, which leaves only Kay.
        actions.kickMemberByName(kim, "kip");
        actions.kickMemberByName(kay, "Kit");
        actions.leaveTeam(kim);
        assertEquals(Set.of(kay.getUniqueId()), team.members.keySet());
        assertNull(teams.getTeamByMember(kip.getUniqueId()));
        contains(output(), "Kip: TEAMS » You were kicked from Kays.", "Kim: TEAMS » You left Kays.");
    }

    @Test
    void disbandIsForTheLeaderAndRefundsTheBank() {
        Player dan = player("Dan"), dot = player("Dot");
        Clan team = team(dan, "Dans", dot);
        // Writing the balance directly seeds the bank. Dan had no money, so after his disband his
        // balance equals the 500 refunded.
        team.balance = 500;
        actions.disbandTeam(dot);
        assertNotNull(teams.getTeamById(team.id));
        actions.disbandTeam(dan);
        assertNull(teams.getTeamByName("Dans"));
        assertNull(teams.getTeamByMember(dot.getUniqueId()));
        assertEquals(500.0, money(dan));
        contains(output(), "Dot: TEAMS » Only the team leader can do that.", "Dot: TEAMS » The team Dans was disbanded by Dan.");
    }

    @Test
    void promoteDemoteAndTransferAreForTheLeader() {
        Player pat = player("Pat"), pam = player("Pam");
        Clan team = team(pat, "Pats", pam);
        // A member cannot promote. A second promote or demote reports the current role, and a
        // transfer makes the new leader owner while the old one becomes an officer.
        actions.promoteMemberByName(pam, "Pat");
        actions.promoteMemberByName(pat, "Pam");
        assertEquals(Role.OFFICER, team.getRank(pam.getUniqueId()));
        actions.promoteMemberByName(pat, "Pam");
        actions.demoteMemberByName(pat, "pam");
        assertEquals(Role.MEMBER, team.getRank(pam.getUniqueId()));
        actions.demoteMemberByName(pat, "Pam");
        contains(output(), "Pam: TEAMS » Only the team leader can do that.", "Pam is already an officer.", "Pam is not an officer.");

        actions.transferLeadership(pat, "Pam");
        assertEquals(pam.getUniqueId(), team.owner);
        assertEquals(Role.LEADER, team.getRank(pam.getUniqueId()));
        assertEquals(Role.OFFICER, team.getRank(pat.getUniqueId()));
    }

    @Test
    void renameAndTagFollowTheCreateRules() {
        Player ren = player("Ren"), rex = player("Rex");
        Clan team = team(ren, "Rens", rex);
        team(player("Roy"), "Roys");
        // Renaming is for the leader only and refuses a name already taken in any case as well as
        // a short name; the tag keeps its own length rule, and a failure changes nothing.
        actions.renameTeam(rex, "Rexes");
        actions.renameTeam(ren, "roys");
        actions.renameTeam(ren, "no");
        actions.changeTag(ren, "x");
        contains(output(), "Rex: TEAMS » Only the team leader can do that.", "A team called roys already exists.",
                "Team names are 3 to 16", "Tags are 2 to 4");
        assertEquals("Rens", team.displayName);

        // The name index follows the rename: the new name is found in lower case and the old one
        // is gone.
        actions.renameTeam(ren, "Renegades");
        actions.changeTag(ren, "rg");
        assertSame(team, teams.getTeamByName("renegades"));
        assertNull(teams.getTeamByName("Rens"));
        assertEquals("RG", team.tag);

        // The kill rank is asked for before the rename and again after it, to check that it still
        // equals the team's one-based place in the kills sort.
        teams.getKillRank(team);
        actions.renameTeam(ren, "Zulus");
        assertEquals(teams.getTeamsSorted(TeamManager.TeamSortField.KILLS).indexOf(team) + 1, teams.getKillRank(team));
    }

    @Test
    void adminNeedsThePermissionAndChecksValues() throws Exception {
        Object command = plugin.getCommand("team").getExecutor();
        Player ada = player("Ada");
        Clan team = team(ada, "Adas");
        // A player without the admin permission is refused. "five" is not a number and -1 is not a
        // valid amount, so both print their usage and kills stays 0.
        call(command, "handleAdmin", ada, new String[] {"admin", "setkills", "Adas", "5"});
        call(command, "handleAdmin", server.console, new String[] {"admin", "setkills", "Adas", "five"});
        call(command, "handleAdmin", server.console, new String[] {"admin", "setbank", "Adas", "-1"});
        contains(output(), "Ada: TEAMS » You do not have permission to do that.",
                "console: TEAMS » Usage: /team admin setkills <team> <kills>", "Usage: /team admin setbank <team> <amount>");
        assertEquals(0, team.kills);

        call(command, "handleAdmin", server.console, new String[] {"admin", "setkills", "Adas", "5"});
        // setbank reads suffixes, so 2.5k sets 2500, and the team name matches regardless of case.
        // With an economy present, admin disband needs no force and refunds the bank to Ada.
        call(command, "handleAdmin", server.console, new String[] {"admin", "setbank", "adas", "2.5k"});
        assertEquals(5, team.kills);
        assertEquals(2500.0, team.balance);
        call(command, "handleAdmin", server.console, new String[] {"admin", "disband", "Adas"});
        assertNull(teams.getTeamById(team.id));
        assertEquals(2500.0, money(ada));
        contains(output(), "console: TEAMS » Disbanded Adas.");
    }

    @Test
    void tabCompletesSubcommandsPlayersMembersInvitesTeamsAndSortFields() {
        PluginCommand command = plugin.getCommand("team");
        TabCompleter tab = command.getTabCompleter();
        Player tia = player("Tia"), tom = player("Tom"), tex = player("Tex"), tad = player("Tad");
        team(tia, "Tias", tom);
        actions.invitePlayer(tia, "Tex");
        tad.grant("donutteams.admin");
        // Subcommands complete by prefix regardless of case, in a fixed order; reload is offered
        // only to holders of donutteams.admin.
        assertEquals(List.of("deny", "demote", "deposit"), tab.onTabComplete(tia, command, "team", new String[] {"De"}));
        assertEquals(List.of(), tab.onTabComplete(tia, command, "team", new String[] {"rel"}));
        assertEquals(List.of("reload"), tab.onTabComplete(tad, command, "team", new String[] {"rel"}));
        // Online players from other tests may also start with T, so only the names of interest are
        // checked. Tex, invited and in no team, is offered, while the team's own members are not.
        List<String> invitable = tab.onTabComplete(tia, command, "team", new String[] {"invite", "T"});
        assertTrue(invitable.contains("Tex") && !invitable.contains("Tom") && !invitable.contains("Tia"));
        // Kick offers the other members, accept offers the teams that invited the sender, and top
        // offers the three sort fields.
        assertEquals(List.of("Tom"), tab.onTabComplete(tia, command, "team", new String[] {"kick", ""}));
        assertEquals(List.of("Tias"), tab.onTabComplete(tex, command, "team", new String[] {"accept", ""}));
        assertEquals(List.of("kills", "bank", "members"), tab.onTabComplete(tia, command, "team", new String[] {"top", ""}));
        // Admin completion offers the set subcommands and, for disband, team names, but only to an
        // admin; Tex gets no team names there.
        assertEquals(List.of("setkills", "setbank"), tab.onTabComplete(tad, command, "team", new String[] {"admin", "set"}));
        assertEquals(List.of("Tias"), tab.onTabComplete(tad, command, "team", new String[] {"admin", "disband", "Tia"}));
        assertFalse(tab.onTabComplete(tex, command, "team", new String[] {"admin", "disband", "Tia"}).contains("Tias"));
    }
}
