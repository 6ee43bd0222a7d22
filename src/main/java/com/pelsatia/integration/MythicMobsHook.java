package com.pelsatia.integration;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.handlers.MobWaveHandler;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Integration hook for MythicMobs plugin
 * Handles mob spawning via MythicMobs API when available
 */
public class MythicMobsHook {

    protected final WorldEventsPlugin plugin;
    private final boolean available;

    public MythicMobsHook(WorldEventsPlugin plugin) {
        this.plugin = plugin;
        this.available = detect();

        if (available) {
            plugin.getLogger().info("[MythicMobs] Integration enabled! Custom mob spawning is active.");
        } else {
            plugin.getLogger().info("[MythicMobs] Not found. Custom mob spawning via MythicMobs is disabled.");
        }
    }

    private boolean detect() {
        try {
            // Check if MythicMobs classes exist
            Class.forName("io.lumine.mythic.bukkit.MythicBukkit");
            // The jar being present is not enough; the plugin must also be enabled.
            return Bukkit.getPluginManager().isPluginEnabled("MythicMobs");
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Check if MythicMobs integration is available
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Spawn a MythicMobs mob at the specified location
     *
     * @param mobId The MythicMobs mob ID
     * @param location The location to spawn the mob
     * @param level The mob level (for scaling)
     * @return true if spawned successfully
     */
    public boolean spawnMob(String mobId, Location location, double level) {
        // An empty or null id, a null location or a missing integration fails fast without
        // touching the API.
        if (!available || location == null || mobId == null || mobId.isEmpty()) {
            return false;
        }

        try {
            // Success means the mob manager returned a non-null instance; any exception from the
            // API is logged and reported as false.
            return MythicBukkit.inst().getMobManager().spawnMob(mobId, BukkitAdapter.adapt(location), level) != null;
        } catch (Exception e) {
            plugin.getLogger().warning("[MythicMobs] Failed to spawn mob '" + mobId + "': " + e.getMessage());
            return false;
        }
    }

    /**
     * Spawn several MythicMobs mobs around the center location, each on its own random point
     * within the radius, standing on the surface.
     *
     * @param mobId The MythicMobs mob ID
     * @param level The mob level
     * @param radius The scatter radius
     * @param count Number of mobs to spawn
     * @param center The center location
     */
    public void spawnScattered(String mobId, double level, int radius, int count, Location center) {
        // Points are picked as for a wave's vanilla mobs; a count of zero or less spawns nothing,
        // and individual failures are not reported to the caller.
        for (int i = 0; i < count; i++) {
            spawnMob(mobId, MobWaveHandler.getRandomLocationNear(center, radius), level);
        }
    }

    /**
     * Cast a skill/signal to all active MythicMobs mobs, with no trigger.
     *
     * @param signal The skill signal to cast
     */
    public void castSignalToAll(String signal) {
        if (!available || signal == null) {
            return;
        }

        try {
            for (ActiveMob mob : MythicBukkit.inst().getMobManager().getActiveMobs()) {
                mob.signalMob(null, signal);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("[MythicMobs] Failed to cast signal '" + signal + "': " + e.getMessage());
        }
    }

    /**
     * Check if a mob ID exists in MythicMobs
     *
     * @param mobId The mob ID to check
     * @return true if the mob exists in MythicMobs config
     */
    public boolean isMythicMob(String mobId) {
        if (!available || mobId == null) {
            return false;
        }

        try {
            // Any exception during lookup is treated as "not a MythicMobs mob".
            return MythicBukkit.inst().getMobManager().getMythicMob(mobId).isPresent();
        } catch (Exception e) {
            return false;
        }
    }
}
