// Stand-in for the WorldEdit API: com.sk89q.worldedit.EditSession, queues block changes and writes them to the world on close.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;

public class EditSession implements Extent, AutoCloseable {
    private final World world;
    private final Map<BlockVector3, BlockState> queued = new LinkedHashMap<>();

    EditSession(World world) {
        this.world = world;
    }

    /**
     * Void here; WorldEdit's returns whether a block changed.
     */
    @Override
    public void setBlock(BlockVector3 position, BlockState block) {
        queued.put(position, block);
    }

    /** Flushes the queued changes through Bukkit's block data. */
    @Override
    public void close() {
        queued.forEach((p, b) -> world.getBukkitWorld().getBlockAt(p.getX(), p.getY(), p.getZ())
            .setBlockData(Bukkit.createBlockData(b.getAsString())));
        queued.clear();
    }
}
