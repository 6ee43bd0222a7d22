/*
 * Cancels damage to players from configured causes while the active event applies. activateEffect
 * caches the immune DamageCause values from the event's immune-causes list. onEntityDamage then
 * cancels a player's damage only when the player's world is enabled, the event applies to that
 * player, the player is not in creative or spectator mode, and the cause is in the set. Both
 * deactivate forms clear the event and the set, which stops all cancelling.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public class DamageImmunityHandler implements EventEffectHandler, Listener {
    
    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    /**
     * Null while inactive, and empty when the config names no valid causes; onEntityDamage treats
     * both cases as nothing to cancel.
     */
    private Set<EntityDamageEvent.DamageCause> cachedImmuneCauses;

    public DamageImmunityHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.DAMAGE_IMMUNITY;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        this.activeEvent = event;
        this.cachedImmuneCauses = parseImmuneCauses(event);
    }

    @Override
    public void deactivateEffect() {
        this.activeEvent = null;
        this.cachedImmuneCauses = null;
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        this.activeEvent = null;
        this.cachedImmuneCauses = null;
    }

    private Set<EntityDamageEvent.DamageCause> parseImmuneCauses(WorldEvent event) {
        Set<EntityDamageEvent.DamageCause> causes = new HashSet<>();
        Object causesObj = event.getEffectData().get("immune-causes");
        // A missing or non-list value gives an empty set, so the handler counts as active but
        // cancels nothing.
        if (causesObj instanceof List) {
            List<?> causesList = (List<?>) causesObj;
            for (Object causeName : causesList) {
                try {
                    // Names are upper-cased, so "fall" matches FALL. Unknown names are logged and
                    // skipped, and the remaining causes still apply.
                    causes.add(EntityDamageEvent.DamageCause.valueOf(causeName.toString().toUpperCase()));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid damage cause in event '" + event.getName() + "': " + causeName);
                }
            }
        }
        return causes;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (cachedImmuneCauses == null || cachedImmuneCauses.isEmpty()) return;
        if (!(event.getEntity() instanceof Player)) return;
        
        Player player = (Player) event.getEntity();
        // The plugin-wide world check comes first; the event's own player check follows.
        if (!plugin.getConfigManager().isWorldEnabled(player.getWorld())) return;
        
        if (activeEvent != null && activeEvent.appliesToPlayer(player)) {
            // Check gamemode (players only)
            if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
                // Creative and spectator players are left to normal handling, and their damage
                // events pass through unchanged.
                return;
            }
            
            // Only causes listed in the set are cancelled; every other damage type reaches the
            // player as usual.
            if (cachedImmuneCauses.contains(event.getCause())) {
                event.setCancelled(true);
                
                plugin.getLogger().fine("Cancelled " + event.getCause() + " damage for " + player.getName());
            }
        }
    }
}
