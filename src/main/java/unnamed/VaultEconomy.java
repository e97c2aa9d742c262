package unnamed;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Wraps the economy provider registered with Vault. It is only created once
 * the Vault plugin has been found.
 */
final class VaultEconomy {

    private final Economy economy;

    private VaultEconomy(Economy economy) {
        this.economy = economy;
    }

    /** Hooks an installed economy provider, or returns null if Vault has none. */
    static VaultEconomy hook() {
        RegisteredServiceProvider<Economy> rsp =
                Bukkit.getServicesManager().getRegistration(Economy.class);
        // No registration, or one without a provider, counts as no economy and gives null.
        return rsp == null || rsp.getProvider() == null ? null : new VaultEconomy(rsp.getProvider());
    }

    boolean hasFunds(Player player, double amount) {
        return economy.has(player, amount);
    }

    boolean withdraw(Player player, double amount) {
        EconomyResponse response = economy.withdrawPlayer(player, amount);
        // A null response counts as a failed transaction.
        return response != null && response.transactionSuccess();
    }

    boolean deposit(OfflinePlayer player, double amount) {
        EconomyResponse response = economy.depositPlayer(player, amount);
        return response != null && response.transactionSuccess();
    }
}
