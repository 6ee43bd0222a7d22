/*
 * Cancels item durability loss for players while a durability-protection event is active.
 * activateEffect stores the event, and either deactivateEffect overload clears it.
 * onPlayerItemDamage reads that one stored event to decide each damage event.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;

public class DurabilityProtectionHandler implements EventEffectHandler, Listener {

    private final WorldEventsPlugin plugin;
    /**
     * Holds a single event, so a second activation replaces the first, and any deactivation clears
     * it no matter which event ended.
     */
    private WorldEvent activeEvent;

    public DurabilityProtectionHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.DURABILITY_PROTECTION;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        this.activeEvent = event;
    }

    @Override
    public void deactivateEffect() {
        activeEvent = null;
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        activeEvent = null;
    }

    @EventHandler
    public void onPlayerItemDamage(PlayerItemDamageEvent event) {
        // Cancellation needs three things: an active event, a world enabled in config, and the
        // player inside that event's audience.
        if (activeEvent == null) return;
        if (!plugin.getConfigManager().isWorldEnabled(event.getPlayer().getWorld())) return;
        if (!activeEvent.appliesToPlayer(event.getPlayer())) return;
        event.setCancelled(true);
    }
}
