// Stand-in for the Paper API: org.bukkit.event.player.PlayerItemDamageEvent, a player's tool or armour about to wear.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerItemDamageEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final int damage;

    public PlayerItemDamageEvent(Player player, int damage) { super(player); this.damage = damage; }

    public int getDamage() { return damage; }
}
