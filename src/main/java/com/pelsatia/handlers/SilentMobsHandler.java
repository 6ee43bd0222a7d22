/*
 * Makes chosen mob types silent and invisible when they spawn during the event, and undoes this
 * when the event ends. Activation reads the mob list from the event data. The spawn listener marks
 * matching mobs inside the event's audience and records their ids. Deactivation looks up each
 * recorded id to remove the silence and invisibility, then clears all state.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Handles silent mobs effect using proper event listeners.
 */
public class SilentMobsHandler implements EventEffectHandler, Listener {

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    /**
     * Both collections are replaced only by clearing them, and they stay in step with activeEvent
     * across activate and deactivate. Mobs spawn on several region threads, so the set of affected
     * mobs is a concurrent one.
     */
    private List<EntityType> targetMobs = new ArrayList<>();
    private Set<UUID> affectedEntities = ConcurrentHashMap.newKeySet();

    public SilentMobsHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public EventType getHandledType() {
        return EventType.SILENT_MOBS;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        if (isActive()) {
            return;
        }

        this.activeEvent = event;
        targetMobs.clear();
        affectedEntities.clear();

        Map<String, Object> data = event.getEffectData();
        Object mobsObj = data.get("mobs");

        if (mobsObj instanceof List<?>) {
            List<?> mobList = (List<?>) mobsObj;
            for (Object str : mobList) {
                try {
                    // Names are upper-cased before the lookup, so "zombie" matches ZOMBIE; a name
                    // with no matching type is logged and skipped.
                    EntityType type = EntityType.valueOf(((String) str).toUpperCase());
                    targetMobs.add(type);
                } catch (IllegalArgumentException ignored) {
                    plugin.getLogger().warning("Invalid mob type: " + str);
                }
            }
        }

        // An absent "mobs" entry, a value that is not a list, or a list with no valid names falls
        // back to these five types.
        if (targetMobs.isEmpty()) {
            targetMobs.add(EntityType.ZOMBIE);
            targetMobs.add(EntityType.SKELETON);
            targetMobs.add(EntityType.CREEPER);
            targetMobs.add(EntityType.SPIDER);
            targetMobs.add(EntityType.ENDERMAN);
        }

        plugin.getLogger().info("Silent Mobs effect activated for: " + targetMobs);
    }

    @Override
    public void deactivateEffect() {
        if (!isActive()) {
            return;
        }

        // Clean up all affected entities
        int cleaned = affectedEntities.size();
        // Only ids that the lookup returns as living entities are reset; the other ids are dropped
        // when the set is cleared below.
        for (UUID uuid : affectedEntities) {
            Entity entity = Bukkit.getEntity(uuid);
            if (entity instanceof LivingEntity) {
                LivingEntity living = (LivingEntity) entity;
                living.setSilent(false);
                living.removePotionEffect(PotionEffectType.INVISIBILITY);
            }
        }

        // Both collections are cleared before activeEvent, so the next activation starts from an
        // empty list and set.
        targetMobs.clear();
        affectedEntities.clear();
        activeEvent = null;
        plugin.getLogger().info("Silent Mobs effect deactivated, cleaned up " + cleaned + " entities");
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Spawns while no event runs are left untouched.
        if (!isActive()) {
            return;
        }

        try {
            LivingEntity entity = event.getEntity();

            // The audience is checked at the spawn location through the config manager, not
            // through any player.
            if (!plugin.getConfigManager().isLocationInEventAudience(entity.getLocation(), activeEvent)) {
                return;
            }

            if (targetMobs.contains(entity.getType())) {
                // The id is recorded first so that deactivation can find this mob and reset it.
                affectedEntities.add(entity.getUniqueId());

                // The invisibility lasts Integer.MAX_VALUE ticks at level 0, with ambient,
                // particles and icon all off, so it does not wear off by itself and deactivation
                // must remove it.
                entity.setSilent(true);
                entity.addPotionEffect(new PotionEffect(
                    PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0, false, false, false
                ));
            }
        } catch (Exception e) {
            // Errors are logged here rather than thrown out of the listener.
            plugin.getLogger().log(Level.WARNING, "Error in silent mobs spawn handler", e);
        }
    }
}
