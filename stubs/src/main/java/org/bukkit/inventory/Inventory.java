// Stand-in for the Paper API: org.bukkit.inventory.Inventory, a fixed number of item slots.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Location;
import org.bukkit.Material;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    /** Adds the stacks, filling partial stacks first; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    boolean contains(Material material);
    boolean isEmpty();
    void clear();
    InventoryHolder getHolder();
    Location getLocation();
}
