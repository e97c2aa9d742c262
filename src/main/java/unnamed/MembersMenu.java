/*
 * Shows a team's members as player heads in a 54-slot menu, 45 heads per page, with the bottom row
 * of 9 slots as a navigation bar. The constructor clamps the requested page and calls populate,
 * which rebuilds every slot from the team looked up by id and from the "members" config section.
 * Each head's click handler re-checks membership, then kicks through ConfirmMenu, demotes or
 * promotes via the team commands, and reloads. Refreshing and paging build a new MembersMenu
 * rather than changing this one, so viewer, team id and page are fixed for each instance.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The member list: 45 heads a page, with a bar at the bottom to go back and
 * to turn the pages.
 *
 * Shift-click kicks (after a confirm), right-click demotes and left-click
 * promotes.
 */
public final class MembersMenu extends MenuHolder {

    private final DonutTeams plugin;
    private final Player viewer;
    /**
     * Only the id is kept, not the Clan, so every lookup through getTeam sees the team's current
     * state or notices that it is gone.
     */
    private final String teamId;
    private final int page;

    public MembersMenu(DonutTeams plugin, Player viewer, Clan team, int page) {
        super(MenuItems.getTitle(MenuItems.getSection("members"), "ᴍᴇᴍʙᴇʀs &8» &7%name%", "%name%", team.displayName),
                54);
        this.plugin = plugin;
        this.viewer = viewer;
        this.teamId = team.id;
        int perPage = 45;
        // Ceiling division with a floor of one page: 0 members gives 1 page, 45 gives 1, 46 gives
        // 2.
        int pages = Math.max(1, (team.getMemberCount() + perPage - 1) / perPage);
        // Clamps into 0..pages-1, so a stale page number is corrected: asking for page 3 with 50
        // members (2 pages) opens page 1, and a negative page opens page 0.
        this.page = Math.max(0, Math.min(page, pages - 1));
        populate();
    }

    /**
     * Returns the team only while the viewer is still one of its members; null covers both a
     * removed team and a viewer who left or was kicked, and callers answer null by closing the
     * menu.
     */
    private Clan getTeam() {
        Clan team = plugin.getTeamManager().getTeamById(teamId);
        return team != null && team.members.containsKey(viewer.getUniqueId()) ? team : null;
    }

    private void reload() {
        Clan team = getTeam();
        if (team == null) {
            viewer.closeInventory();
            return;
        }
        // A fresh instance re-runs the page clamp against the changed member count, so kicking the
        // last member on the last page falls back a page.
        new MembersMenu(plugin, viewer, team, page).open(viewer);
    }

    private void populate() {
        Clan team = getTeam();
        if (team == null) return;
        ConfigurationSection cfg = MenuItems.getSection("members");

        // Clears all 54 slots and their handlers first, so a short page keeps no heads left over
        // from an earlier fill.
        for (int i = 0; i < 54; i++) setSlot(i, null, null);

        ItemStack bar = MenuItems.getItem(cfg, "bar-filler", Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 45; i < 54; i++) setSlot(i, bar, null);

        Role viewerRole = team.getRank(viewer.getUniqueId());
        List<Member> members = team.getSortedMembers();
        // Page p shows sorted members p*45 through p*45+44; page 1 starts at index 45, and the
        // loop below stops early at the end of the list.
        int offset = page * 45;
        String datePattern = cfg.getString("date-format", "yyyy-MM-dd");
        String statusOn = cfg.getString("status-online", "&aOnline");
        String statusOff = cfg.getString("status-offline", "&7Offline");

        for (int i = 0; i < 45 && offset + i < members.size(); i++) {
            Member member = members.get(offset + i);
            boolean online = Bukkit.getPlayer(member.uuid) != null;

            String date;
            // SimpleDateFormat throws IllegalArgumentException for a malformed configured pattern,
            // in which case the fixed pattern is used instead.
            try {
                date = new SimpleDateFormat(datePattern).format(new Date(member.joinedAt));
            } catch (IllegalArgumentException bad) {
                date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(member.joinedAt));
            }

            // Copied into a new ArrayList because the action lines are appended below, and the
            // List.of default cannot be added to.
            List<String> lore = new ArrayList<>(cfg.isList("member-lore")
                    ? cfg.getStringList("member-lore")
                    : List.of("&fRole: &e%role%", "&fStatus: %status%", "&fJoined: &7%joined%"));
            boolean isSelf = member.uuid.equals(viewer.getUniqueId());
            // Only the leader can promote and demote, and never themselves; only then are the
            // matching lore lines added.
            if (!isSelf && viewerRole == Role.LEADER) {
                if (member.role == Role.MEMBER) lore.addAll(getLoreList(cfg, "lore-promote", List.of("", "&eLeft-click to promote")));
                if (member.role == Role.OFFICER) lore.addAll(getLoreList(cfg, "lore-demote", List.of("", "&eRight-click to demote")));
            }
            // The kick line shows only when the viewer may kick this member.
            if (!isSelf && viewerRole != null && member.role != Role.LEADER
                    && (viewerRole == Role.LEADER || (viewerRole == Role.OFFICER && member.role == Role.MEMBER))) {
                lore.addAll(getLoreList(cfg, "lore-kick", List.of("&cShift-click to kick")));
            }

            // Key/value pairs in sequence, applied to both the display name and every lore line.
            String[] ph = {"%player%", member.name == null ? "?" : member.name,
                    "%role%", plugin.getTeamCommands().roleName(member.role),
                    "%status%", online ? statusOn : statusOff,
                    "%joined%", date};

            ItemStack head = new ItemBuilder(Material.PLAYER_HEAD)
                    .withName(Messages.replacePlaceholders(
                            cfg.getString("member-name", online ? "&a%player%" : "&7%player%"), ph))
                    .withLore(Messages.replacePlaceholders(lore, ph))
                    .build();
            // Setting the owning player makes the head show that member's skin; the meta must be
            // written back to take effect.
            if (head.getItemMeta() instanceof SkullMeta skull) {
                skull.setOwningPlayer(Bukkit.getOfflinePlayer(member.uuid));
                head.setItemMeta(skull);
            }

            // Copies for the click handler, which runs later and must use this member's id and
            // name.
            final UUID target = member.uuid;
            final String targetName = member.name;
            setSlot(i, head, e -> {
                // The menu can stay open while the team changes, so membership is checked again at
                // click time.
                if (getTeam() == null) { viewer.closeInventory(); return; }
                if (target.equals(viewer.getUniqueId())) return;
                // Shift is tested before the right and left branches, so a shift-click only ever
                // leads to the kick confirm; the confirm reloads on both accept and cancel.
                if (e.isShiftClick()) {
                    ConfirmMenu.openConfirm(plugin, viewer, "kick",
                            Messages.replacePlaceholders("&cKick &f%player%&c?", "%player%", targetName),
                            () -> {
                                plugin.getTeamCommands().kickPlayer(viewer, target);
                                reload();
                            }, this::reload);
                } else if (e.isRightClick()) {
                    // The lore lines are only hints; a click forwards to demoteMember or
                    // promoteMember for any viewer and target, and then reloads.
                    plugin.getTeamCommands().demoteMember(viewer, target);
                    reload();
                } else if (e.isLeftClick()) {
                    plugin.getTeamCommands().promoteMember(viewer, target);
                    reload();
                }
            });
        }

        // Same ceiling division as in the constructor, now over the live member list.
        int pageCount = Math.max(1, (members.size() + 45 - 1) / 45);
        // Previous appears only from page 1 on, and Next only before the last page, so the
        // handlers never open a page outside the clamped range.
        if (page > 0) {
            setSlot(MenuItems.getSlot(cfg, "previous", 45),
                    MenuItems.buildItem(cfg, "previous", null, Material.ARROW, "&fPrevious page", List.of(), null),
                    e -> openPage(page - 1));
        }

        // The back tile resolves the team at click time and closes the menu instead when the
        // viewer is no longer a member.
        setSlot(MenuItems.getSlot(cfg, "back", 49),
                MenuItems.buildItem(cfg, "back", null, Material.OAK_DOOR, "&fBack", List.of("&7Back to the team menu"), null),
                e -> {
                    Clan current = getTeam();
                    if (current == null) viewer.closeInventory();
                    else new TeamMenu(plugin, viewer, current).open(viewer);
                });

        if (page < pageCount - 1) {
            setSlot(MenuItems.getSlot(cfg, "next", 53),
                    MenuItems.buildItem(cfg, "next", null, Material.SPECTRAL_ARROW, "&fNext page", List.of(), null),
                    e -> openPage(page + 1));
        }
    }

    /**
     * The constructor clamps target, so a page that shrank since this menu was built still opens a
     * valid page.
     */
    private void openPage(int target) {
        Clan team = getTeam();
        if (team == null) viewer.closeInventory();
        else new MembersMenu(plugin, viewer, team, target).open(viewer);
    }

    /**
     * Falls back to def when the path is missing or is not a list.
     */
    private static List<String> getLoreList(ConfigurationSection cfg, String path, List<String> def) {
        return cfg.isList(path) ? cfg.getStringList(path) : def;
    }
}
