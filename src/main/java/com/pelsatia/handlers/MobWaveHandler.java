/*
 * Runs a mob-wave event by reading a list of waves from the event's effect data and scheduling
 * each wave to fire after its own delay. When a wave fires, it announces its message and picks a
 * spawn origin. It then spawns MythicMobs and vanilla entities at that origin or scattered around
 * players, with optional lightning and a MythicMobs signal. The active event is shared state:
 * deactivation clears it and cancels the pending tasks, and each wave checks it first, so a wave
 * firing after the event ended does nothing. Vanilla spawns are wrapped in FoliaTaskScheduler
 * tasks tied to a location or a player.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.integration.MythicMobsHook;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class MobWaveHandler implements EventEffectHandler {
    
    private final WorldEventsPlugin plugin;
    private final MythicMobsHook mythicMobsHook;
    /**
     * Set by activateEffect and cleared by deactivateEffect; non-null means active, and wave tasks
     * read it when they fire.
     */
    private WorldEvent activeEvent;
    /**
     * Handles returned by FoliaTaskScheduler for each pending wave, kept so deactivateEffect can
     * cancel every one of them.
     */
    private final List<Object> scheduledTasks = new ArrayList<>();
    /**
     * Reset on each activation, so the missing-MythicMobs warning is logged at most once per
     * activation rather than once per wave.
     */
    private boolean mmWarningSent = false;
    /**
     * Shared by all instances; used only for the scatter offsets in getRandomLocationNear.
     */
    private static final Random RANDOM = new Random();

    public MobWaveHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
        this.mythicMobsHook = plugin.getMythicMobsHook();
    }

    @Override
    public EventType getHandledType() {
        return EventType.MOB_WAVE;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        this.activeEvent = event;
        mmWarningSent = false;
        
        // Schedule waves
        scheduleWaves();
    }

    @Override
    public void deactivateEffect() {
        // Cleared before cancelling, so any wave task that still fires after this point returns at
        // its isActive() check.
        this.activeEvent = null;
        
        // Cancel all scheduled tasks
        for (Object task : scheduledTasks) {
            FoliaTaskScheduler.cancelTask(task);
        }
        scheduledTasks.clear();
    }

    @Override
    public boolean isActive() {
        return this.activeEvent != null;
    }
    
    private void scheduleWaves() {
        // Get waves configuration from event data
        if (!activeEvent.getEffectData().containsKey("waves")) {
            return;
        }
        
        Object wavesObject = activeEvent.getEffectData().get("waves");
        if (!(wavesObject instanceof List<?>)) {
            return;
        }
        
        List<?> waves = (List<?>) wavesObject;
        for (Object waveObj : waves) {
            if (!(waveObj instanceof Map<?, ?>)) {
                continue;
            }
            
            @SuppressWarnings("unchecked")
            Map<String, Object> waveConfig = (Map<String, Object>) waveObj;
            
            // Schedule this wave with its delay
            scheduleWave(waveConfig);
        }
    }
    
    /**
     * The "delay" is in seconds and is turned into ticks at 20 per second, so delay 5 becomes 100
     * ticks; a missing or non-numeric delay gives 0 ticks.
     */
    private void scheduleWave(Map<String, Object> waveConfig) {
        // Get the delay in seconds
        int delaySeconds = 0;
        if (waveConfig.containsKey("delay")) {
            Object delayObj = waveConfig.get("delay");
            if (delayObj instanceof Number) {
                delaySeconds = ((Number) delayObj).intValue();
            }
        }
        
        // Schedule the wave to spawn after the delay
        Object task = FoliaTaskScheduler.runTaskLater(plugin, () -> {
            spawnWave(waveConfig);
        }, delaySeconds * 20L);
        
        // Recorded so the wave can be cancelled if the event ends before its delay passes.
        scheduledTasks.add(task);
    }
    
    /**
     * Reads activeEvent throughout, so it must only proceed while an event is active, which the
     * first line checks.
     */
    private void spawnWave(Map<String, Object> waveConfig) {
        if (!isActive()) return;
        
        // Send wave message
        if (waveConfig.containsKey("message")) {
            // The message is MiniMessage markup, sent only to players in enabled worlds whom the
            // event applies to.
            String message = (String) waveConfig.get("message");
            if (message != null && !message.isEmpty()) {
                Component messageComponent = MiniMessage.miniMessage().deserialize(message);
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (plugin.getConfigManager().isWorldEnabled(player.getWorld())
                            && activeEvent.appliesToPlayer(player)) {
                        player.sendMessage(messageComponent);
                    }
                }
            }
        }
        
        // Get spawn location
        Location spawnLocation = activeEvent.isLocalized()
                ? activeEvent.getLocalizedCenter()
                : activeEvent.getWarpLocation();
        // Origin precedence: the wave's "location" string wins if it parses; otherwise the event's
        // localized center is used when localized, else its warp location. A bad or missing string
        // keeps that default.
        if (waveConfig.containsKey("location")) {
            Location configuredLocation = parseLocation((String) waveConfig.get("location"));
            if (configuredLocation != null) {
                spawnLocation = configuredLocation;
            }
        }
        
        // Get scatter radius (specific for this wave or from event data)
        int scatterRadius = -1;
        // The wave's own key shadows the event's. If the wave has "scatter-radius" but it is not a
        // number, the radius stays -1 and the event-level value is never consulted. Both -1 and 0
        // mean no scattering.
        if (waveConfig.containsKey("scatter-radius")) {
            Object radiusObj = waveConfig.get("scatter-radius");
            if (radiusObj instanceof Number) {
                scatterRadius = ((Number) radiusObj).intValue();
            }
        } else if (activeEvent.getEffectData().containsKey("scatter-radius")) {
            Object radiusObj = activeEvent.getEffectData().get("scatter-radius");
            if (radiusObj instanceof Number) {
                scatterRadius = ((Number) radiusObj).intValue();
            }
        }
        
        // Get spawn location - either online player or warp location
        if (spawnLocation == null && scatterRadius > 0) {
            // If scatter-radius is set, use the first eligible player as spawn center
            for (Player p : Bukkit.getOnlinePlayers()) {
                // With no configured origin and scattering on, the first eligible online player
                // becomes the origin, so the iteration order of online players decides which one.
                if (!plugin.getConfigManager().isWorldEnabled(p.getWorld())
                        || !activeEvent.appliesToPlayer(p)) {
                    continue;
                }
                spawnLocation = p.getLocation();
                break;
            }
        }
        
        // Reached when no origin came from the event, the wave or a player; the wave is skipped
        // entirely.
        if (spawnLocation == null) {
            plugin.getLogger().warning("[MobWave] No spawn location defined for wave in event " + activeEvent.getName() + " (set warp-location, localized center, wave location, or scatter-radius with players online)");
            return;
        }

        // Only unscattered waves are checked against the event's localized scope; scattered waves
        // skip this check.
        if (scatterRadius <= 0 && !activeEvent.appliesToLocation(spawnLocation)) {
            plugin.getLogger().warning("[MobWave] Spawn location is outside localized scope for event " + activeEvent.getName());
            return;
        }
        
        // Store for async usage
        final Location origin = spawnLocation;

        // Get lightning setting
        boolean lightning = false;
        // Anything other than a Boolean leaves lightning off, including a missing key or the
        // string "true".
        Object lightningObj = waveConfig.get("lightning-on-spawn");
        if (lightningObj instanceof Boolean) {
            lightning = (Boolean) lightningObj;
        }
        final boolean useLightning = lightning;

        // Spawn MythicMobs
        if (waveConfig.containsKey("mythic-mobs") && waveConfig.get("mythic-mobs") instanceof Map<?, ?>) {
            // "mythic-mobs" maps MythicMobs type names to counts; a non-numeric count means one
            // mob.
            Map<String, Object> mobs = (Map<String, Object>) waveConfig.get("mythic-mobs");
            
            if (mythicMobsHook != null && mythicMobsHook.isAvailable()) {
                for (Map.Entry<String, Object> mobEntry : mobs.entrySet()) {
                    String mobType = mobEntry.getKey();
                    int amount = 1;
                    if (mobEntry.getValue() instanceof Number) {
                        amount = ((Number) mobEntry.getValue()).intValue();
                    }
                    
                    // Use scatter spawning if radius is set
                    if (scatterRadius > 0) {
                        // With scattering, the whole count goes to the hook in a single call.
                        mythicMobsHook.spawnScattered(mobType, 1.0, scatterRadius, amount, origin);
                    } else {
                        for (int i = 0; i < amount; i++) {
                            // spawnMob's boolean result decides whether lightning strikes, so a
                            // failed spawn gets no strike.
                            Location spawned = mythicMobsHook.spawnMob(mobType, origin, 1.0) ? origin : null;
                            if (useLightning && spawned != null) {
                                strikeLightning(spawned);
                            }
                        }
                    }
                    
                    // Single lightning strike if using scatter (others strike individually above)
                    if (scatterRadius > 0 && useLightning) {
                        // With scattering, one strike lands at the origin per mob-type entry, not
                        // per mob.
                        strikeLightning(origin);
                    }
                }
            } else if (!mmWarningSent) {
                // Reached when the hook is absent or reports itself unavailable.
                plugin.getLogger().warning("[WorldEvents] Event '" + activeEvent.getName() + "' uses 'mythic-mobs' but MythicMobs is not installed or enabled.");
                mmWarningSent = true;
            }
        }
        
        // Spawn mobs (vanilla or mythic)
        if (waveConfig.containsKey("mobs") && waveConfig.get("mobs") instanceof Map<?, ?>) {
            // Keys are vanilla EntityType names, or MythicMobs types written with a "mythic:"
            // prefix.
            Map<String, Object> mobs = (Map<String, Object>) waveConfig.get("mobs");
            
            for (Map.Entry<String, Object> mobEntry : mobs.entrySet()) {
                String mobType = mobEntry.getKey();
                int amount = 1;
                if (mobEntry.getValue() instanceof Number) {
                    amount = ((Number) mobEntry.getValue()).intValue();
                }
                
                // Check if it's a MythicMobs mob
                if (mobType.toLowerCase().startsWith("mythic:") && mythicMobsHook != null && mythicMobsHook.isAvailable()) {
                    String actualMobType = mobType.substring(7); // Remove "mythic:" prefix
                    
                    if (scatterRadius > 0) {
                        mythicMobsHook.spawnScattered(actualMobType, 1.0, scatterRadius, amount, origin);
                        if (useLightning) strikeLightning(origin);
                    } else {
                        for (int i = 0; i < amount; i++) {
                            mythicMobsHook.spawnMob(actualMobType, origin, 1.0);
                            // Unlike the mythic-mobs block, lightning here strikes after each call
                            // whether or not the spawn succeeded.
                            if (useLightning) strikeLightning(origin);
                        }
                    }
                } else {
                    // Vanilla mob spawn
                    try {
                        // valueOf needs the exact enum name after upper-casing, so "zombie"
                        // becomes ZOMBIE; an unknown name throws, and only this entry is skipped
                        // while the others still spawn.
                        EntityType type = EntityType.valueOf(mobType.toUpperCase());
                        
                        if (scatterRadius > 0) {
                            // Copied into a final local so the lambda below can capture it.
                            final int radius = scatterRadius;
                            // Spawn around each eligible player if scatter is enabled
                            for (Player p : Bukkit.getOnlinePlayers()) {
                                if (!plugin.getConfigManager().isWorldEnabled(p.getWorld())
                                        || !activeEvent.appliesToPlayer(p)) {
                                    continue;
                                }
                                // The count is per player: amount 3 with 4 eligible players gives
                                // 12 mobs, each in its own task with its own random spot.
                                for (int i = 0; i < amount; i++) {
                                    // The spot is picked (a read of the ground) and the mob spawned
                                    // on the player's region, as Folia requires world reads and
                                    // changes near the player to run on that region's thread.
                                    FoliaTaskScheduler.runTaskForEntity(plugin, p, () -> {
                                        Location scatterLoc = getRandomLocationNear(p.getLocation(), radius);
                                        p.getWorld().spawnEntity(scatterLoc, type);
                                        if (useLightning) strikeLightning(scatterLoc);
                                    });
                                }
                            }
                        } else {
                            // Standard spawn at center
                            for (int i = 0; i < amount; i++) {
                                // Each mob gets its own task on the origin's region, and all of
                                // them spawn on the same spot with no scatter.
                                FoliaTaskScheduler.runTaskAtLocation(plugin, origin, () -> {
                                    origin.getWorld().spawnEntity(origin, type);
                                    if (useLightning) strikeLightning(origin);
                                });
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("[MobWave] Invalid vanilla mob type: " + mobType);
                    }
                }
            }
        }
        
        // Cast MythicMobs signal if specified
        if (waveConfig.containsKey("mythic-signal") && mythicMobsHook != null && mythicMobsHook.isAvailable()) {
            // The value is cast to String and passed unchanged to castSignalToAll.
            String signal = (String) waveConfig.get("mythic-signal");
            mythicMobsHook.castSignalToAll(signal);
        }
    }
    
    /**
     * Uses the effect-only strike, so there is no damage or fire; a null location or world, or any
     * exception, is silently ignored so a failed strike never stops a wave.
     */
    private void strikeLightning(Location loc) {
            if (loc == null || loc.getWorld() == null) return;
            try {
                loc.getWorld().strikeLightningEffect(loc);
            } catch (Exception ignored) {}
    }
    
    /**
     * Offsets x and z each by an integer in [-radius, radius - 1], so radius 5 gives -5 to 4. Y is
     * then set to one above the highest block in that column so the mob stands on the surface. The
     * radius must be positive, since nextInt(0) throws; callers here only pass values above zero.
     * A null world returns center itself, not a copy.
     */
    public static Location getRandomLocationNear(Location center, int radius) {
        if (center.getWorld() == null) return center;
        int x = RANDOM.nextInt(radius * 2) - radius;
        int z = RANDOM.nextInt(radius * 2) - radius;
        // Cloned so the caller's location is not moved.
        Location loc = center.clone().add(x, 0, z);
        loc.setY(center.getWorld().getHighestBlockYAt(loc) + 1);
        return loc;
    }

    /**
     * Expects "world,x,y,z", such as "world,100,64,-20". Fewer than four parts, an unknown world
     * or a non-numeric coordinate gives null, and any parts after the fourth are ignored.
     */
    private Location parseLocation(String str) {
        if (str == null || str.isEmpty()) return null;
        try {
            String[] parts = str.split(",");
            if (parts.length < 4) return null;
            String worldName = parts[0];
            double x = Double.parseDouble(parts[1]);
            double y = Double.parseDouble(parts[2]);
            double z = Double.parseDouble(parts[3]);
            World w = Bukkit.getWorld(worldName);
            if (w == null) return null;
            return new Location(w, x, y, z);
        } catch (Exception e) {
            return null;
        }
    }
}
