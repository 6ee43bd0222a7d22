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
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.FallingBlock;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.inventory.ItemStack;

/**
 * When a log is broken, the logs above it that are left without support fall as falling blocks.
 */
public class GravityTreesHandler implements EventEffectHandler, Listener {

    private static final int DEFAULT_MAX_BLOCKS = 64;
    /**
     * The six face neighbours only; diagonal logs are not joined, unlike TreeFellerHandler's
     * search.
     */
    private static final int[][] FACES = {{0, 1, 0}, {0, -1, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    private int maxBlocks = DEFAULT_MAX_BLOCKS;

    // Our falling logs and their material, so a landing in a protected place drops the log instead.
    private final Map<UUID, Material> fallingLogs = new ConcurrentHashMap<>();

    public GravityTreesHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.GRAVITY_TREES;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        this.activeEvent = event;
        Object maxObj = event.getEffectData().get("max-blocks");
        // A non-number keeps 64; zero or negative values become 1.
        this.maxBlocks = maxObj instanceof Number ? Math.max(1, ((Number) maxObj).intValue()) : DEFAULT_MAX_BLOCKS;
        plugin.getLogger().info("Gravity Trees effect activated (max-blocks: " + maxBlocks + ")");
    }

    @Override
    public void deactivateEffect() {
        // Logs still falling land normally; only the tracking ends.
        this.activeEvent = null;
        // A log landing after this no longer gets the protection check on landing.
        fallingLogs.clear();
    }

    /**
     * MONITOR with ignoreCancelled: only breaks that go ahead count, after every other listener
     * has decided.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (activeEvent == null) return;
        Block broken = event.getBlock();
        if (!TreeFellerHandler.isLog(broken.getType())) return;
        if (!plugin.getConfigManager().isLocationInEventAudience(broken.getLocation(), activeEvent)) return;

        // Runs a tick later, once the broken log is gone (and after a tree feller has run).
        FoliaTaskScheduler.runTaskAtLocation(plugin, broken.getLocation(), () -> dropUnsupported(broken));
    }

    private void dropUnsupported(Block broken) {
        // The event may have ended before this task ran.
        if (!isActive()) return;
        // Logs connected to the one above the broken log, face to face, bounded by max-blocks.
        List<Block> cluster = new ArrayList<>();
        Set<Block> seen = new HashSet<>();
        Deque<Block> queue = new ArrayDeque<>();
        Block start = broken.getRelative(0, 1, 0);
        // Only the log directly above the broken one starts the search; logs beside it never fall.
        if (!TreeFellerHandler.isLog(start.getType())) return;
        seen.add(start);
        queue.add(start);
        while (!queue.isEmpty()) {
            Block current = queue.poll();
            cluster.add(current);
            // With the default of 64, finding a 65th log stops the search, and nothing has been
            // moved yet.
            if (cluster.size() > maxBlocks) return; // Too big to be one tree: nothing falls.
            // Still resting on something solid other than its own tree (logs and leaves): supported.
            Block below = current.getRelative(0, -1, 0);
            // One supported log keeps the whole cluster up; leaves and logs below do not count as
            // support.
            if (below.getType().isSolid() && !TreeFellerHandler.isLog(below.getType())
                    && !below.getType().name().endsWith("_LEAVES")) return;
            for (int[] f : FACES) {
                Block next = current.getRelative(f[0], f[1], f[2]);
                // Only logs above the broken one's height are searched; seen.add both tests and
                // marks the block.
                if (next.getY() > broken.getY() && TreeFellerHandler.isLog(next.getType()) && seen.add(next)) {
                    queue.add(next);
                }
            }
        }

        HookManager hooks = plugin.getHookManager();
        for (Block log : cluster) {
            // A log a hook protects stays in place while the rest of the cluster still falls.
            if (hooks != null && !hooks.canBreakBlock(log.getLocation())) continue;
            // Read before the block is set to air, after which it reads as air.
            BlockData data = log.getBlockData();
            Material type = log.getType();
            log.setType(Material.AIR);
            // The 0.5 offset centres the falling block in its column.
            FallingBlock falling = log.getWorld().spawnFallingBlock(log.getLocation().add(0.5, 0, 0.5), data);
            // Drops as an item if it cannot land, so no log is lost.
            falling.setDropItem(true);
            falling.setHurtEntities(false);
            // Keyed by entity id, so only our falling logs get the landing check.
            fallingLogs.put(falling.getUniqueId(), type);
        }
    }

    /**
     * HIGH, so the cancel happens before MONITOR listeners see the landing.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        // remove() both checks that the block is ours and untracks it, as MeteorShowerHandler does.
        Material type = fallingLogs.remove(event.getEntity().getUniqueId());
        if (type == null) return;

        HookManager hooks = plugin.getHookManager();
        Block block = event.getBlock();
        // No hook means no protection check; the log lands as usual.
        if (hooks != null && !hooks.canBreakBlock(block.getLocation())) {
            event.setCancelled(true);
            event.getEntity().remove();
            block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(type));
        }
    }
}
