// Stand-in for the Paper API: org.bukkit.event.inventory.InventoryClickEvent, a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private final int rawSlot, hotbarKey;
    private final ClickType click;
    private ItemStack current;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarKey) {
        super(view);
        this.rawSlot = rawSlot; this.click = click; this.hotbarKey = hotbarKey;
        current = rawSlot >= 0 && rawSlot < view.countSlots() ? view.getItem(rawSlot) : null;
    }

    public int getRawSlot() { return rawSlot; }
    /** The slot within the clicked inventory: the player's storage rows (9-35) come before the hotbar (0-8). */
    public int getSlot() {
        int top = getView().getTopInventory().getSize(), i = rawSlot - top;
        return rawSlot < top ? rawSlot : i < 27 ? i + 9 : i - 27;
    }
    public Inventory getClickedInventory() { return rawSlot < 0 ? null : getView().getInventory(rawSlot); }
    public ClickType getClick() { return click; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public int getHotbarButton() { return hotbarKey; }
    public ItemStack getCurrentItem() { return current; }
    public void setCurrentItem(ItemStack item) { current = item; if (rawSlot >= 0) getView().setItem(rawSlot, item); }
    /** The item on the player's cursor. */
    public ItemStack getCursor() { return getView().getPlayer().getItemOnCursor(); }
}
