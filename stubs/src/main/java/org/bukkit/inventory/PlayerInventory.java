// Stand-in for the Paper API: org.bukkit.inventory.PlayerInventory, a player's 36 slots (0-8 the hotbar) and hands.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    void setItemInOffHand(ItemStack item);
}
