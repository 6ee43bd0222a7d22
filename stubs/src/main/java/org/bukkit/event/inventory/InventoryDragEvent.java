// Stand-in for the Paper API: org.bukkit.event.inventory.InventoryDragEvent, the cursor's stack spread over several slots.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private final ItemStack cursor;

    public InventoryDragEvent(InventoryView view, ItemStack newCursor) { super(view); cursor = newCursor; }

    /** The cursor after the drag. */
    public ItemStack getCursor() { return cursor; }
}
