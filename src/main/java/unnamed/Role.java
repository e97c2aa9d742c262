package unnamed;

/** Team ranks, lowest first; Clan.getSortedMembers puts higher ordinals first. */
public enum Role {
    MEMBER, OFFICER, LEADER;

    public boolean isAtLeast(Role other) {
        return ordinal() >= other.ordinal();
    }
}
