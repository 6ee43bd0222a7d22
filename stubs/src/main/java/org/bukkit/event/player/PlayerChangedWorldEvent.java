// Stand-in for the Paper API: org.bukkit.event.player.PlayerChangedWorldEvent, a player now in another world.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerChangedWorldEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    public PlayerChangedWorldEvent(Player player) { super(player); }
}
