/*
 * Keeps effects that stay on a player in step with that player's audience membership. Joining and
 * changing world refresh at once, and respawning refreshes one tick later. A refresh asks each
 * active event's handler that implements PlayerEffectReapplicable to reapply or clear its effect
 * for that player. Quitting has every active event's handler clear the player's effects.
 */
package com.pelsatia.listeners;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.handlers.EventEffectHandler;
import com.pelsatia.handlers.PlayerEffectReapplicable;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Puts back or takes off the effects that sit on a player as the player enters or leaves a
 * running event's audience.
 */
public class PlayerStateListener implements Listener {

    private final WorldEventsPlugin plugin;

    public PlayerStateListener(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        refreshEffects(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Effects added during the respawn event would be lost, so they go back a tick later.
        FoliaTaskScheduler.runTaskLaterForEntity(plugin, player, () -> {
            // The player may have left during the one-tick wait.
            if (player.isOnline()) {
                refreshEffects(player);
            }
        }, 1L);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        refreshEffects(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        for (WorldEvent worldEvent : plugin.getEventManager().getActiveEvents()) {
            EventEffectHandler handler = plugin.getEventManager().getEffectHandler(worldEvent.getType());
            // Types with no registered handler give null and are skipped; the clear runs whatever
            // the audience, since the player is leaving.
            if (handler != null) {
                handler.clearPlayerEffects(event.getPlayer());
            }
        }
    }

    private void refreshEffects(Player player) {
        for (WorldEvent worldEvent : plugin.getEventManager().getActiveEvents()) {
            EventEffectHandler handler = plugin.getEventManager().getEffectHandler(worldEvent.getType());
            // Handlers without the reapply contract are skipped here.
            if (!(handler instanceof PlayerEffectReapplicable reapplicable)) {
                continue;
            }
            // Checked per event, so moving into a world outside one event's audience clears that
            // event's effects while the others are reapplied.
            if (plugin.getConfigManager().isPlayerInEventAudience(player, worldEvent)) {
                reapplicable.reapplyEffectToPlayer(player, worldEvent);
            } else {
                reapplicable.clearEffectFromPlayer(player, worldEvent);
            }
        }
    }
}
