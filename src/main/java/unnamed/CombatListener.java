package unnamed;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

/** Friendly fire between teammates, and the kills a team's members make. */
public final class CombatListener implements Listener {

    private final DonutTeams plugin;

    public CombatListener(DonutTeams plugin) {
        this.plugin = plugin;
    }

    /** A hit between members of one team is cancelled while its friendly fire (Clan.friendlyFire) is off. */
    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        // An arrow or other projectile counts as a hit by the player who shot it.
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            damager = shooter;
        }
        if (!(event.getEntity() instanceof Player victim) || !(damager instanceof Player attacker)) return;
        Clan team = plugin.getTeamManager().getTeamByMember(victim.getUniqueId());
        if (team != null && !team.friendlyFire && team == plugin.getTeamManager().getTeamByMember(attacker.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        Clan team = killer == null ? null : plugin.getTeamManager().getTeamByMember(killer.getUniqueId());
        if (team != null) plugin.getTeamManager().incrementKills(team);
    }
}
