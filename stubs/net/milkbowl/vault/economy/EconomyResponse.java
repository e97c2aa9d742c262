// Stand-in for the Vault API, which no registry serves: only the members DonutTeams calls.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    private final boolean success;

    /**
     * Vault builds a response from amount, balance, type and error message; here only success is
     * kept.
     */
    public EconomyResponse(boolean success) { this.success = success; }

    public boolean transactionSuccess() { return success; }
}
