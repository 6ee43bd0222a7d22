// Stand-in for the WorldEdit API: com.sk89q.worldedit.session.PasteBuilder, builds the operation that copies a clipboard into an extent.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

public class PasteBuilder {
    private final Clipboard clipboard;
    private final Extent target;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);
    private boolean ignoreAir;

    PasteBuilder(Clipboard clipboard, Extent target) {
        this.clipboard = clipboard;
        this.target = target;
    }

    /** Where the clipboard's origin lands. */
    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    public PasteBuilder ignoreAirBlocks(boolean ignoreAir) {
        this.ignoreAir = ignoreAir;
        return this;
    }

    public Operation build() {
        // Copies block states only, in one pass; WorldEdit's paste also copies the clipboard's
        // entities by default.
        return () -> {
            BlockVector3 o = clipboard.getOrigin();
            for (BlockVector3 p : clipboard.getRegion()) {
                BlockState state = clipboard.getBlock(p);
                if (ignoreAir && state.getBlockType().getMaterial().isAir()) continue;
                target.setBlock(BlockVector3.at(to.getX() + p.getX() - o.getX(), to.getY() + p.getY() - o.getY(),
                    to.getZ() + p.getZ() - o.getZ()), state);
            }
            return null;
        };
    }
}
