/*
 * Picks a world and then a standable surface spot for an event. pickOverworld resolves the world.
 * find samples random columns near an anchor or inside a region's horizontal bounds. A spot is
 * accepted only after the event's location filter and the solid-ground test pass, and, when
 * protection must be respected, aabbAllowed confirms through the HookManager that the center and
 * every corner of a Bounds box can be broken. Otherwise the next sample is tried until maxTries
 * runs out.
 */
package com.pelsatia.utils;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.HookManager;
import com.pelsatia.models.WorldEvent;

import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Random surface search and basic validity checks for placing event locations.
 */
public final class SafeLocationFinder {

    private SafeLocationFinder() {
    }

    /**
     * World pick cascade: origin's world → world name → enabled normal worlds matching the event filter.
     */
    public static World pickOverworld(
            WorldEventsPlugin plugin,
            WorldEvent event,
            String worldName,
            Location origin,
            Random random) {

        // An explicit origin wins outright, even if its world is disabled or excluded by the
        // event's world filter.
        if (origin != null && origin.getWorld() != null) {
            return origin.getWorld();
        }

        if (worldName != null && !worldName.isBlank()) {
            World world = Bukkit.getWorld(worldName);
            if (world != null) {
                return world;
            }
        }

        // Candidates must have the normal environment, be enabled in config and be accepted by the
        // event's world filter.
        List<World> overworlds = Bukkit.getWorlds().stream()
                .filter(w -> w.getEnvironment() == World.Environment.NORMAL)
                .filter(w -> plugin.getConfigManager().isWorldEnabled(w))
                .filter(w -> event.appliesToWorld(w.getName()))
                .toList();

        // With no candidate, fall back to the first loaded world regardless of filters, or null if
        // no world is loaded.
        if (overworlds.isEmpty()) {
            return Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().get(0);
        }

        return overworlds.get(random.nextInt(overworlds.size()));
    }

    /**
     * Finds a reasonably safe surface location near anchor (or a random player / world spawn).
     *
     * @param radius   horizontal search radius in blocks (must be ≥ 1)
     * @param maxTries number of sample attempts (must be ≥ 1)
     */
    public static Location find(
            World world,
            int radius,
            Location anchor,
            WorldEvent event,
            HookManager hookManager,
            boolean skipProtected,
            Bounds aabb,
            int maxTries,
            Random random) {

        // Bad arguments return null rather than throwing; a radius of 0 would otherwise make
        // nextInt(radius * 2) throw.
        if (world == null || radius < 1 || maxTries < 1) {
            return null;
        }

        Bounds offsets = aabb != null ? aabb : Bounds.origin();
        Location anchorLoc = anchor != null ? anchor : world.getSpawnLocation();
        List<Player> players = world.getPlayers();
        // Without an explicit anchor, a random player in this world replaces the spawn point, so
        // searches follow where players are.
        if (anchor == null && !players.isEmpty()) {
            anchorLoc = players.get(random.nextInt(players.size())).getLocation();
        }

        // When set, holds inclusive horizontal bounds indexed as minX, maxX, minZ, maxZ, and
        // sampling then ignores the anchor and radius.
        int[] regionBounds = null;
        if (event.getConditions() != null && event.getConditions().hasRegionAllowCondition()) {
            if (hookManager != null) {
                regionBounds = hookManager.getFirstRegionHorizontalBounds(world, event.getConditions().getRegions());
            }
        }

        for (int i = 0; i < maxTries; i++) {
            int x;
            int z;
            if (regionBounds != null) {
                // Inclusive pick: bounds 10 and 14 give nextInt(5) in 0..4, so x lands in 10..14.
                x = regionBounds[0] + random.nextInt(regionBounds[1] - regionBounds[0] + 1);
                z = regionBounds[2] + random.nextInt(regionBounds[3] - regionBounds[2] + 1);
            } else {
                // Offsets run from -radius to radius - 1: radius 3 gives nextInt(6) minus 3, that
                // is -3..2.
                x = anchorLoc.getBlockX() + random.nextInt(radius * 2) - radius;
                z = anchorLoc.getBlockZ() + random.nextInt(radius * 2) - radius;
            }
            int y = world.getHighestBlockYAt(x, z);

            // The candidate is the block just above the highest block in the column.
            Location loc = new Location(world, x, y + 1, z);
            if (!event.appliesToLocation(loc)) {
                continue;
            }

            Block feet = loc.getBlock();
            Block ground = feet.getRelative(0, -1, 0);

            // Reject when the feet block is solid or the block below is not, so the spot can be
            // stood on.
            if (feet.getType().isSolid() || !ground.getType().isSolid()) {
                continue;
            }

            // Protection is probed only when asked and a hook manager exists, and only after the
            // block checks, so rejected columns make no hook calls.
            if (skipProtected && hookManager != null && !aabbAllowed(hookManager, loc, offsets)) {
                continue;
            }

            return loc;
        }

        return null;
    }

    /**
     * Returns true only when canBreakBlock allows the center block and all eight corners of the
     * offsets box; a missing hook manager, location or world returns false. With origin bounds,
     * all nine probes land on the center block.
     */
    public static boolean aabbAllowed(HookManager hookManager, Location loc, Bounds offsets) {
        if (hookManager == null || loc == null || loc.getWorld() == null) {
            return false;
        }
        Bounds ab = offsets != null ? offsets : Bounds.origin();
        int bx = loc.getBlockX();
        int by = loc.getBlockY();
        int bz = loc.getBlockZ();
        int[][] probeOffsets = new int[][] {
                {0, 0, 0},
                {ab.minX, ab.minY, ab.minZ},
                {ab.minX, ab.minY, ab.maxZ},
                {ab.minX, ab.maxY, ab.minZ},
                {ab.minX, ab.maxY, ab.maxZ},
                {ab.maxX, ab.minY, ab.minZ},
                {ab.maxX, ab.minY, ab.maxZ},
                {ab.maxX, ab.maxY, ab.minZ},
                {ab.maxX, ab.maxY, ab.maxZ},
        };
        for (int[] offset : probeOffsets) {
            Location probe = new Location(loc.getWorld(), bx + offset[0], by + offset[1], bz + offset[2]);
            if (!hookManager.canBreakBlock(probe)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inclusive offsets relative to center block for AABB sampling.
     */
    public record Bounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

        /**
         * Default box used by both find and aabbAllowed when no bounds are given.
         */
        public static Bounds origin() {
            return new Bounds(0, 0, 0, 0, 0, 0);
        }

        /**
         * Inclusive width: minX -2 and maxX 2 give 5 blocks.
         */
        public int spanX() {
            return maxX - minX + 1;
        }

        public int spanZ() {
            return maxZ - minZ + 1;
        }
    }
}
