package unnamed;

import java.util.List;
import java.util.Locale;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The top teams, laid out from gui.top: 45 teams a page in the order of the chosen sort field,
 * and a bottom bar with the page arrows and one button per sort field.
 */
public final class TopMenu extends MenuHolder {

    private final DonutTeams plugin;
    private final Player viewer;
    private final TeamManager.TeamSortField field;
    private final int page;

    public TopMenu(DonutTeams plugin, Player viewer, TeamManager.TeamSortField field, int page) {
        super(MenuItems.getTitle(MenuItems.getSection("top"), "ᴛᴏᴘ ᴛᴇᴀᴍs"), 54);
        this.plugin = plugin;
        this.viewer = viewer;
        this.field = field;
        List<Clan> sorted = plugin.getTeamManager().getTeamsSorted(field);
        // Clamped to the pages that exist, as in MembersMenu.
        int pages = Math.max(1, (sorted.size() + 45 - 1) / 45);
        this.page = Math.max(0, Math.min(page, pages - 1));
        populate(sorted, pages);
    }

    private void populate(List<Clan> sorted, int pages) {
        ConfigurationSection cfg = MenuItems.getSection("top");
        TeamManager teamManager = plugin.getTeamManager();

        ItemStack bar = MenuItems.getItem(cfg, "bar-filler", Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 45; i < 54; i++) setSlot(i, bar, null);

        int offset = page * 45;
        for (int i = 0; i < 45 && offset + i < sorted.size(); i++) {
            Clan team = sorted.get(offset + i);
            setSlot(i, MenuItems.buildItem(cfg, "team", null, Material.PLAYER_HEAD, "&6#%rank% &d%name% %tag%",
                    List.of("&fLeader: &e%leader%", "&fKills: &c%kills%", "&fBank: &a$%bank%",
                            "&fMembers: &e%members%&7/&e%max%"), null,
                    "%rank%", String.valueOf(offset + i + 1),
                    "%name%", team.displayName,
                    "%tag%", plugin.getTeamCommands().formatTag(team),
                    "%leader%", team.getOwnerName(),
                    "%kills%", TextFormatter.formatNumber(team.kills),
                    "%bank%", TextFormatter.formatCompact(team.balance),
                    "%members%", String.valueOf(team.getMemberCount()),
                    "%max%", String.valueOf(teamManager.getMaxMembers(team))), null);
        }

        if (page > 0) {
            setSlot(MenuItems.getSlot(cfg, "previous", 45),
                    MenuItems.buildItem(cfg, "previous", null, Material.ARROW, "&fPrevious page", List.of(), null),
                    e -> new TopMenu(plugin, viewer, field, page - 1).open(viewer));
        }
        if (page < pages - 1) {
            setSlot(MenuItems.getSlot(cfg, "next", 53),
                    MenuItems.buildItem(cfg, "next", null, Material.SPECTRAL_ARROW, "&fNext page", List.of(), null),
                    e -> new TopMenu(plugin, viewer, field, page + 1).open(viewer));
        }

        // One button per sort field at 48, 49 and 50 by default; the current one glows.
        Material[] icons = {Material.IRON_SWORD, Material.GOLD_INGOT, Material.PLAYER_HEAD};
        for (TeamManager.TeamSortField sort : TeamManager.TeamSortField.values()) {
            String key = "sort-" + sort.name().toLowerCase(Locale.ROOT);
            ItemStack button = MenuItems.buildItem(cfg, key, null, icons[sort.ordinal()],
                    "&eSort by " + TextFormatter.capitalizeWords(sort.name()), List.of("&7Click to sort"), null);
            setSlot(MenuItems.getSlot(cfg, key, 48 + sort.ordinal()), sort == field ? MenuItems.glow(button) : button,
                    e -> new TopMenu(plugin, viewer, sort, 0).open(viewer));
        }
    }
}
