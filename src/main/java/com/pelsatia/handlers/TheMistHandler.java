/*
 * Blinds the target audience while a THE_MIST event runs. One repeating task re-applies a hidden
 * blindness effect, lasting longer than the task period, to every audience player in enabled
 * worlds, so it never lapses between runs. Deactivation cancels the task and strips blindness from
 * the audience. The reapply and clear methods let outside callers restore or remove the effect for
 * one player, guarded by the active event.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class TheMistHandler implements EventEffectHandler, PlayerEffectReapplicable {

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    /**
     * Opaque handle from runTaskTimer, kept only so it can be cancelled.
     */
    private Object mistTask;

    public TheMistHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public EventType getHandledType() {
        return EventType.THE_MIST;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        if (isActive()) return;
        this.activeEvent = event;

        // Runs at once, then every 100 ticks; each run applies 200 ticks of blindness, so a fresh
        // effect always lands before the last one ends.
        mistTask = FoliaTaskScheduler.runTaskTimer(plugin, () -> {
            try {
                for (Player player : plugin.getConfigManager().getEnabledWorldPlayers()) {
                    if (!plugin.getConfigManager().isPlayerInEventAudience(player, activeEvent)) {
                        continue;
                    }

                    // Amplifier 0 is level I; the three false flags make it non-ambient with no
                    // particles and no icon.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 200, 0, false, false, false));
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Error in mist task", e);
            }
        }, 0L, 100L);
        plugin.getLogger().info("The Mist effect activated");
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        if (!isActive()) return;
        if (mistTask != null) {
            FoliaTaskScheduler.cancelTask(mistTask);
            mistTask = null;
        }
        // The event is read before activeEvent is cleared, so the audience check still has an
        // event to test against.
        WorldEvent currentEvent = activeEvent;
        for (Player player : plugin.getConfigManager().getEnabledWorldPlayers()) {
            if (plugin.getConfigManager().isPlayerInEventAudience(player, currentEvent)) {
                player.removePotionEffect(PotionEffectType.BLINDNESS);
            }
        }
        activeEvent = null;
        plugin.getLogger().info("The Mist effect deactivated");
    }

    @Override
    @Deprecated
    public void deactivateEffect() {
        // Forwards the currently active event, whatever was requested; if none is active the call
        // returns at the isActive check.
        deactivateEffect(activeEvent);
    }

    @Override
    public void reapplyEffectToPlayer(Player player, WorldEvent event) {
        if (player == null || !isActive()) {
            return;
        }

        // Reapplies only while this handler is active and only to players in the given event's
        // audience.
        if (event == null || !plugin.getConfigManager().isPlayerInEventAudience(player, event)) {
            return;
        }

        try {
            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 200, 0, false, false, false));
            plugin.getLogger().fine("Reapplied The Mist blindness to " + player.getName());
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to reapply blindness to player " + player.getName(), e);
        }
    }

    @Override
    public void clearPlayerEffects(Player player) {
        if (player == null) {
            return;
        }

        player.removePotionEffect(PotionEffectType.BLINDNESS);
    }

    @Override
    public void clearEffectFromPlayer(Player player, WorldEvent event) {
        if (player == null || !isActive() || event == null || activeEvent == null) {
            return;
        }

        // Events are matched by name, so a request for a different event leaves the mist blindness
        // in place.
        if (event.getName().equals(activeEvent.getName())) {
            clearPlayerEffects(player);
        }
    }
}
