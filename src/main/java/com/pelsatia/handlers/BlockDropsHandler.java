/*
 * Replaces what configured blocks drop, and runs console commands when they are broken, for any
 * number of events at once, keyed by event name. activateEffect parses an event's effect data into
 * a set of target blocks, a list of custom drops and a list of command triggers. It stores them as
 * an EventConfig only when at least one target block and at least one drop or trigger survive
 * parsing. onBlockBreak checks every stored config; each one whose target set holds the broken
 * block's material and whose audience covers the block rolls its drops and triggers against their
 * chances, and if any config matched, vanilla item drops are switched off. deactivateEffect(event)
 * removes one config by name, while the no-argument form clears them all.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Handler for the MODIFY_BLOCK_DROPS event effect.
 * Replaces the drops of configured blocks with custom drops and runs command triggers
 * while block drop events are active.
 */
@SuppressWarnings({"deprecation", "unused"})
public class BlockDropsHandler implements EventEffectHandler, Listener {

    // Logs through java.util.logging under this class's name, not through the plugin's own logger.
    private static final Logger LOGGER = Logger.getLogger(BlockDropsHandler.class.getName());
    // Typed as the general Plugin; onBlockBreak applies configs only when this is a
    // WorldEventsPlugin, because the audience check needs its config manager.
    private final Plugin plugin;

    // Track active events and their custom drop configurations
    private final Map<String, EventConfig> activeEvents = new HashMap<>();

    public BlockDropsHandler(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        if (event == null) {
            LOGGER.warning("Cannot activate BlockDropsHandler with null event");
            return;
        }
        // Only MODIFY_BLOCK_DROPS events are accepted; any other type is logged and nothing is
        // stored.
        if (event.getType() != EventType.MODIFY_BLOCK_DROPS) {
            LOGGER.warning("Cannot activate BlockDropsHandler with wrong event type: " + 
                event.getType() + " (expected MODIFY_BLOCK_DROPS)");
            return;
        }

        try {
            LOGGER.info("Activating block drops handler for event: " + event.getName());

            // Parse configuration
            Set<Material> targetBlocks = new HashSet<>();
            List<CustomDrop> customDrops = new ArrayList<>();
            List<CommandTrigger> commandTriggers = new ArrayList<>();

            // Fills the three collections in place. Invalid entries are logged and skipped, so the
            // collections can come back partly filled or empty.
            parseConfiguration(event, targetBlocks, customDrops, commandTriggers);

            // A config with no target blocks could never match a break, so the event is left
            // inactive.
            if (targetBlocks.isEmpty()) {
                LOGGER.warning("No valid target blocks found in event: " + event.getName() + 
                    ". Check your configuration.");
                return;
            }

            // Without this check, a config with targets but nothing to do would still mark matches
            // in onBlockBreak and wipe the vanilla drops of its blocks.
            if (customDrops.isEmpty() && commandTriggers.isEmpty()) {
                LOGGER.warning("No valid custom drops or command triggers found in event: " + 
                    event.getName() + ". Check your configuration.");
                return;
            }

            // Store active event configuration
            EventConfig config = new EventConfig(event, targetBlocks, customDrops, commandTriggers);
            // Keyed by event name, so activating another event with the same name replaces the
            // earlier config instead of adding a second one.
            activeEvents.put(event.getName(), config);

            LOGGER.info("Activated BlockDropsHandler for event: " + event.getName() +
                " with " + targetBlocks.size() + " target block(s), " +
                customDrops.size() + " custom drop(s), and " +
                commandTriggers.size() + " command trigger(s)" +
                " (active block drop events: " + activeEvents.size() + ")");

        } catch (ClassCastException e) {
            // Reached when the configuration holds a non-string entry in target-blocks, or a
            // non-map entry in custom-drops or commands. These casts happen outside the per-entry
            // try blocks, so the whole event stays inactive.
            LOGGER.log(Level.SEVERE, "Invalid configuration format for block drops in event: " + 
                event.getName(), e);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected error activating block drops for event: " + 
                event.getName(), e);
        }
    }

    /**
     * Deactivates the block drops effect for a specific event.
     *
     * @param event the WorldEvent to deactivate (may be null)
     */
    @Override
    public void deactivateEffect(WorldEvent event) {
        try {
            if (event == null) {
                LOGGER.warning("Cannot deactivate BlockDropsHandler with null event");
                return;
            }

            // Matching is by name only, so any WorldEvent whose name equals a stored one removes
            // that config.
            if (activeEvents.containsKey(event.getName())) {
                LOGGER.info("Deactivating BlockDropsHandler for event: " + event.getName());
                activeEvents.remove(event.getName());
                LOGGER.fine("Remaining active block drop events: " + activeEvents.size());
            } else {
                LOGGER.fine("Event not found in active events: " + event.getName());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error during block drops handler deactivation for event: " + 
                (event != null ? event.getName() : "null"), e);
        }
    }

    /**
     * Deactivates all block drop event effects.
     * Clears all active event configurations.
     */
    @Override
    @Deprecated
    public void deactivateEffect() {
        // Drops every stored config at once, so isActive becomes false and onBlockBreak returns at
        // its first check.
        try {
            if (!activeEvents.isEmpty()) {
                LOGGER.info("Deactivating all block drop events (" + activeEvents.size() + ")");

                // Clear all data structures
                activeEvents.clear();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error during block drops handler deactivation", e);
        }
    }

    @Override
    public EventType getHandledType() {
        return EventType.MODIFY_BLOCK_DROPS;
    }

    @Override
    public boolean isActive() {
        // Active while at least one event config is stored.
        return !activeEvents.isEmpty();
    }

    /**
     * Event handler for block break events.
     * Applies the custom drops and command triggers of every active event targeting the broken block.
     *
     * @param event the BlockBreakEvent
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockBreak(BlockBreakEvent event) {
        // Early exit if no active events
        if (activeEvents.isEmpty()) {
            // Cheap exit for the common case where no block drop event is running.
            return;
        }

        // Skip if the event was already cancelled
        if (event.isCancelled()) {
            // The listener runs at HIGH priority, so it sees cancellations made by listeners at
            // lower priorities; a cancelled break spawns no drops and runs no commands.
            return;
        }

        try {
            org.bukkit.block.Block block = event.getBlock();
            Material blockType = block.getType();

            boolean anyEventApplied = false;
            
            // Every matching config acts on its own. If two active events both target the same
            // material, both sets of drops spawn and both sets of commands run.
            for (EventConfig config : activeEvents.values()) {
                if (config.targetBlocks.contains(blockType)) {
                    // If the plugin is not a WorldEventsPlugin, no config applies and the vanilla
                    // drops stay.
                    if (!(this.plugin instanceof WorldEventsPlugin)) {
                        continue;
                    }
                    WorldEventsPlugin worldPlugin = (WorldEventsPlugin) this.plugin;
                    // Each config is checked against its own event's audience, so one event can
                    // apply at a location where another does not.
                    if (!worldPlugin.getConfigManager().isLocationInEventAudience(event.getBlock().getLocation(), config.event)) {
                        continue; // Outside audience world/radius, skip to next active event
                    }

                    // Set before any chance is rolled. The vanilla drops are therefore removed
                    // even when every roll misses: a lone drop with chance 0.3 that misses leaves
                    // the block dropping nothing.
                    anyEventApplied = true;
                    
                    LOGGER.fine("Processing actions for block: " + blockType + " from event: " + 
                            config.event.getName() + " at " + event.getBlock().getLocation());

                    // Spawn custom drops
                    int dropsSpawned = 0;
                    for (CustomDrop drop : config.customDrops) {
                        // Math.random() returns a value in [0, 1), so a chance of 1.0 always
                        // passes, 0.25 passes about one break in four, and 0.0 passes only on an
                        // exact zero draw.
                        try {
                            // Check chance for this drop
                            if (Math.random() <= drop.chance) {
                                // The amount comes from parseCustomDrop, which keeps it at 1 or
                                // more.
                                ItemStack customItem = new ItemStack(drop.material, drop.amount);
                                block.getWorld().dropItemNaturally(block.getLocation(), customItem);
                                dropsSpawned++;
                            }
                        } catch (Exception e) {
                            // A failed drop is logged and the loop moves on to the remaining
                            // drops.
                            LOGGER.log(Level.WARNING, "Failed to spawn custom drop: " + drop.material, e);
                        }
                    }

                    // Execute command triggers
                    for (CommandTrigger trigger : config.commandTriggers) {
                        try {
                            // Check chance for this command
                            if (Math.random() <= trigger.chance) {
                                // Only the literal %player_name% token is replaced, with the
                                // breaking player's name. The command then runs as the console
                                // sender.
                                String parsedCommand = trigger.command.replace("%player_name%", event.getPlayer().getName());
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsedCommand);
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING, "Failed to execute command trigger", e);
                        }
                    }

                    // Counts only the drops whose chance roll passed, not all configured drops.
                    LOGGER.fine("Spawned " + dropsSpawned + " custom drop(s) for block: " +
                            blockType + " from event: " + config.event.getName());
                }
            }
            
            // Cancel normal/vanilla drops from breaking the block since we handled the drop
            if (anyEventApplied) {
                // Done once, after all configs are processed, so the vanilla item drops go away if
                // at least one config matched this block.
                event.setDropItems(false);
            }

        } catch (Exception e) {
            // Catch any exceptions in the event handler to prevent plugin crashes
            LOGGER.log(Level.WARNING, "Error processing block break event for custom drops", e);
        }
    }

    /**
     * Parses the event configuration and builds the lookup structures.
     *
     * @param event the WorldEvent
     * @param targetBlocks output set of target materials
     * @param customDrops output list of custom drops
     * @param commandTriggers output list of command triggers
     */
    private void parseConfiguration(WorldEvent event, Set<Material> targetBlocks, 
                                    List<CustomDrop> customDrops, List<CommandTrigger> commandTriggers) {
        // All three sections below are read from this one effect data map.
        Map<String, Object> data = event.getEffectData();

        // Parse target-blocks
        Object targetBlocksObj = data.get("target-blocks");
        // A missing or non-list target-blocks value only logs a warning here. activateEffect then
        // rejects the event because the set stays empty.
        if (targetBlocksObj instanceof List) {
            @SuppressWarnings("unchecked")
            List<String> targetBlocksList = (List<String>) targetBlocksObj;
            for (String blockName : targetBlocksList) {
                try {
                    // Names are upper-cased before the enum lookup, so "stone" and "STONE" both
                    // give Material.STONE. Unknown names are logged and skipped.
                    Material material = Material.valueOf(blockName.toUpperCase());
                    targetBlocks.add(material);
                } catch (IllegalArgumentException e) {
                    LOGGER.warning("Invalid block material '" + blockName + "' in event: " + event.getName());
                }
            }
        } else {
            LOGGER.warning("Invalid target-blocks configuration for event: " + event.getName() + 
                " - 'target-blocks' must be a list");
        }

        // Parse custom-drops
        Object customDropsObj = data.get("custom-drops");
        // custom-drops is optional: if it is absent there are no drops and no warning, and if it
        // is present but not a list, a warning is logged.
        if (customDropsObj instanceof List) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> customDropsList = (List<Map<String, Object>>) customDropsObj;
            for (Map<String, Object> dropMap : customDropsList) {
                try {
                    CustomDrop drop = parseCustomDrop(dropMap, event.getName());
                    if (drop != null) {
                        customDrops.add(drop);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Failed to parse custom drop in event: " + event.getName(), e);
                }
            }
        } else if (customDropsObj != null) {
            LOGGER.warning("Invalid custom-drops configuration for event: " + event.getName() + 
                " - 'custom-drops' must be a list");
        }

        // Parse commands
        Object commandsObj = data.get("commands");
        // commands is optional: a missing or non-list value is ignored without any warning.
        if (commandsObj instanceof List) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> commandsList = (List<Map<String, Object>>) commandsObj;
            for (Map<String, Object> cmdMap : commandsList) {
                try {
                    // An entry without a command is skipped silently. A non-string command, or a
                    // non-numeric chance, throws and is logged by the catch below.
                    String command = (String) cmdMap.get("command");
                    double chance = 1.0;
                    // Command chances are not clamped: any value of 1.0 or more always fires, and
                    // any negative value never does.
                    if (cmdMap.containsKey("chance")) {
                        chance = ((Number) cmdMap.get("chance")).doubleValue();
                    }
                    if (command != null) {
                        commandTriggers.add(new CommandTrigger(command, chance));
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Failed to parse command trigger in event: " + event.getName(), e);
                }
            }
        }
    }

    /**
     * Parses a custom drop configuration map.
     *
     * @param dropMap the configuration map
     * @param eventName the event name (for logging)
     * @return the CustomDrop, or null if invalid
     */
    @SuppressWarnings("deprecation")
    private CustomDrop parseCustomDrop(Map<String, Object> dropMap, String eventName) {
        // Parse material
        Object materialObj = dropMap.get("material");
        // Returning null makes parseConfiguration skip this entry without adding it.
        if (materialObj == null) {
            LOGGER.warning("Missing 'material' in custom drop configuration for event: " + eventName);
            return null;
        }

        Material material;
        try {
            // toString lets non-string YAML values through to the enum lookup after upper-casing.
            material = Material.valueOf(materialObj.toString().toUpperCase());
        } catch (IllegalArgumentException e) {
            LOGGER.warning("Invalid material '" + materialObj + "' in event: " + eventName);
            return null;
        }

        // Parse amount (optional, defaults to 1)
        int amount = 1;
        Object amountObj = dropMap.get("amount");
        if (amountObj != null) {
            try {
                // intValue truncates, so 2.7 becomes 2. Zero or negative results fall back to 1,
                // and a non-numeric value throws and leaves the default 1 in place.
                amount = ((Number) amountObj).intValue();
                if (amount <= 0) {
                    LOGGER.warning("Invalid amount value in event: " + eventName + " - using default 1");
                    amount = 1;
                }
            } catch (Exception e) {
                LOGGER.warning("Invalid amount value in event: " + eventName + " - using default 1");
            }
        }

        // Parse chance (optional, defaults to 1.0)
        double chance = 1.0;
        Object chanceObj = dropMap.get("chance");
        if (chanceObj != null) {
            try {
                // Out-of-range values are clamped rather than rejected, so 1.5 becomes 1.0 and
                // -0.2 becomes 0.0. A non-numeric value keeps the default 1.0.
                chance = ((Number) chanceObj).doubleValue();
                if (chance < 0.0 || chance > 1.0) {
                    LOGGER.warning("Chance value out of range [0.0, 1.0] in event: " + eventName + " - clamping to valid range");
                    chance = Math.max(0.0, Math.min(1.0, chance));
                }
            } catch (Exception e) {
                LOGGER.warning("Invalid chance value in event: " + eventName + " - using default 1.0");
            }
        }

        return new CustomDrop(material, amount, chance);
    }

    /**
     * Internal class to store event configuration.
     */
    private static class EventConfig {
        /**
         * Holds the collections built in activateEffect, which are stored directly; onBlockBreak
         * reads them on every break.
         */
        final WorldEvent event;
        final Set<Material> targetBlocks;
        final List<CustomDrop> customDrops;
        final List<CommandTrigger> commandTriggers;

        EventConfig(WorldEvent event, Set<Material> targetBlocks, List<CustomDrop> customDrops, List<CommandTrigger> commandTriggers) {
            this.event = event;
            this.targetBlocks = targetBlocks;
            this.customDrops = customDrops;
            this.commandTriggers = commandTriggers;
        }
    }

    /**
     * Internal class to store custom drop configuration.
     */
    private static class CustomDrop {
        /**
         * After parseCustomDrop, amount is at least 1 and chance lies within [0.0, 1.0].
         */
        final Material material;
        final int amount;
        final double chance;

        CustomDrop(Material material, int amount, double chance) {
            this.material = material;
            this.amount = amount;
            this.chance = chance;
        }
    }

    /**
     * Internal class to store command trigger configuration.
     */
    private static class CommandTrigger {
        /**
         * The command may contain %player_name%, which is filled in at break time. The chance is
         * used unclamped.
         */
        final String command;
        final double chance;

        CommandTrigger(String command, double chance) {
            this.command = command;
            this.chance = chance;
        }
    }
}
