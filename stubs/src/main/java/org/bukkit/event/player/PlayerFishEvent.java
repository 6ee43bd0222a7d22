// Stand-in for the Paper API: org.bukkit.event.player.PlayerFishEvent, a step of fishing (a catch coming in).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final Entity caught;
    private final State state;
    private final int exp;

    public PlayerFishEvent(Player player, Entity caught, State state, int exp) { super(player); this.caught = caught; this.state = state; this.exp = exp; }

    /** The caught entity (an Item for a fish), or null. */
    public Entity getCaught() { return caught; }
    public State getState() { return state; }
    public int getExpToDrop() { return exp; }

    public enum State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE, LURED }
}
