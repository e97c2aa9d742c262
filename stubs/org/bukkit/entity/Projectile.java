// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();
}
