// Stand-in for the Paper API: io.papermc.paper.block.TileStateInventoryHolder, a block state holding an inventory.
package io.papermc.paper.block;

import org.bukkit.block.BlockState;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface TileStateInventoryHolder extends BlockState, InventoryHolder {
    /** The live inventory of the block in the world. */
    @Override Inventory getInventory();
    /** This snapshot's copy, written to the block by update(). */
    Inventory getSnapshotInventory();
}
