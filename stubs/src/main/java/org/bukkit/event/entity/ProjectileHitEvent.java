// Stand-in for the Paper API: org.bukkit.event.entity.ProjectileHitEvent, a projectile hitting a block or entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class ProjectileHitEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public ProjectileHitEvent(Projectile projectile) { super(projectile); }

    @Override public Projectile getEntity() { return (Projectile) entity; }
}
