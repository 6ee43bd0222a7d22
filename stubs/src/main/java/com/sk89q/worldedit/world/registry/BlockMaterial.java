// Stand-in for the WorldEdit API: com.sk89q.worldedit.world.registry.BlockMaterial, properties of a block type.
package com.sk89q.worldedit.world.registry;

public interface BlockMaterial {
    boolean isAir();
}
