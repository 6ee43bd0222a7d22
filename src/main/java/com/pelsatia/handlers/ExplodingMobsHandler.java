/*
 * Makes qualifying mobs explode where they die while an exploding-mobs event runs. activateEffect
 * copies the explosion settings and an optional mob-type list from the event's effect data into
 * fields. onEntityDeath reads those fields on every death. It filters by mob type, chance, event
 * audience and protection hooks, then creates an explosion whose power is scaled for the location.
 * Only one event is held at a time.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.HookManager;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Handles the EXPLODING_MOBS event type
 */
public class ExplodingMobsHandler implements EventEffectHandler, Listener {

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    private float explosionPower = 2.0f;
    private boolean setFire = false;
    private boolean breakBlocks = false;
    private double chance = 1.0;
    private Set<String> affectedMobs = new HashSet<>();

    public ExplodingMobsHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public EventType getHandledType() {
        return EventType.EXPLODING_MOBS;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        // A second activation while one is active is ignored, so the first event's settings and
        // mob list stay until deactivation.
        if (isActive()) return;

        this.activeEvent = event;

        Map<String, Object> data = event.getEffectData();

        if (data.containsKey("explosion-power")) {
            Object power = data.get("explosion-power");
            // Values are cast directly, so a non-number power or chance, or a non-boolean flag,
            // throws out of activateEffect.
            explosionPower = ((Number) power).floatValue();
        }

        if (data.containsKey("set-fire")) {
            setFire = (Boolean) data.get("set-fire");
        }

        if (data.containsKey("break-blocks")) {
            breakBlocks = (Boolean) data.get("break-blocks");
        }

        if (data.containsKey("chance")) {
            Object chanceObj = data.get("chance");
            chance = ((Number) chanceObj).doubleValue();
        }

        affectedMobs.clear();
        if (data.containsKey("mobs") && data.get("mobs") instanceof List) {
            List<?> mobsList = (List<?>) data.get("mobs");
            for (Object mob : mobsList) {
                // Names are upper-cased to match EntityType.name(), so "creeper" matches CREEPER.
                affectedMobs.add(mob.toString().toUpperCase());
            }
        }

        plugin.getLogger().info("Exploding Mobs effect activated (power: " + explosionPower
            + ", chance: " + (chance * 100) + "%, break-blocks: " + breakBlocks + ")");
    }

    @Override
    public void deactivateEffect() {
        if (!isActive()) return;

        activeEvent = null;
        affectedMobs.clear();

        plugin.getLogger().info("Exploding Mobs effect deactivated");
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // Only process if event is active
        if (!isActive()) return;

        try {
            LivingEntity entity = event.getEntity();

            // Check if mob should explode
            boolean shouldExplode = false;

            // An explicit mob list replaces the Monster default. A missing or empty list means
            // every Monster qualifies.
            if (!affectedMobs.isEmpty()) {
                shouldExplode = affectedMobs.contains(entity.getType().name());
            } else {
                shouldExplode = entity instanceof Monster;
            }

            if (!shouldExplode) return;
            if (entity instanceof Player) return;

            // Check chance
            if (chance < 1.0 && Math.random() > chance) return;

            Location location = entity.getLocation();

            if (!plugin.getConfigManager().isLocationInEventAudience(location, activeEvent)) {
                return;
            }

            // Check if explosions are allowed at this location by protection plugins
            HookManager hookManager = plugin.getHookManager();
            if (hookManager != null && !hookManager.canExplode(location)) {
                plugin.getLogger().fine("Explosion blocked by protection plugin at " + location);
                return;
            }

            // Power is scaled per location before the call, so a base of 2.0 with a multiplier of
            // 0.5 gives 1.0.
            float finalPower = explosionPower * plugin.getExplosionPowerMultiplier(location);
            WorldEventsPlugin.runPreScaledExplosion(() ->
                location.getWorld().createExplosion(location, finalPower, setFire, breakBlocks)
            );

        } catch (Exception e) {
            // Any failure is logged here rather than thrown back into the death event.
            plugin.getLogger().log(Level.WARNING, "Error in exploding mobs handler", e);
        }
    }
}
