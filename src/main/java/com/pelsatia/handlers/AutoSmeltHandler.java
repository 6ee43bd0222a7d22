/*
 * Swaps the drops of blocks broken by players in the AUTO_SMELT event's audience for their furnace
 * results. A lookup table built once at class load maps each drop material to its result.
 * activateEffect stores the event and fills the optional block filter. While an event is stored,
 * onBlockBreak works out the drops for the tool in hand and maps each one through the table; when
 * any changed, it turns off the vanilla drops and spawns the mapped list itself. deactivateEffect
 * empties both.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks broken during the event drop their furnace result instead of their normal drop.
 */
public class AutoSmeltHandler implements EventEffectHandler, Listener {

    /**
     * Drop -> furnace result, by name so a material missing from the server version is skipped.
     */
    private static final String[][] SMELTS = {
            {"RAW_IRON", "IRON_INGOT"}, {"IRON_ORE", "IRON_INGOT"}, {"DEEPSLATE_IRON_ORE", "IRON_INGOT"},
            {"RAW_GOLD", "GOLD_INGOT"}, {"GOLD_ORE", "GOLD_INGOT"}, {"DEEPSLATE_GOLD_ORE", "GOLD_INGOT"},
            {"RAW_COPPER", "COPPER_INGOT"}, {"COPPER_ORE", "COPPER_INGOT"}, {"DEEPSLATE_COPPER_ORE", "COPPER_INGOT"},
            {"ANCIENT_DEBRIS", "NETHERITE_SCRAP"}, {"SAND", "GLASS"}, {"RED_SAND", "GLASS"},
            {"COBBLESTONE", "STONE"}, {"STONE", "SMOOTH_STONE"}, {"COBBLED_DEEPSLATE", "DEEPSLATE"},
            {"CLAY_BALL", "BRICK"}, {"CLAY", "TERRACOTTA"}, {"NETHERRACK", "NETHER_BRICK"},
            {"WET_SPONGE", "SPONGE"}, {"CACTUS", "GREEN_DYE"}, {"KELP", "DRIED_KELP"}
    };
    /**
     * Each drop is looked up once, not repeatedly: a COBBLESTONE drop becomes STONE, not
     * SMOOTH_STONE, even though STONE has its own entry.
     */
    private static final Map<Material, Material> SMELT_RESULTS = new EnumMap<>(Material.class);

    static {
        for (String[] pair : SMELTS) {
            Material from = Material.matchMaterial(pair[0]);
            Material to = Material.matchMaterial(pair[1]);
            // matchMaterial gives null for a name the server does not know, so a pair with either
            // side unknown is left out instead of failing class loading.
            if (from != null && to != null) {
                SMELT_RESULTS.put(from, to);
            }
        }
    }

    private final WorldEventsPlugin plugin;
    /**
     * Null when no event runs; the break listener returns at once in that case.
     */
    private WorldEvent activeEvent;
    /**
     * Blocks named in "target-blocks"; empty means every block is smelted.
     */
    private final Set<Material> targetBlocks = new HashSet<>();

    public AutoSmeltHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.AUTO_SMELT;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        // As in BumperHarvestHandler, a new activation replaces the active event.
        this.activeEvent = event;
        targetBlocks.clear();
        Object targetBlocksObj = event.getEffectData().get("target-blocks");
        // A missing key, or any value that is not a list, leaves the set empty, so every block
        // qualifies.
        if (targetBlocksObj instanceof List<?> list) {
            for (Object name : list) {
                try {
                    // Names are upper-cased, so iron_ore matches IRON_ORE; an unknown name is
                    // logged and skipped, and the other entries still count.
                    targetBlocks.add(Material.valueOf(name.toString().toUpperCase()));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid block material '" + name + "' in event: " + event.getName());
                }
            }
        }
        plugin.getLogger().info("Auto Smelt effect activated");
    }

    @Override
    public void deactivateEffect() {
        this.activeEvent = null;
        targetBlocks.clear();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Drops another handler already replaced (BlockDropsHandler, also at HIGH) are left alone.
        if (activeEvent == null || !event.isDropItems()) return;
        Block block = event.getBlock();
        if (!targetBlocks.isEmpty() && !targetBlocks.contains(block.getType())) return;
        if (!plugin.getConfigManager().isLocationInEventAudience(block.getLocation(), activeEvent)) return;

        // Drops are those of the main-hand tool: an iron pickaxe on iron ore gives RAW_IRON,
        // mapped to IRON_INGOT; with silk touch the drop is IRON_ORE, which also maps to
        // IRON_INGOT.
        Collection<ItemStack> drops = block.getDrops(event.getPlayer().getInventory().getItemInMainHand());
        List<ItemStack> smelted = new ArrayList<>();
        boolean changed = false;
        for (ItemStack drop : drops) {
            Material result = SMELT_RESULTS.get(drop.getType());
            if (result != null) {
                // The stack size carries over, so 3 RAW_COPPER become 3 COPPER_INGOT.
                smelted.add(new ItemStack(result, drop.getAmount()));
                changed = true;
            } else {
                // Drops with no entry pass through as they are, so a block with mixed drops keeps
                // all of them.
                smelted.add(drop);
            }
        }
        // Vanilla drops are only replaced when something smelts, so other blocks break normally.
        if (!changed) return;

        // Replaces the drops the way BlockDropsHandler does.
        event.setDropItems(false);
        for (ItemStack item : smelted) {
            block.getWorld().dropItemNaturally(block.getLocation(), item);
        }
    }
}
