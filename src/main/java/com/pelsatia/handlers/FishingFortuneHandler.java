/*
 * Drops extra copies of a fished item beside it while a fishing-fortune event is active.
 * activateEffect parses and caches the multiplier once. onPlayerFish then only multiplies the
 * caught stack's amount and drops the surplus as a separate item, leaving the original catch as it
 * is.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles the FISHING_FORTUNE event type
 * Increases the quantity of items caught when fishing
 */
public class FishingFortuneHandler implements EventEffectHandler, Listener {

    /**
     * A multiplier is accepted only within [1.0, 10.0]. Outside that range, or when missing, 2.0
     * is used.
     */
    private static final double DEFAULT_MULTIPLIER = 2.0;
    private static final double MIN_MULTIPLIER = 1.0;
    private static final double MAX_MULTIPLIER = 10.0;

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    /**
     * Read only while activeEvent is set, and always written by activateEffect first.
     */
    private double cachedMultiplier;

    public FishingFortuneHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.FISHING_FORTUNE;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        this.activeEvent = event;
        this.cachedMultiplier = parseMultiplier(event);
    }

    @Override
    public void deactivateEffect() {
        activeEvent = null;
        cachedMultiplier = DEFAULT_MULTIPLIER;
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        activeEvent = null;
        cachedMultiplier = DEFAULT_MULTIPLIER;
    }

    /**
     * Parse multiplier from event data, with validation
     */
    private double parseMultiplier(WorldEvent event) {
        Object multiplierObj = event.getEffectData().get("multiplier");
        double mult = DEFAULT_MULTIPLIER;

        // A non-number value, such as the string "3", keeps the default without a warning.
        if (multiplierObj instanceof Number) {
            mult = ((Number) multiplierObj).doubleValue();
            // Validate range
            if (mult < MIN_MULTIPLIER || mult > MAX_MULTIPLIER) {
                plugin.getLogger().warning("Invalid multiplier " + mult + " in event '"
                    + event.getName() + "'. Using default: " + DEFAULT_MULTIPLIER);
                mult = DEFAULT_MULTIPLIER;
            }
        }

        return mult;
    }

    @EventHandler
    public void onPlayerFish(PlayerFishEvent event) {
        if (activeEvent == null) {
            return;
        }

        // Only process CAUGHT_FISH state
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) {
            return;
        }

        // The audience check runs against the one stored event, so a player outside it gets the
        // plain catch.
        if (!plugin.getConfigManager().isPlayerInEventAudience(event.getPlayer(), activeEvent)) {
            return;
        }

        // Get the caught item
        if (event.getCaught() instanceof Item) {
            Item caughtItem = (Item) event.getCaught();
            ItemStack itemStack = caughtItem.getItemStack();

            // Calculate new amount based on cached multiplier
            int originalAmount = itemStack.getAmount();
            // The product is truncated. One item at 1.5 gives 1, so extra is 0 and nothing drops.
            // One item at 2.0 gives 2, so one extra drops. Three items at 2.5 give 7, so four
            // extra drop.
            int newAmount = (int) (originalAmount * cachedMultiplier);
            int extra = newAmount - originalAmount;

            if (extra > 0) {
                // The clone keeps the caught stack's type and meta, and only the amount changes.
                // It drops at the hooked item's current location.
                ItemStack extraItem = itemStack.clone();
                extraItem.setAmount(extra);
                event.getPlayer().getWorld().dropItemNaturally(
                    caughtItem.getLocation(),
                    extraItem
                );
            }
        }
    }
}
