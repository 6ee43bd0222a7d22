// Stand-in for the Paper API: org.bukkit.event.player.PlayerExpChangeEvent, a player about to receive experience.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerExpChangeEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private int amount;

    public PlayerExpChangeEvent(Player player, int amount) { super(player); this.amount = amount; }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
}
