package unnamed;

import java.util.UUID;

/** One member of a team. The name may be null when it was never stored. */
public final class Member {
    public final UUID uuid;
    public final String name;
    public volatile Role role;
    public final long joinedAt;

    public Member(UUID uuid, String name, Role role, long joinedAt) {
        this.uuid = uuid;
        this.name = name;
        this.role = role;
        this.joinedAt = joinedAt;
    }
}
