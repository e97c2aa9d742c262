/*
 * Builds a team's main menu from the "team" config section: the size comes from its rows (default
 * 5, so 45 slots), and each tile sits at a configurable slot that is skipped when it falls outside
 * the inventory. populate first covers every slot with filler, then lays out info, home, members,
 * friendly fire, chat, name, top, bank and leave tiles, all sharing one placeholder array. Most
 * click handlers run through runIfInTeam, which re-resolves the team by id; toggles and setting
 * the home call populate again to redraw in place, while the other tiles hand off to MembersMenu,
 * TopMenu, chat prompts or ConfirmMenu. The team is kept only as an id, so every click sees its
 * current state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The main menu, sized and laid out from the config section gui.team.
 *
 * Clicks resolve the team live on every click and refresh the menu
 * afterwards. Text input closes the menu and takes the answer from a chat
 * prompt. Right-click on the bank opens a withdrawal prompt, right-click on
 * the name tile changes the tag and left-click renames the team. Leaving
 * and disbanding sit behind the confirm menu.
 */
public final class TeamMenu extends MenuHolder {

    private final DonutTeams plugin;
    private final Player viewer;
    private final String teamId;

    public TeamMenu(DonutTeams plugin, Player viewer, Clan team) {
        super(MenuItems.getTitle(MenuItems.getSection("team"), "ᴛᴇᴀᴍ &8» &7%name%",
                "%name%", team.displayName), MenuItems.getRows(MenuItems.getSection("team"), 5));
        this.plugin = plugin;
        this.viewer = viewer;
        this.teamId = team.id;
        // Runs in the constructor, so the inventory is already filled when open is called.
        populate();
    }

    /**
     * Same membership rule as in MembersMenu: null when the team is gone or the viewer is no
     * longer in it.
     */
    private Clan getTeam() {
        Clan team = plugin.getTeamManager().getTeamById(teamId);
        return team != null && team.members.containsKey(viewer.getUniqueId()) ? team : null;
    }

    /**
     * Checks live on every click whether the viewer still belongs to the
     * team, because the menu can sit open while someone leaves or the team
     * gets disbanded. An open menu is not a membership.
     */
    private void runIfInTeam(Runnable action) {
        if (getTeam() == null) {
            viewer.closeInventory();
            plugin.getMessages().send(viewer, "not-in-team", "&cYou are not in a team.");
            return;
        }
        action.run();
    }

    public void populate() {
        Clan team = getTeam();
        if (team == null) return;
        ConfigurationSection cfg = MenuItems.getSection("team");
        // The real inventory size, so the slot range checks follow the configured rows.
        int size = inventory.getSize();

        ItemStack filler = MenuItems.getItem(cfg, "filler", Material.GRAY_STAINED_GLASS_PANE);
        // Filler goes under every slot first; each tile below overwrites its own slot.
        for (int slot = 0; slot < size; slot++) setSlot(slot, filler, null);

        TeamManager teamManager = plugin.getTeamManager();
        // A null rank is shown with the member role name in %role%.
        Role role = team.getRank(viewer.getUniqueId());
        // The ON/OFF texts come from the top-level "state" section, not from the gui section.
        String stateOn = plugin.getConfig().getString("state.on", "&aON");
        String stateOff = plugin.getConfig().getString("state.off", "&cOFF");

        // Key/value pairs shared by every tile; %bank% is the compact balance and %bank_exact% the
        // full formatted number.
        String[] ph = {
                "%name%", team.displayName,
                "%tag%", plugin.getTeamCommands().formatTag(team),
                "%leader%", team.getOwnerName(),
                "%members%", String.valueOf(team.getMemberCount()),
                "%max%", String.valueOf(teamManager.getMaxMembers(team)),
                "%online%", String.valueOf(team.getOnlineCount()),
                "%kills%", TextFormatter.formatNumber(team.kills),
                "%bank%", TextFormatter.formatCompact(team.balance),
                "%bank_exact%", TextFormatter.formatNumber(team.balance),
                "%rank%", String.valueOf(teamManager.getKillRank(team)),
                "%ff%", team.friendlyFire ? stateOn : stateOff,
                "%chat%", teamManager.isTeamChatOn(viewer.getUniqueId()) ? stateOn : stateOff,
                "%role%", plugin.getTeamCommands().roleName(role == null ? Role.MEMBER : role)
        };

        int slot = MenuItems.getSlot(cfg, "info", 10);
        if (MenuItems.isInRange(slot, size)) {
            // The info tile has no handler, so clicking it does nothing.
            setSlot(slot, MenuItems.buildItem(cfg, "info", null, Material.PURPLE_WOOL, "&d%name% %tag%",
                    List.of("&fLeader: &e%leader%", "&fMembers: &e%members%&7/&e%max%",
                            "&fKills: &c%kills%", "&fBank: &a$%bank%", "&fRank: &6#%rank%"),
                    null, ph), null);
        }

        slot = MenuItems.getSlot(cfg, "home", 12);
        if (MenuItems.isInRange(slot, size)) {
            setSlot(slot, MenuItems.buildItem(cfg, "home", null, Material.ENDER_PEARL, "&dTeam home",
                            List.of("&7/team home", "", "&eClick to teleport", "&eShift-click to set here"), null, ph),
                    e -> runIfInTeam(() -> {
                        // Shift-click sets the home and redraws; a plain click closes the menu
                        // before teleporting.
                        if (e.isShiftClick()) {
                            plugin.getTeamCommands().setHome(viewer);
                            populate();
                        } else {
                            viewer.closeInventory();
                            plugin.getTeamCommands().teleportHome(viewer);
                        }
                    }));
        }

        slot = MenuItems.getSlot(cfg, "members", 13);
        if (MenuItems.isInRange(slot, size)) {
            // The splice map replaces the "%member_lines%" lore line with the list from
            // buildMemberLines, and the skull shows the team owner's head.
            ItemStack heads = MenuItems.buildItem(cfg, "members", null, Material.PLAYER_HEAD, "&bMembers",
                    List.of("%member_lines%", "", "&eClick to manage"),
                    Map.of("%member_lines%", buildMemberLines(team)), ph);
            if (heads.getItemMeta() instanceof SkullMeta skull) {
                skull.setOwningPlayer(Bukkit.getOfflinePlayer(team.owner));
                heads.setItemMeta(skull);
            }
            // runIfInTeam has just checked getTeam, so MembersMenu gets a non-null team and opens
            // at page 0.
            setSlot(slot, heads, e -> runIfInTeam(() -> new MembersMenu(plugin, viewer, getTeam(), 0).open(viewer)));
        }

        slot = MenuItems.getSlot(cfg, "friendly-fire", 14);
        if (MenuItems.isInRange(slot, size)) {
            setSlot(slot, MenuItems.buildItem(cfg, "friendly-fire", null, Material.IRON_SWORD, "&fFriendly fire: %ff%",
                            List.of("", "&eClick to toggle"), null, ph),
                    e -> runIfInTeam(() -> {
                        plugin.getTeamCommands().toggleFriendlyFire(viewer);
                        // Redraws right after the toggle so %ff% shows the new state; the chat
                        // tile does the same for %chat%.
                        populate();
                    }));
        }

        slot = MenuItems.getSlot(cfg, "chat", 16);
        if (MenuItems.isInRange(slot, size)) {
            setSlot(slot, MenuItems.buildItem(cfg, "chat", null, Material.WRITABLE_BOOK, "&eTeam chat: %chat%",
                            List.of("&7/tc <message>", "&7Talk to your team only", "", "&eClick to toggle"), null, ph),
                    e -> runIfInTeam(() -> {
                        plugin.getTeamCommands().toggleTeamChat(viewer);
                        populate();
                    }));
        }

        slot = MenuItems.getSlot(cfg, "name", 28);
        if (MenuItems.isInRange(slot, size)) {
            setSlot(slot, MenuItems.buildItem(cfg, "name", null, Material.NAME_TAG, "&eName & tag",
                            List.of("&fName: &d%name%", "&fTag: %tag%", "", "&eClick to rename",
                                    "&eRight-click to change the tag"), null, ph),
                    e -> runIfInTeam(() -> {
                        // The rank is read again at click time rather than taken from the role
                        // captured when the menu was drawn, so a leadership change since then
                        // counts.
                        if (getTeam().getRank(viewer.getUniqueId()) != Role.LEADER) {
                            plugin.getMessages().send(viewer, "leader-only", "&cOnly the team leader can do that.");
                            plugin.getTeamCommands().playError(viewer);
                            return;
                        }
                        // The menu closes before the prompt so the player can type; the chat
                        // listener consumes the answer at LOWEST and cancels it.
                        viewer.closeInventory();
                        // Right-click changes the tag; any other click, shift-clicks included,
                        // renames.
                        if (e.isRightClick()) {
                            plugin.getSessionManager().requestInput(viewer, "prompt-tag",
                                    "&7Type the new team tag in chat, or &ccancel&7.",
                                    tag -> plugin.getTeamCommands().changeTag(viewer, tag));
                        } else {
                            plugin.getSessionManager().requestInput(viewer, "prompt-name",
                                    "&7Type the new team name in chat, or &ccancel&7.",
                                    value -> plugin.getTeamCommands().renameTeam(viewer, value));
                        }
                    }));
        }

        slot = MenuItems.getSlot(cfg, "top", 30);
        if (MenuItems.isInRange(slot, size)) {
            setSlot(slot, MenuItems.buildItem(cfg, "top", null, Material.CHEST_MINECART, "&6Top teams",
                            List.of("&fYour rank: &6#%rank%", "&7/team top", "", "&eClick to open"), null, ph),
                    e -> new TopMenu(plugin, viewer, TeamManager.TeamSortField.KILLS, 0).open(viewer));
        }

        slot = MenuItems.getSlot(cfg, "bank", 32);
        if (MenuItems.isInRange(slot, size)) {
            setSlot(slot, MenuItems.buildItem(cfg, "bank", null, Material.GOLD_INGOT, "&6Team bank",
                            List.of("&fBalance: &a$%bank_exact%", "", "&eClick to deposit",
                                    "&eRight-click to withdraw &7(officer+)"), null, ph),
                    e -> runIfInTeam(() -> {
                        if (e.isRightClick()) {
                            // Withdrawing needs officer or above, while depositing is open to
                            // every member.
                            Role actorRole = getTeam().getRank(viewer.getUniqueId());
                            if (actorRole == null || !actorRole.isAtLeast(Role.OFFICER)) {
                                plugin.getMessages().send(viewer, "officer-only",
                                        "&cOnly officers and the leader can do that.");
                                plugin.getTeamCommands().playError(viewer);
                                return;
                            }
                            viewer.closeInventory();
                            plugin.getSessionManager().requestInput(viewer, "prompt-withdraw",
                                    "&7Type how much to withdraw (e.g. &f500&7, &f2.5k&7, &f1m&7), or &ccancel&7.",
                                    value -> plugin.getTeamCommands().withdraw(viewer, AmountParser.parseAmount(value)));
                        } else {
                            viewer.closeInventory();
                            plugin.getSessionManager().requestInput(viewer, "prompt-deposit",
                                    "&7Type how much to deposit (e.g. &f500&7, &f2.5k&7, &f1m&7), or &ccancel&7.",
                                    value -> plugin.getTeamCommands().deposit(viewer, AmountParser.parseAmount(value)));
                        }
                    }));
        }

        slot = MenuItems.getSlot(cfg, "leave", 34);
        if (MenuItems.isInRange(slot, size)) {
            // A leader gets the "leader" variant of material, name and lore, worded for
            // disbanding; this is fixed when the menu is drawn.
            boolean leader = role == Role.LEADER;
            setSlot(slot, MenuItems.buildItem(cfg, "leave", leader ? "leader" : null, Material.BARRIER,
                            leader ? "&cDisband team" : "&cLeave team",
                            leader ? List.of("&7Deletes the team for everyone.", "&7The bank goes back to you.", "", "&cClick to disband")
                                   : List.of("&7Leave &f%name%&7.", "", "&cClick to leave"), null, ph),
                    e -> runIfInTeam(() -> {
                        // Re-read at click time, so both the confirm text and the action follow
                        // the viewer's current rank.
                        boolean disband = getTeam().getRank(viewer.getUniqueId()) == Role.LEADER;
                        ConfirmMenu.openConfirm(plugin, viewer, disband ? "disband" : "leave",
                                Messages.replacePlaceholders(disband ? "&cDisband &f%name%&c?" : "&cLeave &f%name%&c?",
                                        "%name%", getTeam().displayName),
                                () -> {
                                    if (disband) plugin.getTeamCommands().disbandTeam(viewer);
                                    else plugin.getTeamCommands().leaveTeam(viewer);
                                },
                                this::reopenIfInTeam);
                    }));
        }
    }

    /**
     * Builds the {@code %member_lines%} block for the members tile from
     * {@code gui.team.member-line.*}: one line per member, marked online or
     * offline, capped at {@code member-line.max} with a closing "more" line.
     */
    private List<String> buildMemberLines(Clan team) {
        // Reads the "team" section again itself; the online and offline patterns each take
        // %player% and %suffix%.
        ConfigurationSection cfg = MenuItems.getSection("team");
        String onlineLine = cfg.getString("member-line.online", "&a● &f%player%%suffix%");
        String offlineLine = cfg.getString("member-line.offline", "&7● &f%player%%suffix%");
        String moreLine = cfg.getString("member-line.more", "&7...and %count% more");
        // Floored at 1. With 12 members and max 10, ten member lines are written, then "...and 2
        // more" replaces the eleventh, and the loop stops.
        int max = Math.max(1, cfg.getInt("member-line.max", 10));

        List<String> lines = new ArrayList<>();
        List<Member> members = team.getSortedMembers();
        for (int index = 0; index < members.size(); index++) {
            if (index >= max) {
                lines.add(moreLine.replace("%count%", String.valueOf(members.size() - max)));
                break;
            }
            Member member = members.get(index);
            // Plain members get no suffix; officers and the leader get their role name in
            // brackets.
            String suffix = member.role == Role.MEMBER ? ""
                    : " &7(" + plugin.getTeamCommands().roleName(member.role) + ")";
            // A member counts as online when the server finds an online player with that UUID.
            lines.add((Bukkit.getPlayer(member.uuid) != null ? onlineLine : offlineLine)
                    .replace("%player%", member.name == null ? "?" : member.name)
                    .replace("%suffix%", suffix));
        }
        return lines;
    }

    /**
     * Used as the cancel action of the leave and disband confirm.
     */
    private void reopenIfInTeam() {
        Clan team = getTeam();
        if (team != null) new TeamMenu(plugin, viewer, team).open(viewer);
    }
}
