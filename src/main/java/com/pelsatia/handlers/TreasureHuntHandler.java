/*
 * Spawns a loot container at a safe random spot for each running treasure hunt event, announces
 * its coordinates, and pays the player who empties it. startEvent reads the event's effect data,
 * resolves the chest loot and the claim rewards, and picks a world and location. It then swaps the
 * block on that location's region task, fills it and records a TreasureData under the event name
 * in activeTreasures. That map is shared by the inventory-close listener, the periodic check and
 * the stop paths, and the caller that removes an entry runs cleanupTreasure, which restores the
 * block and cancels the check.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.BlockRestoreManager;
import com.pelsatia.managers.HookManager;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.MessageFormatter;
import com.pelsatia.utils.SafeLocationFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Acts both as the effect handler for one event type and as a Bukkit listener, so claims pay only
 * once the instance is also registered as a listener with the server.
 */
public class TreasureHuntHandler implements EventEffectHandler, Listener {

    private final WorldEventsPlugin plugin;
    private final HookManager hookManager;
    /**
     * Shared by the location search, the random slot choice in fillContainer and the amount rolls
     * in parseConfiguredItem.
     */
    private final Random random = new Random();
    private final com.pelsatia.managers.ItemManager itemManager;
    private final com.pelsatia.managers.RewardManager rewardManager;

    // eventName -> TreasureData
    private final Map<String, TreasureData> activeTreasures = new ConcurrentHashMap<>();

    /**
     * The managers are fetched once here, so they must already exist on the plugin when this
     * handler is built. rewardManager is null-checked before use, while itemManager is called
     * directly when parsing loot entries.
     */
    public TreasureHuntHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    this.hookManager = plugin.getHookManager();
    this.itemManager = plugin.getItemManager();
    this.rewardManager = plugin.getRewardManager();
    }

    @Override
    public void activateEffect(WorldEvent event) {
        // The event's name is the key both in activeTreasures and in the block restore manager.
        startEvent(event.getName(), event);
    }

    @Override
    public void deactivateEffect() {
        // Iterating a copy keeps the loop independent of entries that the claim listener or the
        // periodic check remove at the same time. Cleanup here runs on the calling thread, not on
        // the chest's region task.
        for (TreasureData data : new ArrayList<>(activeTreasures.values())) {
            cleanupTreasure(data);
        }
        activeTreasures.clear();
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        stopEvent(event.getName());
    }

    @Override
    public EventType getHandledType() {
        return EventType.TREASURE_HUNT;
    }

    @Override
    public boolean isActive() {
        // True while at least one spawned treasure is still tracked. The entry is only added
        // inside the scheduled spawn task, so this stays false until that task has run, and it
        // stays false for an event whose spawn failed.
        return !activeTreasures.isEmpty();
    }

    private void startEvent(String eventName, WorldEvent event) {
        Map<String, Object> data = event.getEffectData();

        // The radius defaults to 500 blocks and is replaced below when the event is localized.
        int radius = getInt(data, "radius", 500);
        String worldName = getString(data, "world", null);
        Material containerType = getMaterial(data, "container", Material.CHEST);
        Map<String, Object> rewards = getMap(data, "rewards");
        // Items listed under rewards.items are placed in the chest as loot, and
        // sanitizeClaimRewards strips that key, so closing the emptied chest pays only the money,
        // xp and commands entries.
        List<ItemStack> lootItems = resolveLootItems(data, rewards);
        Map<String, Object> claimRewards = sanitizeClaimRewards(rewards);

        // Broadcast
        String broadcast = getString(data, "broadcast", null);
        if (broadcast == null) {
            com.pelsatia.managers.MessagesManager mm = plugin.getMessagesManager();
            if (mm != null) {
                broadcast = mm.getMessage("treasure-hunt.spawn-broadcast");
                // A lookup result starting with "message not found:" (any case) counts as missing,
                // so the built-in text below is used instead.
                if (broadcast != null && broadcast.toLowerCase().startsWith("message not found:")) {
                    broadcast = null;
                }
            }
            if (broadcast == null || broadcast.isEmpty()) {
                // %x%, %y%, %z% and %world% are filled in once the final location is known.
                broadcast = "<gradient:#FFD700:#FFA500>💰 Treasure Hunt!</gradient> <gray>A chest has appeared at <yellow>%x%, %y%, %z%</yellow>!</gray>";
            }
        }
        // A final copy is needed because broadcast is reassigned above and the lambda below
        // captures it.
        final String finalBroadcast = broadcast;

        Location center = event.getLocalizedCenter();
        if (event.isLocalized()) {
            // For a localized event the radius comes from the event itself. Example: 12.6 rounds
            // to 13, and 0.3 rounds to 0 and is raised to 1.
            radius = Math.max(1, (int) Math.round(event.getLocalizedRadius()));
        }
        World world = SafeLocationFinder.pickOverworld(plugin, event, worldName, center, random);
        if (world == null) {
            plugin.getLogger().warning("TREASURE_HUNT: No valid world found for event " + eventName);
            return;
        }
        // When no spot is found the event runs with no treasure at all, so isActive stays false
        // for it.
        Location loc = SafeLocationFinder.find(world, radius, center, event, hookManager, true, SafeLocationFinder.Bounds.origin(), 50, random);

        if (loc == null) {
            plugin.getLogger().warning("TREASURE_HUNT: Could not find safe location for event " + eventName);
            return;
        }

        // All block work happens on the scheduler task that owns this location, as Folia requires
        // for region-owned blocks. startEvent returns before the chest exists.
        com.pelsatia.utils.FoliaTaskScheduler.runTaskAtLocation(plugin, loc, () -> {
            try {
                Block block = loc.getBlock();
                Material original = block.getType();

                BlockRestoreManager blockRestoreManager = plugin.getBlockRestoreManager();
                if (blockRestoreManager != null) {
                    // The block is saved before it is replaced so restoreAll in cleanupTreasure
                    // can put it back.
                    blockRestoreManager.saveBlock(eventName, block);
                }

                // The second argument turns off physics updates, so neighbouring blocks are not
                // updated by the placement.
                block.setType(containerType, false);

                // If the configured container material is not a container, the block is still
                // placed and tracked. The periodic check then finds no container and cleans it up
                // on its first run, about 5 seconds later.
                if (block.getState() instanceof Container container) {
                    int filledCount = fillContainer(container, lootItems);
                    if (filledCount > 0) {
                        plugin.getLogger().info("TREASURE_HUNT: Spawned treasure with " + filledCount + " item(s) at "
                                + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
                    } else {
                        plugin.getLogger().warning("TREASURE_HUNT: Spawned empty treasure at "
                                + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ()
                                + " (no loot resolved or fill failed)");
                    }
                } else {
                    plugin.getLogger().warning("TREASURE_HUNT: Failed to create container at " + loc
                            + ". Block type: " + block.getType());
                }

                // The task is left null here and set below, once the timer has been created.
                TreasureData treasureData = new TreasureData(loc, original, null, claimRewards, event);
                activeTreasures.put(eventName, treasureData);

                String msg = finalBroadcast.replace("%x%", String.valueOf(loc.getBlockX()))
                        .replace("%y%", String.valueOf(loc.getBlockY()))
                        .replace("%z%", String.valueOf(loc.getBlockZ()))
                        .replace("%world%", world.getName());

                for (Player player : plugin.getConfigManager().getEnabledWorldPlayers()) {
                    // Only players in enabled worlds to whom the event applies receive the
                    // broadcast.
                    if (!event.appliesToPlayer(player)) continue;
                    player.sendMessage(MessageFormatter.formatComponent(msg));
                }

                // The timer is started after the entry is in the map, so its first run finds the
                // entry.
                treasureData.task = scheduleCleanupCheck(eventName, loc);
            } catch (Exception e) {
                plugin.getLogger().log(java.util.logging.Level.SEVERE,
                        "TREASURE_HUNT: Critical error during treasure spawn", e);
            }
        });
    }

    private void stopEvent(String eventName) {
        // Removing first means the listener and the periodic check no longer see this treasure,
        // and only a caller that got a non-null entry back runs the cleanup.
        TreasureData data = activeTreasures.remove(eventName);
        if (data != null) {
            cleanupTreasure(data);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Closes by non-player entities are ignored.
        if (!(event.getPlayer() instanceof Player player)) return;
        Location loc = event.getInventory().getLocation();
        // Inventories that are not tied to a block have no location and cannot be a treasure.
        if (loc == null) return;

        // Find which treasure this chest belongs to
        TreasureData claimedData = null;
        String claimedEventName = null;

        for (Map.Entry<String, TreasureData> entry : activeTreasures.entrySet()) {
            TreasureData data = entry.getValue();
            // Blocks are compared instead of locations, so a stored location and the inventory's
            // location match whenever they fall in the same block.
            if (data.location.getBlock().equals(loc.getBlock())) {
                // Check if empty
                Inventory inv = event.getInventory();
                boolean empty = true;
                // The chest counts as claimed only when every slot is null or air at close.
                // Closing it with loot left inside does nothing, and the search stops at the first
                // matching chest either way.
                for (ItemStack item : inv.getContents()) {
                    if (item != null && item.getType() != Material.AIR) {
                        empty = false;
                        break;
                    }
                }

                if (empty) {
                    claimedData = data;
                    claimedEventName = entry.getKey();
                }
                break; // Found the chest, stop searching
            }
        }

        // Taken out of the active treasures at the claim, so only the first close pays.
        if (claimedData != null && activeTreasures.remove(claimedEventName, claimedData)) {
            plugin.getLogger().info("TREASURE_HUNT: Treasure claimed for event " + claimedEventName);
            
            // Give rewards
            if (claimedData.rewards != null) {
                // rewards is null when the event has no rewards map, and then only the message
                // below is sent.
                giveRewards(player, claimedData.rewards);
            }

            // Broadcast claim message
            String victoryMessage = null;
            com.pelsatia.managers.MessagesManager mm = plugin.getMessagesManager();
            if (mm != null) {
                victoryMessage = mm.getMessage("treasure-hunt.claimed");
                if (victoryMessage != null && victoryMessage.toLowerCase().startsWith("message not found:")) {
                    victoryMessage = null;
                } else if (victoryMessage != null) {
                    // Both the {player} and %player% placeholder forms are replaced with the
                    // claimer's name.
                    victoryMessage = victoryMessage
                            .replace("{player}", player.getName())
                            .replace("%player%", player.getName());
                }
            }
            if (victoryMessage == null || victoryMessage.isEmpty()) {
                victoryMessage = "<gradient:#FFD700:#FFA500>💰 Treasure Hunt!</gradient> <gray>The treasure has been claimed by <yellow>" + player.getName() + "</yellow>!</gray>";
            }
            final String finalMessage = victoryMessage;

            for (Player p : plugin.getConfigManager().getEnabledWorldPlayers()) {
                // The event-null check lets the message reach all enabled-world players when no
                // event is attached.
                if (claimedData.event != null && !claimedData.event.appliesToPlayer(p)) continue;
                p.sendMessage(MessageFormatter.formatComponent(finalMessage));
            }

            // Cleanup
            final TreasureData finalData = claimedData;

            com.pelsatia.utils.FoliaTaskScheduler.runTaskAtLocation(plugin, finalData.location, () -> {
                // The block's cleanup and restore run on the chest's region task. Rewards above
                // have already been paid, on the closing player's thread.
                cleanupTreasure(finalData);
            });
        }
    }

    /**
     * Each reward type is handled separately, and an exception inside one is swallowed and skips
     * only that type. Example: a money value of "100" given as text throws a ClassCastException,
     * so no money is paid while xp and commands still run. Money is paid only when a reward
     * manager exists and its economy is enabled.
     */
    private void giveRewards(Player player, Map<String, Object> rewards) {
        // Money
        if (rewards.containsKey("money") && rewardManager != null && rewardManager.isEconomyEnabled()) {
            try {
                // Non-positive amounts are skipped.
                double amount = ((Number) rewards.get("money")).doubleValue();
                if (amount > 0) {
                    rewardManager.getEconomy().depositPlayer(player, amount);
                }
            } catch (Exception ignored) {}
        }

        // XP
        if (rewards.containsKey("xp")) {
            try {
                // Fractional values are truncated, so 12.9 grants 12 experience points.
                int amount = ((Number) rewards.get("xp")).intValue();
                if (amount > 0) {
                    player.giveExp(amount);
                }
            } catch (Exception ignored) {}
        }

        // Commands
        if (rewards.containsKey("commands")) {
            try {
                // Commands run as the console with %player% and %uuid% substituted. A non-string
                // entry throws and stops the commands after it, but commands already dispatched
                // stay done.
                for (String command : (List<String>) rewards.get("commands")) {
                    String execution = command
                            .replace("%player%", player.getName())
                            .replace("%uuid%", player.getUniqueId().toString());
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), execution);
                }
            } catch (Exception ignored) {}
        }

    }

    /**
     * Callers must remove the entry from activeTreasures first or clear the map afterwards,
     * because this method does not touch the map itself.
     */
    private void cleanupTreasure(TreasureData data) {
        try {
            Block block = data.location.getBlock();
            if (block.getState() instanceof Container container) {
                // Any loot still in the container is cleared before the block is swapped back.
                container.getInventory().clear();
            }
            // The original material is restored without physics, mirroring the placement in
            // startEvent.
            block.setType(data.originalMaterial, false);
            // The copy saved under the event name is restored and dropped too, so no later restore re-applies it.
            if (plugin.getBlockRestoreManager() != null) plugin.getBlockRestoreManager().restoreAll(data.event.getName());
            plugin.getLogger().fine("TREASURE_HUNT: Cleaned up treasure at " + data.location);

            if (data.task != null) {
                // When cleanup is triggered by the periodic check itself, this call cancels that
                // same repeating task.
                com.pelsatia.utils.FoliaTaskScheduler.cancelTask(data.task);
            }
        } catch (Exception e) {
            // Once an exception is thrown, the remaining steps are skipped, and it is only logged.
            plugin.getLogger().log(java.util.logging.Level.WARNING, "TREASURE_HUNT: Error cleaning up treasure", e);
        }
    }

    /**
     * Returns the scheduler handle stored in TreasureData.task. The first run comes after 100
     * ticks, and it repeats every 100 ticks, which is 5 seconds at 20 ticks per second.
     */
    private Object scheduleCleanupCheck(String eventName, Location loc) {
        return com.pelsatia.utils.FoliaTaskScheduler.runTaskTimerAtLocation(plugin, loc, () -> {
            TreasureData data = activeTreasures.get(eventName);
            if (data == null) {
                // Already cleaned up by event stop or claim
                return;
            }
            
            // If the block is not a container anymore (e.g. broken), remove from tracking
            if (!(data.location.getBlock().getState() instanceof Container)) {
                // Removing the entry before cleanup makes a concurrent claim's remove(eventName,
                // data) fail, so a chest that has already been taken away is not paid out.
                activeTreasures.remove(eventName);
                cleanupTreasure(data);
            }
        }, 100L, 100L); // Check every 5 seconds
    }

    /**
     * Returns the number of occupied slots after filling. It returns 0 when no loot is given.
     */
    private int fillContainer(Container container, List<ItemStack> items) {
        if (items == null || items.isEmpty()) {
            plugin.getLogger().warning("TREASURE_HUNT: No loot configured (empty loot/loot-pool); leaving chest empty");
            return 0;
        }

        Inventory inventory;
        try {
            // The snapshot inventory is written back to the block by update() below. The live
            // inventory is used where the server has no snapshot.
            inventory = container.getSnapshotInventory();
        } catch (NoSuchMethodError | UnsupportedOperationException e) {
            inventory = container.getInventory();
        }

        int size = inventory.getSize();
        int placed = 0;

        for (ItemStack item : items) {
            try {
                if (item == null || item.getType() == Material.AIR) continue;
                ItemStack copy = item.clone();

                if (size > 0) {
                    // Each item first tries a random slot. If that slot is taken, addItem merges
                    // it into a matching stack or the first free slot. Example: in a 27-slot
                    // chest, two items that both roll slot 5 end up in slot 5 and a second slot,
                    // or in one merged stack.
                    int target = random.nextInt(size);
                    if (inventory.getItem(target) == null) {
                        inventory.setItem(target, copy);
                    } else {
                        inventory.addItem(copy); // Fallback to generic add if random slot taken
                    }
                    // placed counts items handed to the inventory, not slots filled, and any
                    // leftovers that addItem returns are not counted separately.
                    placed++;
                } else {
                    inventory.addItem(copy);
                    placed++;
                }
            } catch (Exception e) {
                plugin.getLogger().warning("TREASURE_HUNT: Failed to add a loot item to the container");
            }
        }

        try {
            // Forces the snapshot onto the block without physics updates.
            container.update(true, false);
        } catch (Exception e) {
            plugin.getLogger().log(java.util.logging.Level.WARNING, "TREASURE_HUNT: Failed to update container state", e);
        }

        // The live inventory is read here to check what actually reached the block.
        int filledStacks = countNonEmpty(container.getInventory());
        // If update() left the block empty, the loot is added again directly to the live inventory
        // in list order, without random slots, and placed is reset to the number of stacks that
        // stuck.
        if (placed > 0 && filledStacks == 0) {
            plugin.getLogger().severe("TREASURE_HUNT: Loot was wiped after update(); retrying without update()");
            Inventory inv = container.getInventory();
            inv.clear();
            for (ItemStack item : items) {
                if (item != null && item.getType() != Material.AIR) {
                    inv.addItem(item.clone());
                }
            }
            filledStacks = countNonEmpty(inv);
            placed = filledStacks;
        }

        if (placed > 0 && filledStacks == 0) {
            plugin.getLogger().severe("TREASURE_HUNT: Chest still empty after fill despite " + items.size() + " resolved loot item(s)");
            return 0;
        }

        plugin.getLogger().fine("TREASURE_HUNT: Filled container with " + filledStacks + " item stack(s)");
        // The count is of occupied slots, so two items that merged into one stack count once.
        return filledStacks > 0 ? filledStacks : placed;
    }

    private static int countNonEmpty(Inventory inventory) {
        int count = 0;
        for (ItemStack item : inventory.getContents()) {
            // Stacks with zero or negative amounts count as empty.
            if (item != null && item.getType() != Material.AIR && item.getAmount() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Collects loot in this order: the loot list, then loot-pool output, then rewards.items. All
     * of them are added together into one list.
     */
    private List<ItemStack> resolveLootItems(Map<String, Object> data, Map<String, Object> rewards) {
        List<ItemStack> resolved = new ArrayList<>();
        addConfiguredItems(resolved, data.get("loot"), "loot");
        addLootPoolItems(resolved, data.get("loot-pool"));
        if (rewards != null) {
            addConfiguredItems(resolved, rewards.get("items"), "rewards.items");
        }
        return resolved;
    }

    private Map<String, Object> sanitizeClaimRewards(Map<String, Object> rewards) {
        // Null or empty maps are returned as they are. Otherwise a copy without the items key is
        // returned, so the event's own effect data is left unchanged.
        if (rewards == null || rewards.isEmpty()) return rewards;
        Map<String, Object> copy = new java.util.HashMap<>(rewards);
        copy.remove("items");
        return copy;
    }

    private void addLootPoolItems(List<ItemStack> resolved, Object value) {
        // Accepts a single reference string or a list of them. Non-string list entries are
        // ignored, and nothing is added when no loot pool manager exists.
        if (value == null || plugin.getLootPoolManager() == null) return;
        if (value instanceof String reference) {
            addLootPoolReference(resolved, reference);
            return;
        }
        if (value instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof String reference) {
                    addLootPoolReference(resolved, reference);
                }
            }
        }
    }

    private void addLootPoolReference(List<ItemStack> resolved, String reference) {
        if (reference == null || reference.isBlank()) return;
        List<ItemStack> generated = Collections.emptyList();
        // Generation is retried up to 8 times, and the first non-empty result is used.
        for (int attempt = 0; attempt < 8; attempt++) {
            generated = plugin.getLootPoolManager().generateFromReference(reference);
            if (generated != null && !generated.isEmpty()) {
                resolved.addAll(generated);
                return;
            }
        }
        // A reference with no colon gets one last try with ":8:100" appended. Example: "gems" that
        // fails 8 times is tried once as "gems:8:100", while "gems:3" gets no extra try.
        String fallback = reference.contains(":") ? reference : reference + ":8:100";
        if (!fallback.equals(reference)) {
            generated = plugin.getLootPoolManager().generateFromReference(fallback);
            if (generated != null && !generated.isEmpty()) {
                resolved.addAll(generated);
                return;
            }
        }
        plugin.getLogger().warning("TREASURE_HUNT: Loot pool '" + reference + "' produced no items after retries");
    }

    private void addConfiguredItems(List<ItemStack> resolved, Object value, String label) {
        // A value that is not a list is ignored without a warning. Each entry that cannot be
        // parsed is logged with the label and skipped.
        if (!(value instanceof List<?> list)) return;
        for (Object entry : list) {
            ItemStack item = parseConfiguredItem(entry);
            if (item != null) {
                resolved.add(item);
                continue;
            }
            plugin.getLogger().warning("TREASURE_HUNT: Invalid " + label + " entry: " + entry);
        }
    }

    private ItemStack parseConfiguredItem(Object value) {
        if (value instanceof String string) {
            return parseItemString(string);
        }
        // Map entries name the item under "item", falling back to "material".
        if (!(value instanceof Map<?, ?> map)) return null;

        String itemId = mapString(map.get("item"));
        if (itemId == null || itemId.isEmpty()) {
            itemId = mapString(map.get("material"));
        }
        if (itemId == null || itemId.isEmpty()) return null;
        ItemStack item = itemManager.getItem(itemId);
        if (item == null) return null;

        // An explicit amount of 1 or more wins. Otherwise a random amount is drawn from min-amount
        // to max-amount inclusive. Example: min 2 and max 5 give nextInt(4)+2, so 2 to 5. A min
        // below 1 is raised to 1, and a max below min is raised to min.
        int amount = mapInt(map.get("amount"), -1);
        if (amount < 1) {
            int min = Math.max(1, mapInt(map.get("min-amount"), 1));
            int max = Math.max(min, mapInt(map.get("max-amount"), min));
            amount = min == max ? min : random.nextInt(max - min + 1) + min;
        }
        item.setAmount(amount);
        return item;
    }

    private ItemStack parseItemString(String raw) {
        if (raw == null || raw.isBlank()) return null;
        String trimmed = raw.trim();
        int amount = 1;
        // Only a number after the last colon is read as the amount. Example: "minecraft:diamond:3"
        // gives id "minecraft:diamond" and amount 3. "minecraft:diamond" keeps the whole text as
        // the id with amount 1, because "diamond" is not a number. A colon at index 0 is not
        // treated as a separator.
        int split = trimmed.lastIndexOf(':');
        if (split > 0) {
            String suffix = trimmed.substring(split + 1).trim();
            try {
                amount = Integer.parseInt(suffix);
                trimmed = trimmed.substring(0, split).trim();
            } catch (NumberFormatException ignored) {
                // Keep the full reference as an item/material name.
            }
        }
        ItemStack item = itemManager.getItem(trimmed);
        if (item == null) return null;
        // Amounts below 1, such as "diamond:0", become 1.
        item.setAmount(Math.max(1, amount));
        return item;
    }

    private String mapString(Object value) {
        return value instanceof String string ? string : null;
    }

    private int mapInt(Object value, int def) {
        return value instanceof Number number ? number.intValue() : def;
    }

    /**
     * Values that are not numbers fall back to the default, and fractional numbers are truncated.
     */
    private int getInt(Map<String, Object> data, String key, int def) {
        Object val = data.get(key);
        if (val instanceof Number) return ((Number) val).intValue();
        return def;
    }

    private String getString(Map<String, Object> data, String key, String def) {
        Object val = data.get(key);
        if (val instanceof String) return (String) val;
        return def;
    }

    /**
     * The name is upper-cased before the enum lookup, so "barrel" matches BARREL. Unknown names
     * fall back to the default.
     */
    private Material getMaterial(Map<String, Object> data, String key, Material def) {
        Object val = data.get(key);
        if (val instanceof String) {
            try {
                return Material.valueOf(((String) val).toUpperCase());
            } catch (IllegalArgumentException e) {
                return def;
            }
        }
        return def;
    }

    private List<String> getStringList(Map<String, Object> data, String key) {
        Object val = data.get(key);
        if (val instanceof List) return (List<String>) val;
        return null;
    }

    private Map<String, Object> getMap(Map<String, Object> data, String key) {
        Object val = data.get(key);
        if (val instanceof Map) return (Map<String, Object>) val;
        return null;
    }

    public void register() {
    }

    /**
     * Cleans up every tracked treasure on the calling thread, then empties the map.
     */
    public void unregister() {
        for (TreasureData data : activeTreasures.values()) {
            cleanupTreasure(data);
        }
        activeTreasures.clear();
    }

    /**
     * Holds what cleanup needs for one spawned treasure. task is the only mutable field and is set
     * after the periodic check is created, and rewards may be null.
     */
    private static class TreasureData {
        final Location location;
        final Material originalMaterial;
        Object task;
        final Map<String, Object> rewards;
        final WorldEvent event;

        TreasureData(Location location, Material originalMaterial, Object task, Map<String, Object> rewards, WorldEvent event) {
            this.location = location;
            this.originalMaterial = originalMaterial;
            this.task = task;
            this.rewards = rewards;
            this.event = event;
        }
    }
}
