/*
 * Loads a schematic file into a WorldEdit clipboard and wraps it in a SchematicSession. The
 * session records the bounds and the block positions relative to the clipboard origin, and holds a
 * deferred paste that reuses the same clipboard. open does all file reading up front, and each
 * later paste call only writes into the world.
 */
package com.pelsatia.hooks;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.block.BlockState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/**
 * WorldEdit-backed {@link SchematicPaster}. Loaded only when WorldEdit is present.
 */
public final class WorldEditSchematicPaster implements SchematicPaster {

    @Override
    public SchematicSession open(File file, boolean ignoreAirBlocks) throws IOException {
        Clipboard clipboard = readClipboard(file);

        BlockVector3 origin = clipboard.getOrigin();
        BlockVector3 min = clipboard.getMinimumPoint();
        BlockVector3 max = clipboard.getMaximumPoint();
        // Bounds become offsets from the clipboard origin. For example, origin (10,64,10) with
        // minimum point (8,60,12) gives minX -2, minY -4, minZ 2.
        int minX = min.getX() - origin.getX();
        int minY = min.getY() - origin.getY();
        int minZ = min.getZ() - origin.getZ();
        int maxX = max.getX() - origin.getX();
        int maxY = max.getY() - origin.getY();
        int maxZ = max.getZ() - origin.getZ();

        List<int[]> offsets = new ArrayList<>();
        int blockCount = 0;
        // Every region position is visited. When ignoreAirBlocks is set, air is skipped, so
        // blockCount and the offsets match what the paste writes. Otherwise the count equals the
        // region volume.
        for (BlockVector3 pos : clipboard.getRegion()) {
            BlockState state = clipboard.getBlock(pos);
            boolean air = state.getBlockType().getMaterial().isAir();
            if (ignoreAirBlocks && air) continue;
            blockCount++;
            offsets.add(new int[] {
                pos.getX() - origin.getX(),
                pos.getY() - origin.getY(),
                pos.getZ() - origin.getZ()
            });
        }

        SchematicMeta meta = new SchematicMeta(minX, minY, minZ, maxX, maxY, maxZ, blockCount);
        // The lambda captures the loaded clipboard, so the file is read once and each paste call
        // reuses it.
        return new SchematicSession(meta, offsets, loc -> pasteClipboard(clipboard, loc, ignoreAirBlocks));
    }

    private static void pasteClipboard(Clipboard clipboard, Location clipboardOrigin, boolean ignoreAirBlocks)
            throws Exception {
        // try-with-resources closes the edit session after the paste completes, which finishes its
        // world changes.
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(
            BukkitAdapter.adapt(clipboardOrigin.getWorld()))) {
            Operations.complete(
                new ClipboardHolder(clipboard)
                    .createPaste(editSession)
                    .to(BlockVector3.at(
                        clipboardOrigin.getBlockX(),
                        clipboardOrigin.getBlockY(),
                        clipboardOrigin.getBlockZ()))
                    .ignoreAirBlocks(ignoreAirBlocks)
                    .build());
        }
    }

    private static Clipboard readClipboard(File file) throws IOException {
        // The format is detected from the file first. If that fails, the format registered under
        // the "schem" alias is tried, and only when neither exists is an IOException thrown.
        ClipboardFormat format = ClipboardFormats.findByFile(file);
        if (format == null) {
            format = ClipboardFormats.findByAlias("schem");
        }
        if (format == null) {
            throw new IOException("Unknown schematic format: " + file.getName());
        }
        // Both the stream and the reader are closed once the clipboard has been read.
        try (FileInputStream stream = new FileInputStream(file);
             ClipboardReader reader = format.getReader(stream)) {
            return reader.read();
        }
    }
}
