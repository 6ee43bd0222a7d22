// Stand-in for the Paper API: org.bukkit.inventory.InventoryView, an open inventory window (top) over the player's own (bottom).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    Component title();
    /** Raw slots number the top inventory first, then the bottom one. */
    ItemStack getItem(int rawSlot);
    void setItem(int rawSlot, ItemStack item);
    int countSlots();
    Inventory getInventory(int rawSlot);
}
