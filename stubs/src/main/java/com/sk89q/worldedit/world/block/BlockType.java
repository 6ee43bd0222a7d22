// Stand-in for the WorldEdit API: com.sk89q.worldedit.world.block.BlockType, a block type by id ("minecraft:stone").
package com.sk89q.worldedit.world.block;

import com.sk89q.worldedit.world.registry.BlockMaterial;

public class BlockType {
    private final String id;

    BlockType(String id) {
        this.id = id.contains(":") ? id : "minecraft:" + id;
    }

    public BlockMaterial getMaterial() {
        boolean air = id.equals("minecraft:air") || id.equals("minecraft:cave_air") || id.equals("minecraft:void_air");
        return () -> air;
    }
}
