/*
 * Holds one clan's settings, counters, home and members, with the members keyed by UUID in a
 * concurrent map. Online counts and member ordering ask Bukkit whether each UUID has an online
 * player. The home is kept as a world name plus coordinates and is rebuilt as a Location only
 * while that world is loaded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

// Mutable clan data.
public final class Clan {
    public final String id;
    public volatile String displayName, tag;
    public volatile UUID owner;
    public volatile int kills;
    public volatile double balance;
    public volatile boolean friendlyFire;
    public volatile int maxMembers;
    public final long createdAt;
    // raw home coordinates, null if unset
    public volatile String homeWorld;
    public volatile double homeX, homeY, homeZ;
    public volatile float homeYaw, homePitch;

    /**
     * A concurrent map lets the loops below run while members are added or removed.
     */
    public final Map<UUID, Member> members = new ConcurrentHashMap<>();

    public Clan(String id, String displayName, String tag, UUID owner, long createdAt) {
        this.id = id;
        this.displayName = displayName;
        this.tag = tag;
        this.owner = owner;
        this.createdAt = createdAt;
    }

    public Member getMember(UUID u) { return members.get(u); }
    public Role getRank(UUID u) { Member m = members.get(u); return m == null ? null : m.role; }
    /**
     * Yields "?" when the owner has no Member entry.
     */
    public String getOwnerName() { Member m = members.get(owner); return m == null ? "?" : m.name; }
    public int getMemberCount() { return members.size(); }
    public int getOnlineCount() {
        int n = 0;
        for (UUID u : members.keySet()) if (Bukkit.getPlayer(u) != null) n++;
        return n;
    }

    public List<Member> getSortedMembers() {
        List<Member> list = new ArrayList<>(members.values());
        // Negating the ordinal puts higher role ordinals first, so ordinals 2,0,1 sort as 2,1,0;
        // false sorts before true, so online members lead; a null name sorts as empty.
        list.sort(Comparator
            .comparingInt((Member m) -> -m.role.ordinal())
            .thenComparing(m -> Bukkit.getPlayer(m.uuid) == null)   // online first within same rank
            .thenComparing(m -> m.name == null ? "" : m.name.toLowerCase()));
        return list;
    }

    public boolean hasHome() { return homeWorld != null; }

    public Location getHome() {
        if (homeWorld == null) return null;
        World w = Bukkit.getWorld(homeWorld);
        if (w == null) return null;                 // stored world not loaded
        return new Location(w, homeX, homeY, homeZ, homeYaw, homePitch);
    }

    public void setHome(Location l) {
        // Clearing nulls only homeWorld; the old coordinates remain, but hasHome and getHome
        // ignore them.
        if (l == null || l.getWorld() == null) { this.homeWorld = null; return; }
        this.homeX = l.getX(); this.homeY = l.getY(); this.homeZ = l.getZ();
        this.homeYaw = l.getYaw(); this.homePitch = l.getPitch();
        // Written last so that a reader who sees the new world name also sees the new coordinates.
        this.homeWorld = l.getWorld().getName();
    }
}
