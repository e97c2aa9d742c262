package unnamed;

import net.byebye.donutTeams.DonutTeams;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Access to the economy through Vault. Vault work goes through
 * {@link VaultEconomy}, which is only hooked once the Vault plugin is present.
 *
 * <p>Without an economy the team bank is disabled.
 */
public final class EconomyBridge {

    private final DonutTeams plugin;
    private VaultEconomy economy;
    private boolean warned;

    public EconomyBridge(DonutTeams plugin) {
        this.plugin = plugin;
    }

    /**
     * Resolves Vault and its economy provider, or null when either is missing.
     * A found provider is cached.
     */
    private VaultEconomy getEconomy() {
        // Only a found provider is cached. While none is found every call tries again, so an
        // economy that registers later is still picked up.
        if (economy != null) return economy;
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return null;
        this.economy = VaultEconomy.hook();
        return this.economy;
    }

    /**
     * Whether an economy plugin is available for the team bank. Warns the
     * console once, on the first failed check.
     */
    public boolean isEconomyReady() {
        if (getEconomy() != null) return true;
        // The warning is logged at most once per bridge instance.
        if (!warned) {
            warned = true;
            plugin.getLogger().warning("The team bank was used, but Vault or an economy plugin is missing. "
                    + "The bank is disabled until one is installed.");
        }
        return false;
    }

    public boolean canAfford(Player player, double amount) {
        VaultEconomy e = getEconomy();
        // With no economy this reports true, while withdraw and deposit report false.
        return e == null || e.hasFunds(player, amount);
    }

    public boolean withdraw(Player player, double amount) {
        VaultEconomy e = getEconomy();
        return e != null && e.withdraw(player, amount);
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        VaultEconomy e = getEconomy();
        return e != null && e.deposit(player, amount);
    }
}
