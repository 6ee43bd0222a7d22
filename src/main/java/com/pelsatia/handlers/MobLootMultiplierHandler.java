package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Multiplies non-player death drops within the event's audience area by a multiplier taken from
 * config.
 */
public class MobLootMultiplierHandler implements EventEffectHandler, Listener {

    private static final double DEFAULT_MULTIPLIER = 2.0; // Default multiplier if not specified
    private static final double MIN_MULTIPLIER = 0.1; // Minimum allowed multiplier
    private static final double MAX_MULTIPLIER = 10.0; // Maximum allowed multiplier
    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    private double cachedMultiplier; // Cache multiplier for performance

    public MobLootMultiplierHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.MOB_LOOT_MULTIPLIER;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public void activateEffect(WorldEvent worldEvent) {
        this.activeEvent = worldEvent;
        // Cache and validate multiplier from effect data
        this.cachedMultiplier = parseMultiplier(worldEvent);
    }

    @Override
    public void deactivateEffect() {
        this.activeEvent = null;
        // Deactivation resets the cached value, but drops are not changed while activeEvent is
        // null.
        this.cachedMultiplier = DEFAULT_MULTIPLIER; // Reset to default
    }

    @Override
    public void deactivateEffect(WorldEvent expiredEvent) {
        // Clean up internal state
        this.activeEvent = null;
        this.cachedMultiplier = DEFAULT_MULTIPLIER; // Reset to default
    }

    /**
     * Parse and validate multiplier from effect data.
     * Returns a valid multiplier within allowed range, otherwise default.
     */
    private double parseMultiplier(WorldEvent worldEvent) {
        Object multiplierObj = worldEvent.getEffectData().get("multiplier");
        double multiplier = DEFAULT_MULTIPLIER; // Default multiplier

        // Non-numeric or missing values fall back to 2.0; numbers outside 0.1..10.0 are logged and
        // also replaced by 2.0.
        if (multiplierObj instanceof Number) {
            multiplier = ((Number) multiplierObj).doubleValue();
            // Validate multiplier range
            if (multiplier < MIN_MULTIPLIER || multiplier > MAX_MULTIPLIER) {
                plugin.getLogger().warning("Invalid multiplier " + multiplier +
                        " in event '" + worldEvent.getName() + "'. Using default: " + DEFAULT_MULTIPLIER);
                multiplier = DEFAULT_MULTIPLIER;
            }
        }

        return multiplier;
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (activeEvent == null) {
            return;
        }

        if (event.getEntity() instanceof Player) { // Only check the entity (mob) from the event
            return;
        }

        // Zone scoping: only increase drops when the dying entity is in the event's
        // audience area.
        if (!plugin.getConfigManager().isLocationInEventAudience(event.getEntity().getLocation(), activeEvent)) {
            return;
        }

        List<ItemStack> drops = event.getDrops();
        List<ItemStack> newDrops = new ArrayList<>();

        for (ItemStack drop : drops) {
            // Use cached multiplier
            int newAmount = (int) (drop.getAmount() * cachedMultiplier);

            if (newAmount > 0) {
                // If new amount exceeds max stack size, create multiple stacks
                int maxStackSize = drop.getMaxStackSize();
                // Splits the result into full stacks; for example, 40 items at 3x with a max stack
                // of 64 gives 64 and 56.
                while (newAmount > 0) {
                    ItemStack newStack = drop.clone();
                    int currentStackSize = Math.min(newAmount, maxStackSize);
                    newStack.setAmount(currentStackSize);
                    newDrops.add(newStack);
                    newAmount -= currentStackSize;
                }
            }
        }

        // The list is changed in place, because the event's own drop list is what the server uses.
        drops.clear();
        drops.addAll(newDrops);
    }
}
