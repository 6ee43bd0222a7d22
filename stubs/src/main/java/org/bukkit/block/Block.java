// Stand-in for the Paper API: org.bukkit.block.Block, one block position in a world.
package org.bukkit.block;

import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();
    void setType(Material type);
    void setType(Material type, boolean applyPhysics);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    void setBlockData(BlockData data, boolean applyPhysics);
    BlockState getState();
    Block getRelative(int dx, int dy, int dz);
    Location getLocation();
    World getWorld();
    int getX();
    int getY();
    int getZ();
    boolean isEmpty();
    byte getLightFromSky();
    Collection<ItemStack> getDrops(ItemStack tool);
}
