// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.clipboard.Clipboard, a box of block states with an origin.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.ArrayList;
import java.util.List;

public class Clipboard {
    private final BlockVector3 origin, min, max;
    private final BlockState[] blocks; // index x + z * width + y * width * length, relative to min

    public Clipboard(BlockVector3 origin, BlockVector3 min, BlockVector3 max, BlockState[] blocks) {
        this.origin = origin;
        this.min = min;
        this.max = max;
        this.blocks = blocks;
    }

    public BlockVector3 getOrigin() { return origin; }
    public BlockVector3 getMinimumPoint() { return min; }
    public BlockVector3 getMaximumPoint() { return max; }

    /** Every position of the box, x fastest, then z, then y. */
    public Iterable<BlockVector3> getRegion() {
        List<BlockVector3> all = new ArrayList<>(blocks.length);
        for (int y = min.getY(); y <= max.getY(); y++)
            for (int z = min.getZ(); z <= max.getZ(); z++)
                for (int x = min.getX(); x <= max.getX(); x++) all.add(BlockVector3.at(x, y, z));
        return all;
    }

    /**
     * No bounds check: an outside point reads another cell or throws, where WorldEdit's clipboard
     * gives air.
     */
    public BlockState getBlock(BlockVector3 p) {
        int w = max.getX() - min.getX() + 1, l = max.getZ() - min.getZ() + 1;
        return blocks[(p.getX() - min.getX()) + (p.getZ() - min.getZ()) * w + (p.getY() - min.getY()) * w * l];
    }
}
