// Stand-in for the Paper API: org.bukkit.event.entity.EntityChangeBlockEvent, an entity changing a block (a falling block landing).
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityChangeBlockEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final Block block;

    public EntityChangeBlockEvent(Entity what, Block block) { super(what); this.block = block; }

    public Block getBlock() { return block; }
}
