/*
 * Starts the plugin once, with an economy, and checks what a locked licence allows. Startup still
 * saves the config, logs a warning banner and wires up the commands and placeholders. Gated
 * actions answer with the lock message until a key is given through /link, which stores the key
 * even when the licensing server cannot be reached.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenceTest extends PluginTest {
    static String startLog;

    @BeforeAll
    static void setUp(@TempDir Path folder) throws Exception {
        // The startup output is kept here because every later output() call only sees what was
        // printed after it.
        startLog = start(folder, true);
    }

    @Test
    void startSavesTheConfigLogsTheBannerAndJoinsTheParts() {
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        // The banner is logged at SEVERE, yet startup goes on to load the teams and register every
        // command below.
        assertTrue(startLog.contains("[SEVERE]              DONUTTEAMS LOCKED"));
        assertTrue(teams.isLoaded());
        assertInstanceOf(TeamCommand.class, plugin.getCommand("team").getExecutor());
        assertInstanceOf(TeamCommand.class, plugin.getCommand("team").getTabCompleter());
        assertInstanceOf(TeamsCommand.class, plugin.getCommand("teams").getExecutor());
        assertInstanceOf(LinkCommand.class, plugin.getCommand("link").getExecutor());
        assertInstanceOf(TeamPlaceholders.class, PlaceholderExpansion.REGISTERED.get("donutteams"));
    }

    @Test
    void gatedStartsAnswerWithTheLicenceMessageAndLinkSavesTheKey() throws Exception {
        Player lee = player("Lee");
        Clan team = team(lee, "Gated");
        teams.toggleTeamChat(lee.getUniqueId());
        server.run("Lee /team");
        server.run("Lee /t ff");
        server.run("Lee /teams");
        server.run("Lee /tc hi");
        new TeamMenu(plugin, lee, team).open(lee);
        server.run("Lee click 14");
        server.run("Lee chat hello");
        String out = output();
        // A split with limit -1 keeps the empty piece after a match at the very end, so the piece
        // count minus one is the exact number of lock messages; five of the seven actions above
        // produce one.
        assertEquals(5, out.split("Lee:              DONUTTEAMS LOCKED", -1).length - 1);
        // Neither /t ff nor the friendly-fire tile in slot 14 changed the flag, and the click left
        // no menu open.
        assertFalse(team.friendlyFire);
        assertFalse(plugin.hasGuiOpen(lee));
        // Team chat does nothing while locked, so the line goes to public chat.
        assertTrue(out.contains("Lee: [GAT] <Lee> hello"));
        // While locked, the name placeholder resolves to an empty string even for a team member.
        assertEquals("", PlaceholderExpansion.REGISTERED.get("donutteams").onRequest(lee, "name"));

        server.run("console /link");
        server.run("console /team link");
        server.run("Lee /link abc");
        server.run("console /link test-key-123");
        out = output();
        // Both /link and /team link without a key print the same usage line.
        assertEquals(2, out.split("console: TEAMS » Usage: /link <key>", -1).length - 1);
        assertTrue(out.contains("Lee: TEAMS » You do not have permission to do that."));
        // The key is still written to disk, as the next lines check, although no licensing server
        // answered.
        assertTrue(out.contains("console: TEAMS » The license key was not accepted: Could not reach the licensing server"));
        File config = new File(plugin.getDataFolder(), "config.yml");
        assertEquals("test-key-123", FileConfiguration.load(config).getString("license-key"));
        // Besides config.yml, the key is written to key.txt in a folder beside the plugin's own
        // data folder.
        File shared = new File(plugin.getDataFolder().getParentFile(), "ByebyeLicense/key.txt");
        assertEquals("test-key-123", Files.readString(shared.toPath()).trim());
    }
}
