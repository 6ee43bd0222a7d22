// Stand-in for an economy plug-in behind Vault: an Economy keeping balances in memory.
package standin.plugins;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    /** A negative amount is refused. */
    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        // A refused deposit gets the same response here; Vault economies report a failure.
        if (amount >= 0) balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse();
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }
}
