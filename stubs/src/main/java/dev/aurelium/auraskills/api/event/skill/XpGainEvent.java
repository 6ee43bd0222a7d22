// Stand-in for the AuraSkills API: dev.aurelium.auraskills.api.event.skill.XpGainEvent, fired before a player gains skill XP.
package dev.aurelium.auraskills.api.event.skill;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Carries no skill or source and cannot be cancelled, unlike AuraSkills' XpGainEvent.
 */
public class XpGainEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private double amount;

    public XpGainEvent(Player player, double amount) {
        this.player = player;
        this.amount = amount;
    }

    public Player getPlayer() { return player; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
