package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.HookManager;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Breaking one log fells the logs of the same type connected to it, above or level with it.
 */
public class TreeFellerHandler implements EventEffectHandler, Listener {

    private static final int DEFAULT_MAX_BLOCKS = 64;

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    private int maxBlocks = DEFAULT_MAX_BLOCKS;

    public TreeFellerHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.TREE_FELLER;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        this.activeEvent = event;
        Object maxObj = event.getEffectData().get("max-blocks");
        // Clamped to at least 1, as StructureDropHandler does.
        this.maxBlocks = maxObj instanceof Number ? Math.max(1, ((Number) maxObj).intValue()) : DEFAULT_MAX_BLOCKS;
        plugin.getLogger().info("Tree Feller effect activated (max-blocks: " + maxBlocks + ")");
    }

    @Override
    public void deactivateEffect() {
        this.activeEvent = null;
    }

    /**
     * Shared with GravityTreesHandler. && binds tighter than ||, so this reads "_LOG, or _STEM but
     * not melon or pumpkin"; STRIPPED_OAK_LOG matches and ATTACHED_MELON_STEM does not.
     */
    static boolean isLog(Material material) {
        String name = material.name();
        // Crimson, warped and mushroom stems are trees; melon and pumpkin stems are crops.
        return name.endsWith("_LOG") || name.endsWith("_STEM") && !name.endsWith("MELON_STEM")
                && !name.endsWith("PUMPKIN_STEM");
    }

    /**
     * MONITOR with ignoreCancelled: only breaks that go ahead fell a tree.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (activeEvent == null) return;
        Block origin = event.getBlock();
        Material type = origin.getType();
        if (!isLog(type)) return;
        if (!plugin.getConfigManager().isLocationInEventAudience(origin.getLocation(), activeEvent)) return;

        // The broken log itself is left to the break; the search starts from it.
        List<Block> logs = new ArrayList<>();
        Set<Block> seen = new HashSet<>();
        Deque<Block> queue = new ArrayDeque<>();
        seen.add(origin);
        queue.add(origin);
        // The broken log is never added to logs, so up to maxBlocks further logs fall, 64 by
        // default.
        while (!queue.isEmpty() && logs.size() < maxBlocks) {
            Block current = queue.poll();
            // All 26 neighbours, so diagonal branches are included; nothing below the broken log.
            for (int dx = -1; dx <= 1; dx++) {
                // dy starts at 0, so the search spreads sideways and up only; the height check
                // also stops sideways steps from going below the broken log.
                for (int dy = 0; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        Block next = current.getRelative(dx, dy, dz);
                        // Only the broken log's material counts, so a touching tree of another
                        // wood stays; the origin is already in seen, so it is never added.
                        if (next.getY() < origin.getY() || next.getType() != type || !seen.add(next)) continue;
                        if (logs.size() < maxBlocks) {
                            logs.add(next);
                            queue.add(next);
                        }
                    }
                }
            }
        }
        if (logs.isEmpty()) return;

        // The main-hand item is read at the break and used for the drops of every felled log.
        ItemStack tool = event.getPlayer().getInventory().getItemInMainHand();
        FoliaTaskScheduler.runTaskAtLocation(plugin, origin.getLocation(), () -> fell(logs, type, tool));
    }

    private void fell(List<Block> logs, Material type, ItemStack tool) {
        HookManager hooks = plugin.getHookManager();
        for (Block log : logs) {
            // Re-checked a tick later, in case the log changed meanwhile.
            if (log.getType() != type) continue;
            // No hook means no protection check.
            if (hooks != null && !hooks.canBreakBlock(log.getLocation())) continue;
            // Dropped as breaking the log with the same tool would.
            for (ItemStack drop : log.getDrops(tool)) {
                log.getWorld().dropItemNaturally(log.getLocation(), drop);
            }
            // Setting the type fires no break event, so other break handlers, such as
            // AutoSmeltHandler, never see these logs.
            log.setType(Material.AIR);
        }
    }
}
