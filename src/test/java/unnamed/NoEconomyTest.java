/*
 * Starts the plugin with no economy to show that the bank is switched off. Deposits are refused
 * with a message and a log warning. A leader cannot disband while the bank holds money, and only
 * the admin disband with force gets past that.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoEconomyTest extends PluginTest {

    @BeforeAll
    static void setUp(@TempDir Path folder) throws Exception {
        start(folder, false);
    }

    @Test
    void withoutAnEconomyTheBankIsOffAndDisbandNeedsForce() throws Exception {
        Player nat = player("Nat");
        Clan team = team(nat, "Nats");
        actions.deposit(nat, 100);
        // Setting the balance directly gives the team money that has nowhere to be refunded.
        team.balance = 50;
        actions.disbandTeam(nat);
        assertNotNull(teams.getTeamById(team.id));
        // handleAdmin is private and runs behind the licence check, so it is called by reflection
        // with the console as sender.
        call(plugin.getCommand("team").getExecutor(), "handleAdmin", server.console,
                new String[] {"admin", "disband", "Nats", "force"});
        assertNull(teams.getTeamById(team.id));
        contains(output(), "Nat: TEAMS » The team bank needs Vault and an economy plugin.",
                "[WARNING] The team bank was used, but Vault or an economy plugin is missing.",
                "Nat: TEAMS » The team bank still holds $50", "Nat: TEAMS » The team Nats was disbanded by CONSOLE.");
    }
}
