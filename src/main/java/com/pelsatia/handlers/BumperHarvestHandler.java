/*
 * Adds extra crop drops when a fully grown crop is broken during the active event, inside that
 * event's audience. activateEffect stores the event and caches its multiplier, and onBlockBreak
 * uses that value on every break. For each normal drop it works out how many more items the
 * multiplier implies and spawns only that surplus, leaving the vanilla drops in place. Tools whose
 * lore mentions telepathy or auto collect send the surplus to the player's inventory, and anything
 * that does not fit is dropped at the block.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class BumperHarvestHandler implements EventEffectHandler, Listener {
    
    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    /**
     * Cached so the effect data is not read again on every break. Both deactivate methods reset it
     * to the default.
     */
    private double cachedMultiplier;
    
    private static final double DEFAULT_MULTIPLIER = 2.0;
    private static final double MIN_MULTIPLIER = 1.0;
    /**
     * Configured multipliers must lie in [1.0, 10.0]; parseMultiplier replaces anything outside
     * that range with the default.
     */
    private static final double MAX_MULTIPLIER = 10.0;

    public BumperHarvestHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.BUMPER_HARVEST;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        // Nothing guards against an event that is already active, so a second activation replaces
        // the first event and its multiplier.
        this.activeEvent = event;
        this.cachedMultiplier = parseMultiplier(event);
    }

    @Override
    public void deactivateEffect() {
        this.activeEvent = null;
        this.cachedMultiplier = DEFAULT_MULTIPLIER;
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        this.activeEvent = null;
        this.cachedMultiplier = DEFAULT_MULTIPLIER;
    }

    private double parseMultiplier(WorldEvent event) {
        Object multiplierObj = event.getEffectData().get("multiplier");
        double multiplier = DEFAULT_MULTIPLIER;
        // A missing or non-numeric value keeps 2.0. An out-of-range value such as 12 also falls
        // back to 2.0; it is not clamped to 10.
        if (multiplierObj instanceof Number) {
            multiplier = ((Number) multiplierObj).doubleValue();
            if (multiplier < MIN_MULTIPLIER || multiplier > MAX_MULTIPLIER) {
                plugin.getLogger().warning("Invalid multiplier " + multiplier + " in event '" + event.getName() + "'. Using default: " + DEFAULT_MULTIPLIER);
                multiplier = DEFAULT_MULTIPLIER;
            }
        }
        return multiplier;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (activeEvent == null) return;
        if (event.isCancelled()) return;
        if (!plugin.getConfigManager().isLocationInEventAudience(event.getBlock().getLocation(), activeEvent)) return;

        Block block = event.getBlock();
        
        // Only blocks with growth stages qualify. Any other block breaks normally with no extra
        // drops.
        if (!(block.getBlockData() instanceof Ageable)) {
            return;
        }
        
        Ageable ageable = (Ageable) block.getBlockData();
        if (ageable.getAge() != ageable.getMaximumAge()) {
            return; // Not fully grown
        }

        ItemStack tool = event.getPlayer().getInventory().getItemInMainHand();
        boolean hasTelepathy = isAutoCollect(tool);
        
        // Computes what the block would drop with this tool. It serves only as the base for the
        // extra drops; the event's own drops are not changed.
        Collection<ItemStack> originalDrops = block.getDrops(tool);
        
        for (ItemStack drop : originalDrops) {
            int originalAmount = drop.getAmount();
            // The product is truncated: 3 items at 1.5 give 4, so 1 extra item. A single item at
            // 1.5 gives 1, so no extra item at all.
            int newAmount = (int) (originalAmount * cachedMultiplier);
            int extraAmount = newAmount - originalAmount;
            
            if (extraAmount > 0) {
                ItemStack extraDrop = drop.clone();
                extraDrop.setAmount(extraAmount);
                
                if (hasTelepathy) {
                    // addItem returns the stacks that did not fit, and these are dropped at the
                    // block so nothing is lost when the inventory is full.
                    Collection<ItemStack> remaining = event.getPlayer().getInventory().addItem(extraDrop).values();
                    for (ItemStack rem : remaining) {
                        block.getWorld().dropItemNaturally(block.getLocation(), rem);
                    }
                } else {
                    block.getWorld().dropItemNaturally(block.getLocation(), extraDrop);
                }
            }
        }
    }

    private boolean isAutoCollect(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        if (item.getItemMeta().hasLore()) {
            List<String> lore = item.getItemMeta().getLore();
            if (lore == null) return false;
            
            for (String line : lore) {
                // The match ignores case and looks for the text anywhere in a lore line, so a line
                // such as "Telepathy I" counts.
                String lower = line.toLowerCase();
                if (lower.contains("telepathy") || lower.contains("auto collect")) {
                    return true;
                }
            }
        }
        return false;
    }
}
