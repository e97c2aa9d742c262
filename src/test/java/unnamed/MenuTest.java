/*
 * Drives the inventory menus by calling their slot handlers directly. It covers the team menu's
 * tiles, the paged members list, the sortable top list, the /teams entry points, chat prompts
 * opened from tiles, and how MenuItems builds items from config. All tests share one plugin, so
 * teams made in one test remain visible to the others.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest extends PluginTest {

    @BeforeAll
    static void setUp(@TempDir Path folder) throws Exception {
        start(folder, true);
    }

    @Test
    void teamMenuTilesShowTheTeamAndAct() throws Exception {
        Player mia = player("Mia"), max = player("Max");
        Clan team = team(mia, "Mias", max);
        new TeamMenu(plugin, mia, team).open(mia);
        // The rank after # is not checked because it depends on teams made elsewhere in the class;
        // 2/8 is two members against a limit of 8.
        assertTrue(item(mia, 10).startsWith("Mias [MIA] [Leader: Mia, Members: 2/8, Kills: 0, Bank: $0, Rank: #"));
        // Slot 12 is the home tile. A left click with no home only reports that, shift-left sets
        // the home, and a later left click teleports Mia and closes the menu.
        click(mia, 12, ClickType.LEFT);
        new TeamMenu(plugin, mia, team).open(mia);
        click(mia, 12, ClickType.SHIFT_LEFT);
        assertTrue(team.hasHome());
        click(mia, 12, ClickType.LEFT);
        assertFalse(plugin.hasGuiOpen(mia));
        contains(output(), "Mia: TEAMS » Your team has no home.", "Mia teleported to world");

        new TeamMenu(plugin, mia, team).open(mia);
        // Slots 14 and 16 toggle friendly fire and team chat, and the tiles redraw to read ON;
        // slot 13 opens the members list and slot 30 the top list.
        click(mia, 14, ClickType.LEFT);
        click(mia, 16, ClickType.LEFT);
        assertTrue(team.friendlyFire);
        assertTrue(teams.isTeamChatOn(mia.getUniqueId()));
        assertTrue(item(mia, 14).startsWith("Friendly fire: ON"));
        assertTrue(item(mia, 16).startsWith("Team chat: ON"));
        click(mia, 13, ClickType.LEFT);
        assertInstanceOf(MembersMenu.class, menu(mia));
        new TeamMenu(plugin, mia, team).open(mia);
        click(mia, 30, ClickType.LEFT);
        assertInstanceOf(TopMenu.class, menu(mia));

        // Max is a plain member, so slot 28 is refused as leader-only. His slot 34 means leaving,
        // which opens a confirm menu whose slot 11 confirms.
        new TeamMenu(plugin, max, team).open(max);
        click(max, 28, ClickType.LEFT);
        contains(output(), "Max: TEAMS » Only the team leader can do that.");
        click(max, 34, ClickType.LEFT);
        assertTrue(item(max, 13).startsWith("Leave Mias?"));
        click(max, 11, ClickType.LEFT);
        assertNull(teams.getTeamByMember(max.getUniqueId()));

        new TeamMenu(plugin, mia, team).open(mia);
        // For the leader, slot 34 disbands instead; in the confirm menu slot 15 cancels back to
        // the team menu and slot 11 goes through.
        assertTrue(item(mia, 34).startsWith("Disband team"));
        click(mia, 34, ClickType.LEFT);
        click(mia, 15, ClickType.LEFT);
        assertInstanceOf(TeamMenu.class, menu(mia));
        click(mia, 34, ClickType.LEFT);
        click(mia, 11, ClickType.LEFT);
        assertNull(teams.getTeamById(team.id));
    }

    @Test
    void membersMenuPagesAndItsClicksPromoteDemoteAndKick() throws Exception {
        Player mo = player("Mo");
        Clan team = team(mo, "Mos");
        // With the leader this makes 46 entries, one more than the 45 slots above the control row.
        for (int i = 0; i < 45; i++) teams.addMember(team, player("M" + i));
        // Page 5 is past the end, so the last page opens with a single entry, M9. The leader sorts
        // first and the rest sort by name as text, so M10 comes before M2 and M9 is last. Slot 45
        // goes back a page and slot 53 forward.
        new MembersMenu(plugin, mo, team, 5).open(mo);
        assertTrue(item(mo, 0).startsWith("M9 "));
        assertNull(item(mo, 1));
        click(mo, 45, ClickType.LEFT);
        assertTrue(item(mo, 0).startsWith("Mo [Role: leader"));
        assertTrue(item(mo, 1).startsWith("M0 [Role: member, Status: Online"));
        click(mo, 53, ClickType.LEFT);
        assertTrue(item(mo, 0).startsWith("M9 "));
        click(mo, 45, ClickType.LEFT);

        // On a member entry, a left click promotes, a right click demotes and shift-left asks to
        // kick through a ConfirmMenu whose slot 11 confirms.
        Member m0 = team.getMember(player("M0").getUniqueId());
        click(mo, 1, ClickType.LEFT);
        assertEquals(Role.OFFICER, m0.role);
        click(mo, 1, ClickType.RIGHT);
        assertEquals(Role.MEMBER, m0.role);
        click(mo, 1, ClickType.SHIFT_LEFT);
        assertInstanceOf(ConfirmMenu.class, menu(mo));
        click(mo, 11, ClickType.LEFT);
        assertFalse(team.members.containsKey(m0.uuid));
        assertInstanceOf(MembersMenu.class, menu(mo));
        // With 45 entries left the list fits on one page, so slot 53 holds the black filler
        // instead of a next arrow; slot 49 returns to the team menu.
        assertSame(Material.BLACK_STAINED_GLASS_PANE, menu(mo).getInventory().getItem(53).getType());
        click(mo, 49, ClickType.LEFT);
        assertInstanceOf(TeamMenu.class, menu(mo));
    }

    @Test
    void topMenuSortsPagesAndMarksTheCurrentSort() throws Exception {
        Player tori = player("Tori");
        // The loop counts all teams, not only its own, so teams left by other tests still bring
        // the total to exactly 46, one past a full page.
        for (int i = 0; teams.getTeams().size() < 46; i++) team(player("T" + i), "Top" + i);
        Clan best = teams.getTeamByName("Top0");
        // One kill puts Top0 first by kills; slot 48, the kills sort, glints, while slot 49 has no
        // glint set.
        teams.incrementKills(best);
        new TopMenu(plugin, tori, TeamManager.TeamSortField.KILLS, 0).open(tori);
        assertTrue(item(tori, 0).startsWith("#1 Top0 [TOP] [Leader: T0, Kills: 1"));
        assertEquals(Boolean.TRUE, menu(tori).getInventory().getItem(48).getItemMeta().getEnchantmentGlintOverride());
        assertNull(menu(tori).getInventory().getItem(49).getItemMeta().getEnchantmentGlintOverride());
        // Slot 53 moves to the second page, which starts at #46. Picking the bank sort in slot 49
        // shows its first page again, with that tile now glinting.
        click(tori, 53, ClickType.LEFT);
        assertTrue(item(tori, 0).startsWith("#46 "));
        click(tori, 49, ClickType.LEFT);
        Clan richest = teams.getTeamsSorted(TeamManager.TeamSortField.BANK).get(0);
        assertTrue(item(tori, 0).startsWith("#1 " + richest.displayName));
        assertEquals(Boolean.TRUE, menu(tori).getInventory().getItem(49).getItemMeta().getEnchantmentGlintOverride());
    }

    @Test
    void teamsOpensTheTopMenuOrATeamByName() {
        Player ned = player("Ned"), nia = player("Nia");
        team(ned, "Neds");
        // Without a name, /teams opens the top list, and a team name in any case opens that team's
        // menu for its member. Ned's name sends Nia the team's details as messages, and an unknown
        // name is reported.
        actions.openTeamsMenu(nia);
        assertInstanceOf(TopMenu.class, menu(nia));
        actions.openTeamMenu(ned, "neds");
        assertInstanceOf(TeamMenu.class, menu(ned));
        actions.openTeamMenu(nia, "Ned");
        actions.openTeamMenu(nia, "Nobody");
        contains(output(), "Nia: Leader: Ned", "Nia: TEAMS » No team called Nobody.");
    }

    @Test
    void promptsTakeTheNextChatLineUntilCancelledOrKicked() throws Exception {
        Player pia = player("Pia"), pax = player("Pax");
        Clan team = team(pia, "Pias", pax);
        teams.setRole(team, team.getMember(pax.getUniqueId()), Role.OFFICER);
        server.run("Pia money 3000");
        new TeamMenu(plugin, pia, team).open(pia);
        // Left click on slot 32 asks for a deposit and reads the next chat line, so "2.5k"
        // deposits 2500. On slot 28, left asks for a name and right for a tag, which is stored in
        // upper case; "cancel" ends a prompt with no change.
        click(pia, 32, ClickType.LEFT);
        server.run("Pia chat 2.5k");
        assertEquals(2500.0, team.balance);
        new TeamMenu(plugin, pia, team).open(pia);
        click(pia, 28, ClickType.LEFT);
        server.run("Pia chat Piranhas");
        new TeamMenu(plugin, pia, team).open(pia);
        click(pia, 28, ClickType.RIGHT);
        server.run("Pia chat pr");
        new TeamMenu(plugin, pia, team).open(pia);
        click(pia, 28, ClickType.LEFT);
        server.run("Pia chat cancel");
        assertEquals("Piranhas", team.displayName);
        assertEquals("PR", team.tag);
        String out = output();
        contains(out, "Pia: TEAMS » Type how much to deposit", "Pia: TEAMS » Type the new team name",
                "Pia: TEAMS » Type the new team tag", "Pia: TEAMS » Cancelled.");
        // With no "<Pia>" line, none of her replies went out as ordinary chat.
        assertFalse(out.contains("<Pia>"));

        new TeamMenu(plugin, pax, team).open(pax);
        // Right click on slot 32 opens the withdraw prompt, but the kick ends it, so Pax's "100"
        // reaches public chat and the balance stays at 2500.
        click(pax, 32, ClickType.RIGHT);
        actions.kickPlayer(pia, pax.getUniqueId());
        server.run("Pax chat 100");
        assertEquals(2500.0, team.balance);
        contains(output(), "Pax: TEAMS » Type how much to withdraw", "Pia: <Pax> 100");
    }

    @Test
    void menuItemsReadVariantsSpliceLinesAndLeaveOutSlotsOutOfRange() {
        ConfigurationSection cfg = MenuItems.getSection("test");
        cfg.set("items.tile.material", "minecraft:paper");
        cfg.set("items.tile.name", "&aPlain %x%");
        cfg.set("items.tile.name-leader", "Leader %x%");
        cfg.set("items.tile.lore", List.of("a %x%", " %block% "));
        // The "leader" variant picks name-leader over name, and a "minecraft:" prefix still names
        // a material. A lore line that is only a block key, spaces aside, is replaced by that
        // block's lines. Those lines are not filled in again, so "one %x%" stays as written.
        ItemStack leader = MenuItems.buildItem(cfg, "tile", "leader", Material.STONE, "def", List.of(),
                Map.of("%block%", List.of("one %x%", "two")), "%x%", "1");
        assertEquals(Material.PAPER, leader.getType());
        assertEquals("Leader 1", leader.getItemMeta().getDisplayName());
        assertEquals(List.of("a 1", "one %x%", "two"), leader.getItemMeta().getLore());
        // An unknown material falls back to the default given, and with no name-officer the plain
        // name is used and colour-coded.
        cfg.set("items.tile.material", "nonsense");
        ItemStack plain = MenuItems.buildItem(cfg, "tile", "officer", Material.STONE, "def", List.of(), null, "%x%", "2");
        assertEquals(Material.STONE, plain.getType());
        assertEquals(TextFormatter.colorize("&aPlain 2"), plain.getItemMeta().getDisplayName());
        // Eight rows are clamped, so 54 slots come back: six rows of nine.
        cfg.set("rows", 8);
        assertEquals(54, MenuItems.getRows(cfg, 3));

        Player rho = player("Rho");
        Clan team = team(rho, "Rhos");
        // TeamMenu reads its layout when built, so the config can be reset straight after the
        // constructor. With three rows, slot 40 falls outside the 27 slots and the info tile is
        // left out. That leaves a grey filler at slot 10, while the home tile stays at slot 12.
        plugin.getConfig().set("gui.team.rows", 3);
        plugin.getConfig().set("gui.team.items.info.slot", 40);
        TeamMenu small = new TeamMenu(plugin, rho, team);
        plugin.getConfig().set("gui.team", null);
        assertEquals(27, small.getInventory().getSize());
        assertSame(Material.GRAY_STAINED_GLASS_PANE, small.getInventory().getItem(10).getType());
        assertSame(Material.ENDER_PEARL, small.getInventory().getItem(12).getType());
    }
}
