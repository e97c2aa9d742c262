package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public final class TeamManager
{
    private final DonutTeams plugin;
    private final TeamStore store;

    private final Map<String, Clan>          teamsById     = new ConcurrentHashMap<>();
    private final Map<String, Clan>          teamsByName   = new ConcurrentHashMap<>();
    private final Map<UUID,   Clan>          teamsByMember = new ConcurrentHashMap<>();
    private final Map<UUID,   Map<String, Long>> invites      = new HashMap<>();
    private final Set<UUID>           teamChatUsers = ConcurrentHashMap.newKeySet();

    private volatile boolean              loaded         = false;
    private volatile Map<String, Integer> rankCache      = Map.of();
    private volatile boolean              rankCacheStale = true;

    public TeamManager(DonutTeams plugin, TeamStore store)
    {
        this.plugin = plugin;
        this.store  = store;
    }

    public void loadTeams(Collection<Clan> teams)
    {
        for (Clan clan : teams) indexTeam(clan);
        loaded = true;
        rankCacheStale = true;
        plugin.getLogger().info("Loaded " + teams.size() + " team(s).");
    }

    public boolean isLoaded() { return loaded; }

    private void indexTeam(Clan clan)
    {
        teamsById.put(clan.id, clan);
        // Names are keyed in lowercase with the root locale, so lookups ignore case and don't
        // depend on the server locale.
        teamsByName.put(clan.displayName.toLowerCase(Locale.ROOT), clan);
        for (UUID uuid : clan.members.keySet()) teamsByMember.put(uuid, clan);
    }

    public Clan getTeamByMember(UUID uuid)      { return uuid == null ? null : teamsByMember.get(uuid); }
    public Clan getTeamByName(String n)          { return n    == null ? null : teamsByName.get(n.toLowerCase(Locale.ROOT)); }
    public Clan getTeamById(String id)           { return id   == null ? null : teamsById.get(id); }

    /**
     * Lookup order is display name, then an online player with that exact name, then a
     * case-insensitive scan of stored member names. The first match wins.
     */
    public Clan findTeam(String input)
    {
        Clan clan = getTeamByName(input);
        if (clan != null) return clan;
        Player online = Bukkit.getPlayerExact(input);
        if (online != null) return getTeamByMember(online.getUniqueId());
        for (Clan c : teamsById.values())
            for (Member m : c.members.values())
                if (m.name != null && m.name.equalsIgnoreCase(input)) return c;
        return null;
    }

    public Collection<Clan> getTeams()           { return teamsById.values(); }
    public boolean isNameTaken(String n, Clan ex){ Clan c = getTeamByName(n); return c != null && c != ex; }

    public Clan createTeam(Player player, String name, String tag)
    {
        Clan clan = new Clan(
                UUID.randomUUID().toString(), name, tag,
                player.getUniqueId(), System.currentTimeMillis()
        );
        clan.friendlyFire = plugin.getConfig().getBoolean("friendly-fire.default-enabled", false);

        Member leader = new Member(player.getUniqueId(), player.getName(), Role.LEADER, System.currentTimeMillis());
        clan.members.put(leader.uuid, leader);
        clan.maxMembers = getMaxSize(player);

        indexTeam(clan);
        // Founding a team drops the founder's pending invites.
        invites.remove(player.getUniqueId());
        store.saveTeam(clan);
        store.saveMember(clan.id, leader);
        rankCacheStale = true;
        return clan;
    }

    public void addMember(Clan clan, Player player)
    {
        Member m = new Member(player.getUniqueId(), player.getName(), Role.MEMBER, System.currentTimeMillis());
        clan.members.put(m.uuid, m);
        teamsByMember.put(m.uuid, clan);
        invites.remove(player.getUniqueId());
        store.saveMember(clan.id, m);
        rankCacheStale = true;
    }

    public void removeMember(Clan clan, UUID uuid)
    {
        clan.members.remove(uuid);
        // This only unindexes the player while they still point at this clan, so someone already
        // indexed under another team keeps that entry.
        teamsByMember.remove(uuid, clan);
        teamChatUsers.remove(uuid);
        store.deleteMember(uuid);
        rankCacheStale = true;
    }

    public void deleteTeam(Clan clan)
    {
        teamsById.remove(clan.id);
        // This removes the name only if it still maps to this clan.
        teamsByName.remove(clan.displayName.toLowerCase(Locale.ROOT), clan);
        for (UUID uuid : clan.members.keySet())
        {
            teamsByMember.remove(uuid, clan);
            teamChatUsers.remove(uuid);
        }
        // Pending invites to this team are dropped for every invited player.
        for (Map<String, Long> m : invites.values()) m.remove(clan.id);
        store.deleteTeam(clan.id);
        rankCacheStale = true;
    }

    public void renameTeam(Clan clan, String newDisplayName)
    {
        teamsByName.remove(clan.displayName.toLowerCase(Locale.ROOT), clan);
        clan.displayName = newDisplayName;
        teamsByName.put(newDisplayName.toLowerCase(Locale.ROOT), clan);
        store.saveTeam(clan);
        rankCacheStale = true;
    }

    public void setRole(Clan clan, Member member, Role role)
    {
        member.role = role;
        store.saveMember(clan.id, member);
    }

    public void transferLeadership(Clan clan, Member newLeader)
    {
        Member oldLeader = clan.getMember(clan.owner);
        // The old leader, when still a member, becomes officer before the new leader is promoted.
        if (oldLeader != null) setRole(clan, oldLeader, Role.OFFICER);
        setRole(clan, newLeader, Role.LEADER);
        clan.owner = newLeader.uuid;

        // The member limit is recomputed only when the new leader is online. Otherwise the
        // previous value stays.
        Player p = Bukkit.getPlayer(newLeader.uuid);
        if (p != null) clan.maxMembers = getMaxSize(p);

        store.saveTeam(clan);
    }

    public void saveTeam(Clan clan)                 { store.saveTeam(clan); }
    public void saveMember(Clan clan, Member m)     { store.saveMember(clan.id, m); }

    public void incrementKills(Clan clan)
    {
        // The kills field drives the default ranking, so ranks are marked stale.
        clan.kills++;
        store.saveTeam(clan);
        rankCacheStale = true;
    }

    public void saveTeamBank(Clan clan)
    {
        store.saveTeam(clan);
        rankCacheStale = true;
    }

    public void saveTeamStats(Clan clan)
    {
        store.saveTeam(clan);
        rankCacheStale = true;
    }

    public void addInvite(Clan clan, UUID uuid)
    {
        // Expiry is at least 5 seconds. For example, the default 120 gives an expiry 120000 ms
        // from now.
        long expireMs = Math.max(5L,
                plugin.getConfig().getLong("invite-expire-seconds", 120L)) * 1000L;
        invites.computeIfAbsent(uuid, x -> new LinkedHashMap<>())
                .put(clan.id, System.currentTimeMillis() + expireMs);
    }

    public boolean hasInvite(UUID uuid, Clan clan)
    {
        Map<String, Long> map = invites.get(uuid);
        if (map == null) return false;
        Long expires = map.get(clan.id);
        if (expires == null) return false;
        // An expired invite is removed when it is checked.
        if (expires < System.currentTimeMillis()) { map.remove(clan.id); return false; }
        return true;
    }

    public List<Clan> getInvites(UUID uuid)
    {
        Map<String, Long> map = invites.get(uuid);
        List<Clan> list = new ArrayList<>();
        if (map == null) return list;
        long now = System.currentTimeMillis();
        // Expired invites and invites to teams no longer indexed are pruned, so the list only
        // holds teams found in teamsById at this point.
        map.entrySet().removeIf(e -> e.getValue() < now || !teamsById.containsKey(e.getKey()));
        for (String id : map.keySet()) list.add(teamsById.get(id));
        return list;
    }

    public void removeInvite(UUID uuid, Clan clan)
    {
        Map<String, Long> map = invites.get(uuid);
        if (map != null) map.remove(clan.id);
    }

    public boolean isTeamChatOn(UUID uuid)      { return teamChatUsers.contains(uuid); }
    public boolean toggleTeamChat(UUID uuid)    {
        // The return value is the new state: true when chat was just turned on.
        if (teamChatUsers.add(uuid)) return true;
        teamChatUsers.remove(uuid);
        return false;
    }
    public void disableTeamChat(UUID uuid)      { teamChatUsers.remove(uuid); }

    // Highest granted donutteams.size.<n> permission, at least the default and at most the configured cap
    public int getMaxSize(Player player)
    {
        // The default is at least 1, and the cap is never below it. For example, with default 8,
        // cap 100 and grants size.5 and size.20, the result is 20. A grant of size.500 gives 100.
        int base = Math.max(1, plugin.getConfig().getInt("default-max-members", 8));
        int configMax = Math.max(base, plugin.getConfig().getInt("max-members-cap", 100));
        int max = base;

        for (PermissionAttachmentInfo perm : player.getEffectivePermissions())
        {
            // Negated permissions are ignored, and suffixes that aren't numbers are skipped below.
            if (!perm.getValue()) continue;
            String s = perm.getPermission().toLowerCase(Locale.ROOT);
            if (!s.startsWith("donutteams.size.")) continue;
            try
            {
                max = Math.max(max, Integer.parseInt(
                        s.substring("donutteams.size.".length())));
            }
            catch (NumberFormatException ignored) {}
        }
        return Math.min(max, configMax);
    }

    public int getMaxMembers(Clan clan)
    {
        // An online owner refreshes the stored limit, which is saved only when it changed. An
        // offline owner gets the last stored value, or the default when that value is not
        // positive.
        Player owner = Bukkit.getPlayer(clan.owner);
        if (owner != null)
        {
            int current = getMaxSize(owner);
            if (current != clan.maxMembers) { clan.maxMembers = current; store.saveTeam(clan); }
            return current;
        }
        return clan.maxMembers > 0 ? clan.maxMembers
                : Math.max(1, plugin.getConfig().getInt("default-max-members", 8));
    }

    public List<Clan> getTeamsSorted(TeamSortField field)
    {
        List<Clan> teams = new ArrayList<>(teamsById.values());
        Comparator<Clan> cmp = switch (field)
        {
            case BANK ->
            {
                // Values are negated so the largest comes first.
                yield Comparator
                        .comparingDouble((Clan clan) -> -clan.balance)
                        .thenComparingInt(clan -> -clan.kills);
            }
            case MEMBERS ->
            {
                yield Comparator
                        .comparingInt((Clan clan) -> -clan.getMemberCount())
                        .thenComparingInt(clan -> -clan.kills);
            }
            default ->
            {
                yield Comparator
                        .comparingInt((Clan clan) -> -clan.kills)
                        .thenComparingDouble(clan -> -clan.balance);
            }
        };

        // The lowercased display name breaks remaining ties, so equal teams keep a fixed order
        // between calls.
        teams.sort(cmp.thenComparing(clan -> clan.displayName.toLowerCase(Locale.ROOT)));
        return teams;
    }

    public int getKillRank(Clan clan)
    {
        if (clan == null) return 0;
        Map<String, Integer> cache = rankCache;
        // The stale flag is cleared before rebuilding, so a change made during the rebuild sets it
        // again and the next call rebuilds once more. The map is read once into a local, so one
        // lookup never mixes two maps.
        if (rankCacheStale)
        {
            synchronized (this)
            {
                if (rankCacheStale)
                {
                    rankCacheStale = false;
                    Map<String, Integer> fresh = new HashMap<>();
                    int r = 1;
                    // Ranks follow the default order: kills first, then balance, then name.
                    for (Clan c : getTeamsSorted(TeamSortField.KILLS)) fresh.put(c.id, r++);
                    rankCache = fresh;
                }
                cache = rankCache;
            }
        }
        // A null clan, or one missing from the last rebuild, gets rank 0. Ranks start at 1.
        Integer rank = cache.get(clan.id);
        return rank == null ? 0 : rank;
    }

    public enum TeamSortField { KILLS, BANK, MEMBERS }
}
