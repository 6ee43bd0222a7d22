// Stand-in for the WorldEdit API: reader of Sponge schematics (.schem, gzip NBT, versions 2 and 3) into a Clipboard.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;

/**
 * Blocks are palette indices written as varints, x fastest, then z, then y. The origin is (0,0,0)
 * and Offset (default 0,0,0) is the minimum corner relative to it, as the format describes.
 */
final class SpongeSchematicReader implements ClipboardReader {
    private final InputStream in;

    SpongeSchematicReader(InputStream in) {
        this.in = in;
    }

    @Override
    public Clipboard read() throws IOException {
        CompoundBinaryTag root = BinaryTagIO.unlimitedReader().read(in, BinaryTagIO.Compression.GZIP);
        if (root.get("Schematic") instanceof CompoundBinaryTag inner) root = inner; // version 3 nests it
        // Version 3 keeps Palette and Data in "Blocks"; version 2 has Palette and BlockData at the top.
        CompoundBinaryTag blocks = root.get("Blocks") instanceof CompoundBinaryTag b ? b : root;
        CompoundBinaryTag palette = blocks.getCompound("Palette");
        byte[] data = blocks == root ? root.getByteArray("BlockData") : blocks.getByteArray("Data");
        int w = root.getShort("Width") & 0xFFFF, h = root.getShort("Height") & 0xFFFF, l = root.getShort("Length") & 0xFFFF;
        if (w * h * l == 0) throw new IOException("Empty or unreadable schematic");

        Map<Integer, BlockState> byIndex = new HashMap<>();
        for (String key : palette.keySet()) byIndex.put(palette.getInt(key), new BlockState(key));
        BlockState[] states = new BlockState[w * h * l];
        int pos = 0;
        for (int n = 0; n < states.length; n++) {
            int value = 0, shift = 0;
            byte b;
            do {
                if (pos >= data.length) throw new IOException("Block data too short");
                b = data[pos++];
                value |= (b & 0x7F) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
            states[n] = byIndex.get(value);
            if (states[n] == null) throw new IOException("Bad block index " + value);
        }

        // Block entities, entities and biomes are never read, unlike WorldEdit's reader.
        int[] offset = root.getIntArray("Offset", new int[3]);
        BlockVector3 min = BlockVector3.at(offset[0], offset[1], offset[2]);
        return new Clipboard(BlockVector3.at(0, 0, 0), min,
            BlockVector3.at(offset[0] + w - 1, offset[1] + h - 1, offset[2] + l - 1), states);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
