/*
 * Grants configured rewards (Vault money, experience, items and console commands) to players after
 * an event. A per-event participant set is filled by registerParticipant and read by
 * distributeRewards. That method picks targets from the event audience, drops players whose AFK
 * placeholder matches, calls giveRewards for each one, then clears the event's set. The economy
 * hook is made in the constructor and retried before any money reward, so a provider registered
 * later can still be used. Item strings go through parseItemString, which tries the item manager
 * before vanilla materials.
 */
package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.WorldEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;

public class RewardManager {

    private final WorldEventsPlugin plugin;
    /**
     * Set together with vaultEnabled in setupEconomy, and every reader checks both, so a hook
     * counts as active only when the flag is true and a provider is held.
     */
    private Economy economy;
    private boolean vaultEnabled = false;
    /**
     * Keyed by event name; a set is created on first registration and removed when rewards are
     * distributed, so only events with pending participants have entries.
     */
    private final Map<String, Set<UUID>> eventParticipants = new HashMap<>();

    public RewardManager(WorldEventsPlugin plugin) {
        this.plugin = plugin;
        setupEconomy();
    }

    /**
     * Leaves the hook off when Vault is not loaded, when no Economy service is registered, or when
     * the lookup throws; each exit path writes both fields so they never disagree.
     */
    private void setupEconomy() {
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            vaultEnabled = false;
            economy = null;
            return;
        }
        try {
            RegisteredServiceProvider<Economy> rsp =
                    plugin.getServer().getServicesManager().getRegistration(Economy.class);
            if (rsp == null) {
                vaultEnabled = false;
                economy = null;
                return;
            }
            economy = rsp.getProvider();
            vaultEnabled = true;
            plugin.getLogger().info("Vault economy hook enabled - money rewards available");
        } catch (Exception e) {
            vaultEnabled = false;
            economy = null;
            plugin.getLogger().log(Level.WARNING, "Failed to hook into Vault economy", e);
        }
    }

    /**
     * Retries the Vault economy hook if it is not active yet.
     */
    public void ensureEconomyHook() {
        // Skips the service lookup once a provider is held; only a missing hook triggers another
        // attempt.
        if (vaultEnabled && economy != null) {
            return;
        }
        setupEconomy();
    }

    public void registerParticipant(String eventName, Player player) {
        eventParticipants.computeIfAbsent(eventName, k -> new HashSet<>()).add(player.getUniqueId());
    }

    public void clearParticipants(String eventName) {
        eventParticipants.remove(eventName);
    }

    public Set<UUID> getParticipants(String eventName) {
        // Returns the set held in the map, not a copy, or an immutable empty set when nobody
        // registered for that name.
        return eventParticipants.getOrDefault(eventName, Collections.emptySet());
    }

    /**
     * @param allPlayers if true, reward the whole event audience; else only players registered via {@link #registerParticipant}.
     */
    @SuppressWarnings("unchecked")
    public void distributeRewards(WorldEvent event, boolean allPlayers) {
        Object rewardsObj = event.getEffectData().get("rewards");
        // Returning here or on a bad format leaves the event's participant set in place, because
        // the clearing steps below are never reached.
        if (rewardsObj == null) return;
        if (!(rewardsObj instanceof Map)) {
            plugin.getLogger().warning("Invalid rewards format for event: " + event.getName());
            return;
        }
        Map<String, Object> rewards = (Map<String, Object>) rewardsObj;
        if (rewards.containsKey("money")) {
            // A missing economy is only logged; experience, item and command rewards are still
            // handed out, and giveRewards silently skips the money part.
            ensureEconomyHook();
            if (!vaultEnabled || economy == null) {
                plugin.getLogger()
                        .warning(
                                "Event '"
                                        + event.getName()
                                        + "' has a money reward but no Vault economy provider is available.");
            }
        }

        Collection<? extends Player> targets;
        // Both branches start from the event audience, so a registered participant who is no
        // longer in that audience gets nothing.
        if (allPlayers) {
            targets = plugin.getConfigManager().streamEventAudience(event).toList();
        } else {
            Set<UUID> participants = getParticipants(event.getName());
            targets = plugin.getConfigManager().streamEventAudience(event).filter(p -> participants.contains(p.getUniqueId())).toList();
        }

        String afkPlaceholder = plugin.getConfigManager().getAfkPlaceholder();
        String afkValue = plugin.getConfigManager().getAfkValue();
        
        // The check is skipped when no AFK placeholder is configured. With an AFK value of "true",
        // a resolved value of "True" is excluded by the case-insensitive match and "afk:true" by
        // the contains check.
        if (afkPlaceholder != null && !afkPlaceholder.isEmpty()) {
            targets = targets.stream().filter(p -> {
                try {
                    String val = plugin.getPlaceholderHook().replacePlaceholders(p, afkPlaceholder);
                    // Skip if value matches or contains the AFK keyword
                    if (val != null && (val.equalsIgnoreCase(afkValue) || val.contains(afkValue))) {
                        plugin.getLogger().fine("Skipping rewards for " + p.getName() + " (AFK Filter matched: " + val + ")");
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    // Any exception while resolving the placeholder keeps the player as a reward
                    // target.
                    return true; // Allow on error
                }
            }).toList();
        }

        // Participants are cleared when nobody qualifies too, so none carry over to a later run.
        if (targets.isEmpty()) {
            clearParticipants(event.getName());
            return;
        }
        plugin.getLogger()
                .info(
                        "Distributing rewards for event '"
                                + event.getName()
                                + "' to "
                                + targets.size()
                                + " player(s) — keys: "
                                + rewards.keySet());

        for (Player player : targets) {
            giveRewards(player, rewards, event.getName());
        }
        clearParticipants(event.getName());
    }

    @SuppressWarnings("unchecked")
    private void giveRewards(Player player, Map<String, Object> rewards, String eventName) {
        // Money needs both a hook and a positive amount. A value that is not a Number throws
        // ClassCastException, which is caught and logged.
        if (rewards.containsKey("money") && vaultEnabled && economy != null) {
            try {
                double amount = ((Number) rewards.get("money")).doubleValue();
                if (amount > 0) {
                    economy.depositPlayer(player, amount);
                    plugin.getLogger().info("Reward [event:" + eventName + "] money=" + amount + " -> " + player.getName());
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to give money reward to " + player.getName() + ": " + e.getMessage());
            }
        }

        if (rewards.containsKey("xp")) {
            try {
                // intValue truncates, so a configured 12.9 gives 12 experience, and 0 or less
                // gives nothing.
                int amount = ((Number) rewards.get("xp")).intValue();
                if (amount > 0) {
                    player.giveExp(amount);
                    plugin.getLogger().info("Reward [event:" + eventName + "] xp=" + amount + " -> " + player.getName());
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to give XP reward to " + player.getName() + ": " + e.getMessage());
            }
        }

        if (rewards.containsKey("items")) {
            try {
                // Each reward kind has its own try block, so a bad items list does not stop
                // command rewards. An exception inside this loop does skip the remaining items for
                // this player.
                List<String> itemStrings = (List<String>) rewards.get("items");
                for (String itemStr : itemStrings) {
                    ItemStack item = parseItemString(itemStr);
                    if (item != null) {
                        // addItem returns the stacks that did not fit, and they are dropped at the
                        // player's location so nothing is lost when the inventory is full.
                        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                        for (ItemStack left : leftover.values()) {
                            player.getWorld().dropItemNaturally(player.getLocation(), left);
                        }
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to give item rewards to " + player.getName() + ": " + e.getMessage());
            }
        }

        if (rewards.containsKey("commands")) {
            try {
                List<String> commands = (List<String>) rewards.get("commands");
                for (String cmd : commands) {
                    String processedCmd = cmd;
                    // Optional chance prefix: (chance:X) command
                    if (processedCmd.startsWith("(chance:")) {
                        int closeBracket = processedCmd.indexOf(')');
                        if (closeBracket != -1) {
                            try {
                                double chance = Double.parseDouble(processedCmd.substring(8, closeBracket));
                                if (!(new Random().nextDouble() * 100.0 < chance)) continue; // Chance failed
                                processedCmd = processedCmd.substring(closeBracket + 1).trim();
                            } catch (Exception e) {
                                plugin.getLogger().warning("Invalid chance in reward command: " + cmd);
                                continue;
                            }
                        }
                    }
                    
                    // Placeholders are replaced after the chance prefix is removed, and each
                    // command runs as the console sender.
                    String finalCmd = processedCmd
                            .replace("%player%", player.getName())
                            .replace("%uuid%", player.getUniqueId().toString());
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCmd);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to execute command rewards for " + player.getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Example: "my_sword:3" first looks up registry id "my_sword" with amount 3. If that id is
     * unknown, the whole string is looked up. Otherwise the vanilla parse turns "DIAMOND:5" into
     * five diamonds.
     */
    private ItemStack parseItemString(String itemStr) {
        // 1. Check the item manager for a custom item
        if (plugin.getItemManager() != null) {
            // Support ITEM_ID:AMOUNT inside the string
            int colonIdx = itemStr.lastIndexOf(':');
            // The last colon must be followed by at least one character, so "gem:" skips the
            // amount split and goes straight to the whole-string lookup.
            if (colonIdx != -1 && colonIdx < itemStr.length() - 1) {
                String potentialAmount = itemStr.substring(colonIdx + 1);
                try {
                    int amount = Integer.parseInt(potentialAmount);
                    String registryId = itemStr.substring(0, colonIdx);
                    ItemStack item = plugin.getItemManager().getItem(registryId);
                    if (item != null) {
                        item.setAmount(amount);
                        return item;
                    }
                } catch (NumberFormatException ignored) {
                    // Not an amount, so fall through to normal check
                }
            }

            // Looking up the full string covers ids that contain a colon without a numeric suffix,
            // or whose suffix did not resolve to a registered item.
            ItemStack custom = plugin.getItemManager().getItem(itemStr);
            if (custom != null) return custom;
        }

        // 2. Fallback to vanilla Material parsing
        try {
            // Only the first segment is used as the material and the second as the amount; a
            // non-numeric second segment throws, lands in the catch and yields null.
            String[] parts = itemStr.split(":");
            String materialName = parts[0].toUpperCase();
            int amount = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            Material material = Material.matchMaterial(materialName);
            if (material != null) {
                return new ItemStack(material, amount);
            } else {
                plugin.getLogger().warning("Unknown material in reward: " + materialName);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to parse item reward: " + itemStr);
        }
        return null;
    }

    /**
     * Reports the current hook state only; unlike distributeRewards it does not retry the lookup.
     */
    public boolean isEconomyEnabled() {
        return vaultEnabled && economy != null;
    }

    public Economy getEconomy() {
        return economy;
    }
}
