/*
 * Changes every stored team field through the commands, stops the server and starts a new one on
 * the same folder. It then checks that the reloaded team matches field for field, that a kicked
 * member stays out and that a disbanded team stays gone.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest extends PluginTest {

    @Test
    void everyTeamFieldComesBackAfterARestart(@TempDir Path folder) throws Exception {
        start(folder, true);
        Player lea = player("Lea"), leo = player("Leo"), lex = player("Lex"), gus = player("Gus");
        Clan team = team(lea, "Lions", leo, lex);
        actions.promoteMemberByName(lea, "Leo");
        actions.renameTeam(lea, "Lynxes");
        actions.changeTag(lea, "lx");
        server.run("Lea money 700");
        actions.deposit(lea, 700);
        // Lex's kill counts for the team, and the count stays at 1 after he is kicked.
        server.run("Lex kill Gus");
        // The home is set in the world named end; the saved world and height 64 are checked after
        // the restart.
        server.run("Lea world end");
        actions.setHome(lea);
        actions.toggleFriendlyFire(lea);
        actions.kickMemberByName(lea, "Lex");
        team(gus, "Gone");
        actions.disbandTeam(gus);
        // Stopping writes the data, and the second start reads it back from the same folder into
        // fresh objects.
        server.stop();

        start(folder, true);
        // The lookup uses the name in lower case, so names are matched without regard to case.
        Clan back = teams.getTeamByName("lynxes");
        assertEquals(team.id, back.id);
        assertEquals("Lynxes", back.displayName);
        assertEquals("LX", back.tag);
        assertEquals(lea.getUniqueId(), back.owner);
        assertEquals(1, back.kills);
        assertEquals(700.0, back.balance);
        assertEquals(true, back.friendlyFire);
        assertEquals(team.maxMembers, back.maxMembers);
        assertEquals(team.createdAt, back.createdAt);
        assertEquals("end", back.homeWorld);
        assertEquals(64.0, back.homeY);
        // Equal member sets show that Lex's kick was saved, not only the additions.
        assertEquals(team.members.keySet(), back.members.keySet());
        Member officer = back.getMember(player("Leo").getUniqueId());
        assertEquals("Leo", officer.name);
        assertEquals(Role.OFFICER, officer.role);
        assertEquals(team.getMember(officer.uuid).joinedAt, officer.joinedAt);
        assertEquals(Role.LEADER, back.getRank(lea.getUniqueId()));
        assertNull(teams.getTeamByMember(lex.getUniqueId()));
        assertNull(teams.getTeamByName("Gone"));
    }
}
