/*
 * Gives players in the LOW_GRAVITY event's audience jump boost and slow falling through a
 * repeating task started on activation. Each run walks the plugin's player snapshot and hands each
 * audience player to that player's own entity scheduler, where applyEffects checks again that the
 * handler is still active. Only one event is held at a time. Deactivation cancels the task, strips
 * both effects from audience players in enabled worlds and then drops the event; the reapply and
 * clear methods handle single players, such as when they join or change world.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;
import com.pelsatia.utils.PotionEffectTypes;

import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Low gravity for the audience: jump boost and slow falling, refreshed while the event runs.
 */
public class LowGravityHandler implements EventEffectHandler, PlayerEffectReapplicable {

    private static final int DEFAULT_AMPLIFIER = 1;

    private final WorldEventsPlugin plugin;
    private final PotionEffectType jumpBoost = PotionEffectTypes.resolve("jump_boost");
    private final PotionEffectType slowFalling = PotionEffectTypes.resolve("slow_falling");
    private WorldEvent activeEvent;
    /**
     * Handle returned by runTaskTimer, kept only so deactivation can cancel it.
     */
    private Object gravityTask;
    /**
     * Jump boost level from "amplifier"; slow falling has a single level.
     */
    private int amplifier = DEFAULT_AMPLIFIER;

    public LowGravityHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public EventType getHandledType() {
        return EventType.LOW_GRAVITY;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        // A second activation while one runs is ignored, so the first event, its amplifier and its
        // task stay in place.
        if (isActive()) return;
        this.activeEvent = event;
        Object ampObj = event.getEffectData().get("amplifier");
        // Amplifier 0 is level I, so a configured 2 gives Jump Boost III; a negative value becomes
        // 0, and anything that is not a number uses 1.
        amplifier = ampObj instanceof Number ? Math.max(0, ((Number) ampObj).intValue()) : DEFAULT_AMPLIFIER;

        // Effects last 200 ticks and are refreshed every 100, so they stay on without a gap.
        gravityTask = FoliaTaskScheduler.runTaskTimer(plugin, () -> {
            try {
                for (Player player : plugin.getEffectTickBus().getPlayerSnapshot()) {
                    if (plugin.getConfigManager().isPlayerInEventAudience(player, activeEvent)) {
                        // Potion changes go through the player's own scheduler, since on Folia a
                        // player belongs to a region thread.
                        FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> applyEffects(player));
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Error in low gravity task", e);
            }
        }, 0L, 100L);
        plugin.getLogger().info("Low Gravity effect activated");
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        if (!isActive()) return;
        FoliaTaskScheduler.cancelTask(gravityTask);
        gravityTask = null;
        // The event is read before it is cleared, since the audience check below needs it.
        WorldEvent currentEvent = activeEvent;
        for (Player player : plugin.getConfigManager().getEnabledWorldPlayers()) {
            // As with The Mist, both effects are removed whatever their source.
            if (plugin.getConfigManager().isPlayerInEventAudience(player, currentEvent)) {
                clearPlayerEffects(player);
            }
        }
        activeEvent = null;
        plugin.getLogger().info("Low Gravity effect deactivated");
    }

    @Override
    @Deprecated
    public void deactivateEffect() {
        deactivateEffect(activeEvent);
    }

    private void applyEffects(Player player) {
        // The task may run after the event ended or the player left.
        if (!isActive() || !player.isOnline()) return;
        // 200 ticks is ten seconds; the flags turn off the ambient style and particles but keep
        // the icon.
        player.addPotionEffect(new PotionEffect(jumpBoost, 200, amplifier, false, false, true));
        player.addPotionEffect(new PotionEffect(slowFalling, 200, 0, false, false, true));
    }

    @Override
    public void reapplyEffectToPlayer(Player player, WorldEvent event) {
        if (player == null || event == null || !isActive()) return;
        if (plugin.getConfigManager().isPlayerInEventAudience(player, event)) {
            applyEffects(player);
        }
    }

    @Override
    public void clearPlayerEffects(Player player) {
        if (player == null) return;
        player.removePotionEffect(jumpBoost);
        player.removePotionEffect(slowFalling);
    }

    @Override
    public void clearEffectFromPlayer(Player player, WorldEvent event) {
        // A different object carrying the same name still matches; with no active event, nothing
        // is cleared.
        if (player == null || event == null || activeEvent == null) return;
        // Matched by name, as TheMistHandler does.
        if (event.getName().equals(activeEvent.getName())) {
            clearPlayerEffects(player);
        }
    }
}
