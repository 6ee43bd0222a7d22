// Stand-in for the Paper API: org.bukkit.event.entity.EntityExplodeEvent, an exploding entity (creeper, TNT).
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final List<Block> blocks;

    public EntityExplodeEvent(Entity what, List<Block> blocks) { super(what); this.blocks = blocks; }

    /** The blocks the explosion destroys; handlers may remove some. */
    public List<Block> blockList() { return blocks; }
}
