// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.Extent, something blocks can be set in.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

public interface Extent {
    /**
     * Void here; WorldEdit's setBlock returns a boolean.
     */
    void setBlock(BlockVector3 position, BlockState block);
}
