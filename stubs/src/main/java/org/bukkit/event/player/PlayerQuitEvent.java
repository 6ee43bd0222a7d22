// Stand-in for the Paper API: org.bukkit.event.player.PlayerQuitEvent, a player leaving the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerQuitEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }

    public PlayerQuitEvent(Player who) { super(who); }
}
