// Stand-in for the Paper API: org.bukkit.event.inventory.InventoryClickEvent, a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private final int rawSlot;
    private final ClickType click;
    private final ItemStack current;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot; this.click = click;
        // Read once here, unlike Paper, whose getCurrentItem reads the slot at each call; an
        // out-of-range raw slot gives null.
        current = rawSlot >= 0 && rawSlot < view.countSlots() ? view.getItem(rawSlot) : null;
    }

    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public ItemStack getCurrentItem() { return current; }
    /** The item on the player's cursor. */
    public ItemStack getCursor() { return getView().getPlayer().getItemOnCursor(); }
}
