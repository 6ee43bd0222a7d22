// Stand-in for the Paper API: org.bukkit.event.inventory.InventoryDragEvent, the cursor's stack spread over several slots.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private final ItemStack oldCursor;
    private ItemStack cursor;
    private final Map<Integer, ItemStack> newItems;

    public InventoryDragEvent(InventoryView view, ItemStack newCursor, ItemStack oldCursor, Map<Integer, ItemStack> newItems) {
        super(view); this.cursor = newCursor; this.oldCursor = oldCursor; this.newItems = newItems;
    }

    /** The cursor after the drag. */
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack cursor) { this.cursor = cursor; }
    public ItemStack getOldCursor() { return oldCursor; }
    public Map<Integer, ItemStack> getNewItems() { return newItems; }
    public Set<Integer> getRawSlots() { return newItems.keySet(); }
}
