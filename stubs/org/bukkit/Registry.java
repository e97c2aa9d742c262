// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit;

import java.util.List;

public interface Registry<T> extends Iterable<T> {
    Registry<Sound> SOUNDS = () -> List.of(Sound.values()).iterator();
}
