// Stand-in for the Paper API: org.bukkit.event.block.BlockExplodeEvent, an explosion with no entity source.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final List<Block> blocks;

    public BlockExplodeEvent(Block what, List<Block> blocks) { super(what); this.blocks = blocks; }

    /** The blocks the explosion destroys; handlers may remove some. */
    public List<Block> blockList() { return blocks; }
}
