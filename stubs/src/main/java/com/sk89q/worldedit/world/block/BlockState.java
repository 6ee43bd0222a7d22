// Stand-in for the WorldEdit API: com.sk89q.worldedit.world.block.BlockState, a block with its properties ("minecraft:oak_stairs[facing=north]").
package com.sk89q.worldedit.world.block;

public class BlockState {
    private final String data;

    public BlockState(String data) {
        this.data = data;
    }

    public BlockType getBlockType() {
        int bracket = data.indexOf('[');
        return new BlockType(bracket < 0 ? data : data.substring(0, bracket));
    }

    public String getAsString() {
        return data;
    }
}
