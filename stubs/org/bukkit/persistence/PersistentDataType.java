// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>() {};
}
