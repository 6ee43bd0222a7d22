/*
 * Lets a handler put its effect back on a single player for an event, and optionally take it off
 * again.
 */
package com.pelsatia.handlers;

import com.pelsatia.models.WorldEvent;

import org.bukkit.entity.Player;

public interface PlayerEffectReapplicable {
    void reapplyEffectToPlayer(Player player, WorldEvent event);

    default void clearEffectFromPlayer(Player player, WorldEvent event) {
    }
}
