/*
 * Burns players who stand in full daylight while the event runs. A timer started on activation
 * fires every 20 ticks, which is one second. For each player the event applies to, it schedules
 * the sunlight check and the burn on that player's own thread. Deactivation cancels the timer and
 * schedules a fire reset for every player in the snapshot.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Handles solar flare effect with proper task tracking (Folia-safe).
 */
public class SolarFlareHandler implements EventEffectHandler {

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    private Object flareTask;
    /**
     * Defaults to 40 ticks, which is two seconds of burning, when the event data gives no
     * "fire-ticks" number.
     */
    private int fireTicks = 40;

    public SolarFlareHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public EventType getHandledType() {
        return EventType.SOLAR_FLARE;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        if (isActive()) {
            return;
        }

        this.activeEvent = event;

        Object ticksObj = event.getEffectData().get("fire-ticks");
        // Any number is accepted and truncated, so 60.9 becomes 60. A missing or non-numeric value
        // resets to 40, so an earlier event's setting does not carry over.
        fireTicks = ticksObj instanceof Number ? ((Number) ticksObj).intValue() : 40;

        flareTask = FoliaTaskScheduler.runTaskTimer(plugin, () -> {
            try {
                for (Player player : plugin.getEffectTickBus().getPlayerSnapshot()) {
                    if (!activeEvent.appliesToPlayer(player)) {
                        continue;
                    }

                    // The sunlight check and the changes to the player are scheduled on the
                    // player's own thread, because this timer owns neither the entity nor its world.
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> {
                        if (isPlayerInDirectSunlight(player)) {
                            player.setFireTicks(fireTicks);
                            // Each hit also gives 60 ticks, three seconds, of level 0 nausea with
                            // no particles or icon. The timer reapplies both every second while
                            // the player stays in sunlight.
                            player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 60, 0, false, false, false));
                        }
                    });
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Error in solar flare task", e);
            }
        }, 1L, 20L);

        plugin.getLogger().info("Solar Flare effect activated");
    }

    @Override
    public void deactivateEffect() {
        if (!isActive()) {
            return;
        }

        if (flareTask != null) {
            FoliaTaskScheduler.cancelTask(flareTask);
            flareTask = null;
        }

        // Every snapshot player is extinguished, not only those the event applied to, so fire from
        // other sources is put out too.
        for (Player player : plugin.getEffectTickBus().getPlayerSnapshot()) {
            FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> player.setFireTicks(0));
        }

        activeEvent = null;
        plugin.getLogger().info("Solar Flare effect deactivated");
    }

    private boolean isPlayerInDirectSunlight(Player player) {
        Location loc = player.getLocation();

        long time = player.getWorld().getTime();
        // World time 0 to 12999 counts as day, so at time 12500 a player burns and at time 14000 a
        // player does not.
        boolean isDay = time >= 0 && time < 13000;

        if (!isDay) {
            return false;
        }

        // Only a sky light of 15 at the player's block counts; any lower value, as under most
        // roofs, means no burn.
        int skyLight = loc.getBlock().getLightFromSky();
        return skyLight == 15;
    }
}
