package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.Random;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataType;

/**
 * Adds extra natural spawns while active; reducing spawns is not supported.
 */
public class MobSpawnHandler implements EventEffectHandler, Listener {

    private final WorldEventsPlugin plugin;
    private final Random random = new Random();
    private WorldEvent activeEvent;

    // NamespacedKey for marking spawned mobs to prevent recursion
    private static final String META_KEY = "worldevents_spawned";

    public MobSpawnHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        this.activeEvent = event;
    }

    @Override
    public void deactivateEffect() {
        this.activeEvent = null;
    }

    @Override
    public EventType getHandledType() {
        return EventType.MOB_SPAWN_MULTIPLIER;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMobSpawn(CreatureSpawnEvent event) {
        if (!isActive()) {
            return;
        }

        // Only handle natural spawns
        if (event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.NATURAL) {
            return;
        }

        // Recursion guard: Check if this mob was spawned by us
        if (event.getEntity().getPersistentDataContainer().has(new NamespacedKey(plugin, META_KEY),
                PersistentDataType.BOOLEAN)) {
            return;
        }

        double multiplier = 1.0;
        if (activeEvent.getEffectData().containsKey("spawn-multiplier")) {
            Object val = activeEvent.getEffectData().get("spawn-multiplier");
            if (val instanceof Number) {
                multiplier = ((Number) val).doubleValue();
            }
        }

        // If multiplier is <= 1.0, we don't need to spawn extra (can't reduce spawns
        // easily without cancelling)
        if (multiplier <= 1.0) {
            return;
        }

        // Calculate extra spawns
        // multiplier 2.0 -> 1 extra spawn
        // multiplier 1.5 -> 0.5 extra spawn (50% chance)
        double extraSpawnsFloat = multiplier - 1.0;
        int guaranteedExtra = (int) extraSpawnsFloat;
        double chance = extraSpawnsFloat - guaranteedExtra;

        int spawnCount = guaranteedExtra;
        if (random.nextDouble() < chance) {
            spawnCount++;
        }

        if (spawnCount <= 0) {
            return;
        }

        // Spawn extra mobs at the location of the first one
        LivingEntity originalMob = event.getEntity();
        Location spawnLoc = event.getLocation();

        // Zone scoping: only multiply spawns whose location is in the event's
        // audience area.
        if (!plugin.getConfigManager().isLocationInEventAudience(spawnLoc, activeEvent)) {
            return;
        }

        for (int i = 0; i < spawnCount; i++) {
            // Spawn in same region as the entity (safe for Folia)
            FoliaTaskScheduler.runTaskAtLocation(plugin, spawnLoc, () -> {
                // Spawns use the API's default reason rather than NATURAL, which also keeps them
                // from re-entering this handler.
                Entity newMob = spawnLoc.getWorld().spawnEntity(spawnLoc, originalMob.getType());

                // Mark as spawned by plugin to prevent recursion
                if (newMob instanceof LivingEntity) {
                    newMob.getPersistentDataContainer().set(new NamespacedKey(plugin, META_KEY),
                            PersistentDataType.BOOLEAN, true);
                }

            });
        }
    }
}
