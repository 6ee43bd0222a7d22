package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.HookManager;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Handler for the Acid Rain event effect.
 * Damages players who are standing in rain and forces rain in the affected worlds.
 */
public class AcidRainHandler implements EventEffectHandler {

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    // Handle of the repeating damage task, as returned by FoliaTaskScheduler
    private Object acidTask;

    private double damageAmount = 1.0;
    private boolean hookWarningLogged = false;

    // Store original weather states to restore after event
    private final Map<String, Boolean> originalWeatherStates = new HashMap<>();

    public AcidRainHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public EventType getHandledType() {
        return EventType.ACID_RAIN;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        // A second activation while active is ignored, so the first event's data, damage task and
        // saved weather stay in place.
        if (isActive()) {
            return;
        }

        this.activeEvent = event;

        // Get configuration
        Object damageObj = event.getEffectData().get("damage");
        // A missing or non-numeric damage value gives the default 1.0.
        this.damageAmount = damageObj instanceof Number ? ((Number) damageObj).doubleValue() : 1.0;

        // Set rain in all scoped worlds and save original states
        originalWeatherStates.clear();
        for (World world : plugin.getConfigManager().getEventScopedWorlds(event)) {
            // The stored value is the storm state before this event; deactivation reads it to
            // decide which worlds to clear.
            originalWeatherStates.put(world.getName(), world.hasStorm());
            if (!world.hasStorm()) {
                world.setStorm(true);
                // Set weather duration to the event duration plus one minute
                world.setWeatherDuration(activeEvent.getDuration() * 20 + 1200);
            }
        }
        
        plugin.getLogger().info("Forced rain in " + originalWeatherStates.size() + " world(s) for Acid Rain event");

        // Start damage task
        acidTask = FoliaTaskScheduler.runTaskTimer(plugin, () -> {
            try {
                // Get player snapshot for thread-safe iteration
                for (Player player : plugin.getEffectTickBus().getPlayerSnapshot()) {
                    if (!activeEvent.appliesToPlayer(player)) {
                        continue;
                    }

                    // Check environmental damage permission via HookManager
                    boolean canDamage = true;
                    // Any Throwable from the hook counts as permission to damage, and the warning
                    // flag means only the first such failure is logged.
                    try {
                        HookManager hookManager = plugin.getHookManager();
                        if (hookManager != null) {
                            canDamage = hookManager.canEnvironmentalDamage(player);
                        }
                    } catch (Throwable t) {
                        // Isolate hook failures - default to allow damage
                        if (!hookWarningLogged) {
                            plugin.getLogger().warning("Protection plugin hook error - defaulting to allowing damage. "
                                    + "This warning will only show once. Error: " + t.getMessage());
                            hookWarningLogged = true;
                        }
                        canDamage = true;
                    }
                    
                    if (canDamage) {
                        // The rain check reads the world, so it runs with the damage on the entity's
                        // region thread for Folia compatibility
                        FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> {
                            if (!isPlayerInRain(player)) {
                                return;
                            }
                            player.damage(damageAmount);
                            // Visual effect
                            Location loc = player.getLocation().add(0, 1, 0);
                            player.getWorld().spawnParticle(SMOKE_PARTICLE, loc, 10, 0.3, 0.5, 0.3, 0.01);
                        });
                    }
                }
            } catch (Exception e) {
                // Catch any exceptions in the task to prevent it from stopping
                plugin.getLogger().log(Level.WARNING, "Error in acid rain task", e);
            }
        }, 1L, 20L);

        plugin.getLogger().info("Acid Rain effect activated (damage: " + damageAmount + ")");
    }

    @Override
    public void deactivateEffect() {
        if (!isActive()) {
            return;
        }

        if (acidTask != null) {
            FoliaTaskScheduler.cancelTask(acidTask);
            acidTask = null;
        }

        // Restore original weather states
        for (Map.Entry<String, Boolean> entry : originalWeatherStates.entrySet()) {
            World world = Bukkit.getWorld(entry.getKey());
            if (world != null) {
                boolean originalState = entry.getValue();
                // Only restore if it was originally clear
                if (!originalState && world.hasStorm()) {
                    world.setStorm(false);
                }
            }
        }
        originalWeatherStates.clear();

        activeEvent = null;
        plugin.getLogger().info("Acid Rain effect deactivated (weather restored)");
    }

    /**
     * This only compares the player's block Y with the highest block in the column; biome and
     * precipitation type are not checked.
     */
    @SuppressWarnings("deprecation")
    private boolean isPlayerInRain(Player player) {
        World world = player.getWorld();
        
        // 1. Must be storming in the world
        if (!world.hasStorm()) {
            return false;
        }
        
        Location loc = player.getLocation();
        
        // 2. Must not be under a block
        Block highest = world.getHighestBlockAt(loc);
        // A player standing on the highest block has the same Y and still counts as being in rain.
        if (loc.getBlockY() < highest.getY()) {
            return false; // Under a block/roof
        }
        
        return true;
    }

    // Particle compatibility for newer versions
    private static final Particle SMOKE_PARTICLE;
    static {
        Particle p;
        // Newer Bukkit names the particle SMOKE and older ones SMOKE_NORMAL; if neither exists,
        // class initialisation fails.
        try {
            p = Particle.valueOf("SMOKE");
        } catch (IllegalArgumentException e) {
            p = Particle.valueOf("SMOKE_NORMAL");
        }
        SMOKE_PARTICLE = p;
    }
}
