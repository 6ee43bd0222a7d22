/*
 * Speeds plant growth near players while the event runs, using two repeating timers that share one
 * queue of blocks. Every 40 ticks a scan samples a few blocks around each player the event applies
 * to and appends the growable ones to the queue. Every tick a second timer takes up to 15 queued
 * blocks and schedules one growth step for each on the thread that owns its location. Activation
 * starts both timers with an empty queue, and deactivation cancels them and empties the queue
 * again.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Player;

/**
 * Rampant growth effect handler with performance optimizations.
 * Features tick limiting and a capped block queue.
 */
public class RampantGrowthHandler implements EventEffectHandler {

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    private Object growthTask;
    private Object processingTask;
    private final Random random = new Random();

    // Performance optimization
    private static final int MAX_BLOCKS_PER_TICK = 15;  // Max blocks to process per tick
    private static final int SCAN_INTERVAL_TICKS = 40;  // How often to scan for growable blocks (2 seconds)

    /**
     * Shared by the scan timer, which appends to the back and trims the queue to 500 entries, and
     * the per-tick timer, which takes from the front. The same block can be queued more than once,
     * and each copy gets its own growth step.
     */
    private final Deque<Block> pendingBlocks = new ArrayDeque<>();

    public RampantGrowthHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public EventType getHandledType() {
        return EventType.RAMPANT_GROWTH;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        // A second activation while an event runs is ignored, so the first event's timers and
        // audience stay in place.
        if (isActive()) return;

        this.activeEvent = event;
        // Clearing here means no block queued under an earlier event is grown under this one.
        this.pendingBlocks.clear();

        // Scan for growable blocks periodically
        growthTask = FoliaTaskScheduler.runTaskTimer(plugin, () -> {
            try {
                for (Player player : plugin.getEffectTickBus().getPlayerSnapshot()) {
                    // Blocks are queued only around players the event applies to; other players
                    // are skipped for this scan.
                    if (!activeEvent.appliesToPlayer(player)) {
                        continue;
                    }
                    queueBlocksAroundPlayer(player);
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Error in rampant growth scan", e);
            }
        }, 1L, SCAN_INTERVAL_TICKS);

        // Process blocks in small batches each tick (tick limiting)
        processingTask = FoliaTaskScheduler.runTaskTimer(plugin, this::processQueuedBlocks, 1L, 1L);

        plugin.getLogger().info("Rampant Growth effect activated (optimized mode)");
    }

    @Override
    public void deactivateEffect() {
        if (!isActive()) return;

        if (growthTask != null) {
            FoliaTaskScheduler.cancelTask(growthTask);
            growthTask = null;
        }
        if (processingTask != null) {
            FoliaTaskScheduler.cancelTask(processingTask);
            processingTask = null;
        }

        pendingBlocks.clear();

        // Cleared last because isActive reads this field, so the handler counts as active until
        // the cleanup above has finished.
        activeEvent = null;
        plugin.getLogger().info("Rampant Growth effect deactivated");
    }

    /**
     * Samples the 5 by 5 by 3 box around the player, with x and z from -2 to 2 and y from one
     * below to one above. That is 75 positions, each taken with a 20 percent chance, so about 15
     * are checked per player per scan.
     */
    private void queueBlocksAroundPlayer(Player player) {
        Location center = player.getLocation();

        // Only process blocks in a small radius each scan
        int radius = 2;

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -1; y <= 1; y++) {  // Only check nearby Y levels
                    // Random chance to queue block (reduce processing)
                    if (random.nextInt(100) < 20) {
                        // The chunk check shifts block coordinates right by 4 and floors
                        // negatives, so x 37 lies in chunk 2 and x -1 lies in chunk -1; only
                        // blocks in loaded chunks are read.
                        Location blockLoc = center.clone().add(x, y, z);

                        // Skip blocks in unloaded chunks
                        boolean chunkLoaded = blockLoc.getWorld().isChunkLoaded(blockLoc.getBlockX() >> 4, blockLoc.getBlockZ() >> 4);
                        if (chunkLoaded) {
                            Block block = blockLoc.getBlock();
                            // Only queue blocks that can still grow
                            if (isGrowableBlock(block)) {
                                pendingBlocks.addLast(block);
                            }
                        }
                    }
                }
            }
        }

        // Limit queue size to prevent memory issues
        while (pendingBlocks.size() > 500) {
            // Entries are removed from the front, so the earliest scanned go first; a queue of 520
            // blocks loses its 20 oldest.
            pendingBlocks.removeFirst();
        }
    }

    private void processQueuedBlocks() {
        int processed = 0;

        // Only blocks that get a growth task count toward the limit of 15. Blocks that fail the
        // event's location check leave the queue without counting, so one tick can pass over more
        // than 15 entries.
        while (!pendingBlocks.isEmpty() && processed < MAX_BLOCKS_PER_TICK) {
            Block block = pendingBlocks.pollFirst();
            if (block == null) break;

            Location blockLoc = block.getLocation();
            if (!activeEvent.appliesToLocation(blockLoc)) {
                continue;
            }

            // Apply growth on the thread owning the block's location (Folia)
            FoliaTaskScheduler.runTaskAtLocation(plugin, blockLoc, () -> {
                applyGrowthToBlock(block);
            });

            processed++;
        }
    }

    /**
     * Quick check if a block can be grown.
     */
    private boolean isGrowableBlock(Block block) {
        Material type = block.getType();
        // Any block with an age, such as a crop, counts while its age is below the maximum. Dirt
        // always counts, and grass counts only with air above it, where a plant could go.
        if (block.getBlockData() instanceof Ageable ageable) {
            return ageable.getAge() < ageable.getMaximumAge();
        }
        return switch (type) {
            case DIRT -> true;
            case GRASS_BLOCK -> block.getRelative(0, 1, 0).getType() == Material.AIR;
            default -> false;
        };
    }

    private void applyGrowthToBlock(Block block) {
        Material type = block.getType();

        // The block is checked again because it may have changed between queueing and this task.
        // An aged block advances exactly one stage per step, so age 3 of 7 becomes 4.
        if (block.getBlockData() instanceof Ageable ageable) {
            int age = ageable.getAge();
            int maxAge = ageable.getMaximumAge();
            if (age < maxAge) {
                ageable.setAge(Math.min(age + 1, maxAge));
                block.setBlockData(ageable);
            }
            return;
        }

        switch (type) {
            case DIRT -> {
                // Dirt becomes grass with only a 30 percent chance per step, so the same block may
                // need several passes.
                if (random.nextInt(100) < 30) {
                    block.setType(Material.GRASS_BLOCK);
                }
            }
            case GRASS_BLOCK -> {
                Block above = block.getRelative(0, 1, 0);
                // A plant appears on grass only over air and with a 10 percent chance, and each of
                // the five plants is equally likely.
                if (above.getType() == Material.AIR && random.nextInt(100) < 10) {
                    Material[] plants = {
                        Material.SHORT_GRASS, Material.TALL_GRASS,
                        Material.FERN, Material.DANDELION, Material.POPPY
                    };
                    Material plant = plants[random.nextInt(plants.length)];
                    Block top = above.getRelative(0, 1, 0);
                    // Tall grass is two blocks tall: it grows only where the block over it is air
                    // too, and its upper half goes there.
                    if (plant == Material.TALL_GRASS && top.getType() != Material.AIR) return;
                    above.setType(plant);
                    if (plant == Material.TALL_GRASS) top.setBlockData(Bukkit.createBlockData("minecraft:tall_grass[half=upper]"));
                }
            }
        }
    }
}
