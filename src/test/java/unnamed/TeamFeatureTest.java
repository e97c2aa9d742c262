package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeamFeatureTest extends PluginTest {

    @BeforeAll
    static void setUp(@TempDir Path folder) throws Exception {
        // Runs once for the class, so every test shares this server, its config and the teams the
        // other tests have created.
        start(folder, true);
    }

    @Test
    void sethomeNeedsAnOfficerAndAnAllowedWorldThenHomeTeleports() {
        Player hoa = player("Hoa"), hub = player("Hub");
        Clan team = team(hoa, "Homers", hub);
        // Order matters: Hub first finds no home, then as a plain member is refused when setting
        // one, before the leader tries at all.
        actions.teleportHome(hub);
        actions.setHome(hub);
        // Listing "world" as disabled makes the leader, who stands in "world", get refused; the
        // list is cleared at once because the config is shared with the next steps and with other
        // tests.
        plugin.getConfig().set("home.disabled-worlds", List.of("world"));
        actions.setHome(hoa);
        plugin.getConfig().set("home.disabled-worlds", null);
        contains(output(), "Hub: TEAMS » Your team has no home.", "Hub: TEAMS » Only officers and the leader can do that.",
                "Hoa: TEAMS » You cannot set the team home in this world.");

        actions.setHome(hoa);
        // Moving Hub to another world makes the teleport back to "world" visible through getWorld.
        server.run("Hub world nether");
        actions.teleportHome(hub);
        assertEquals("world", hub.getWorld().getName());
        contains(output(), "Hub: TEAMS » Hoa set the team home.", "Hub teleported to world 0.0 64.0 0.0",
                "Hub: TEAMS » Teleported to the team home.");
        team.homeWorld = "gone";
        actions.teleportHome(hub);
        contains(output(), "Hub: TEAMS » The world of the team home is not loaded.");
    }

    @Test
    void teammatesCannotHurtEachOtherUntilFriendlyFireIsOn() {
        Player fay = player("Fay"), fin = player("Fin");
        Clan team = team(fay, "Fays", fin);
        server.run("Fay hit Fin");
        // Fox belongs to no team, so his hit goes through while Fay's is blocked.
        server.run("Fox hit Fin");
        // A lambda projectile tied to Fay checks that ranged damage from a teammate is cancelled
        // too, not just melee.
        Projectile arrow = () -> fay;
        EntityDamageByEntityEvent shot = new EntityDamageByEntityEvent(arrow, fin);
        server.pluginManager.callEvent(shot);
        assertTrue(shot.isCancelled());
        // Fin is a plain member, so the toggle is refused and the flag stays false until Fay, the
        // leader, switches it.
        actions.toggleFriendlyFire(fin);
        assertFalse(team.friendlyFire);
        actions.toggleFriendlyFire(fay);
        assertTrue(team.friendlyFire);
        server.run("Fay hit Fin");
        contains(output(), "Fin was not hurt by Fay", "Fin was hurt by Fox", "Fin: TEAMS » Only officers and the leader",
                "Fin: TEAMS » Fay turned friendly fire ON.", "Fin was hurt by Fay");
    }

    @Test
    void teamChatReachesTheTeamAndSpiesOnly() {
        Player cal = player("Cal"), cam = player("Cam"), spy = player("Spy");
        player("Oli");
        team(cal, "Cals", cam);
        // Oli has neither the team nor the spy permission, so no line may reach him; Spy sees the
        // chat only through this node.
        spy.grant("donutteams.chat.spy");
        actions.toggleTeamChat(cam);
        assertTrue(teams.isTeamChatOn(cam.getUniqueId()));
        // The expected lines keep "&c" literally, so the colour code in the message is passed
        // through as typed.
        actions.sendTeamChat(cal, "hi &cteam");
        String out = output();
        contains(out, "Cam: TEAMS » Team chat on.", "Cal: [Team] leader Cal: hi &cteam", "Cam: [Team] leader Cal: hi &cteam",
                "Spy: [Spy Cals] Cal: hi &cteam", "[INFO] [TeamChat Cals] Cal: hi &cteam");
        assertFalse(out.contains("Oli:"));
    }

    @Test
    void publicChatOfAMemberCarriesTheTagAndKeepsPercentSigns() {
        Clan team = team(player("Tad"), "Tads");
        team.tag = "5%";
        server.run("Tad chat 100% sure");
        contains(output(), "Tad: [5%] <Tad> 100% sure");
    }

    @Test
    void bankChecksAmountsRanksAndBalances() {
        Player bea = player("Bea"), bob = player("Bob");
        Clan team = team(bea, "Beas", bob);
        // Bob starts with 3000, so the 2.5k deposit leaves him 500 and the bank 2500; 1m then
        // exceeds his money, "abc" is not an amount, Bob as a member may not withdraw, and 3000 is
        // more than the bank holds.
        server.run("Bob money 3000");
        actions.deposit(bob, AmountParser.parseAmount("2.5k"));
        assertEquals(2500.0, team.balance);
        assertEquals(500.0, money(bob));
        actions.deposit(bob, AmountParser.parseAmount("1m"));
        actions.deposit(bob, AmountParser.parseAmount("abc"));
        actions.withdraw(bob, 100);
        actions.withdraw(bea, 3000);
        contains(output(), "Bea: TEAMS » Bob deposited $2,500 into the team bank. Balance: $2,500.",
                "Bob: TEAMS » You don't have $1,000,000.", "Bob: TEAMS » That is not a valid amount.",
                "Bob: TEAMS » Only officers and the leader", "Bea: TEAMS » The team bank only has $2,500.");
        // Withdrawing exactly the balance empties the bank, and Bea, who had nothing, ends with
        // 2500.
        actions.withdraw(bea, 2500);
        assertEquals(0.0, team.balance);
        assertEquals(2500.0, money(bea));
    }

    @Test
    void infoShowsTheTeamAndWhoIsOnline() {
        Player ian = player("Ian"), ivo = player("Ivo");
        Clan team = team(ian, "Ians", ivo, player("Ira"));
        // Ivo becomes an officer and then goes offline, so the expected lines show the leader
        // marked "**", the officer "*" and Ira unmarked.
        teams.setRole(team, team.getMember(ivo.getUniqueId()), Role.OFFICER);
        team.balance = 1500;
        server.run("Ivo quit");
        actions.sendInfo(server.console, team);
        // The rank is read from teams rather than fixed, because teams from other tests change it.
        contains(output(), "console: Ians [IAN]", "console: Leader: Ian", "console: Members: 3/8", "console: Kills: 0",
                "console: Bank: $1.5k", "console: Rank: #" + teams.getKillRank(team), "console: Online: **Ian, Ira",
                "console: Offline: *Ivo");
    }

    @Test
    void killsByAMemberRaiseTheTeamsKillsAndRank() {
        Player kai = player("Kai"), kev = player("Kev");
        Clan low = team(kai, "Kais"), high = team(kev, "Kevs");
        // One kill puts Kevs above Kais; Kai's two kills then lift Kais to 2 and above Kevs.
        teams.incrementKills(high);
        assertTrue(teams.getKillRank(high) < teams.getKillRank(low));
        server.run("Kai kill Kev");
        server.run("Kai kill Kev");
        assertEquals(2, low.kills);
        assertTrue(teams.getKillRank(low) < teams.getKillRank(high));
    }

    @Test
    void sortingBreaksTiesByTheNextFieldThenTheName() {
        Clan a = team(player("Sa"), "Alpha"), b = team(player("Sb"), "beta", player("Sd")), c = team(player("Sc"), "Gamma");
        a.kills = 3;
        b.kills = 3;
        c.kills = 4;
        a.balance = 30;
        b.balance = 20;
        c.balance = 20;
        teams.saveTeamStats(a);
        List<Clan> ours = List.of(a, b, c);
        // Filtering keeps only this test's teams, since teams from other tests share the server.
        // By kills Gamma's 4 leads, and Alpha and beta tie on 3, so Alpha's bank of 30 puts it
        // ahead of beta's 20.
        assertEquals(List.of(c, a, b), teams.getTeamsSorted(TeamManager.TeamSortField.KILLS).stream().filter(ours::contains).toList());
        // By bank Alpha's 30 leads; beta and Gamma tie on 20, and Gamma comes first.
        assertEquals(List.of(a, c, b), teams.getTeamsSorted(TeamManager.TeamSortField.BANK).stream().filter(ours::contains).toList());
        // beta's two members lead; Alpha and Gamma tie on one member, and Gamma comes first.
        assertEquals(List.of(b, c, a), teams.getTeamsSorted(TeamManager.TeamSortField.MEMBERS).stream().filter(ours::contains).toList());
        assertTrue(teams.getKillRank(c) < teams.getKillRank(a) && teams.getKillRank(a) < teams.getKillRank(b));
        // With beta's bank raised to 30, Alpha and beta tie on both kills and bank, so only the
        // name keeps Alpha ahead in the kill rank.
        b.balance = 30;
        teams.saveTeamStats(b);
        assertTrue(teams.getKillRank(a) < teams.getKillRank(b));
    }

    @Test
    void soundsPlayByNameUnlessThePlayerTurnedThemOff() {
        Player sue = player("Sue");
        actions.playError(sue);
        contains(output(), "Sue hears entity.villager.no");
        // Setting the sounds byte to 0 under the donutsettings key turns sounds off for Sue, so
        // the second error plays nothing.
        sue.getPersistentDataContainer().set(new NamespacedKey("donutsettings", "sounds"), PersistentDataType.BYTE, (byte) 0);
        actions.playError(sue);
        assertFalse(output().contains("hears"));
    }
}
