package com.pelsatia.hooks;

import java.util.List;

import org.bukkit.Location;

/**
 * One loaded clipboard plus metadata. Paste runs later.
 */
public final class SchematicSession {

    private final SchematicMeta meta;
    private final List<int[]> snapshotOffsets;
    /**
     * Holds the loaded clipboard inside a closure, so a session can be pasted again without
     * rereading the file.
     */
    private final PasteOp pasteOp;

    public SchematicSession(SchematicMeta meta, List<int[]> snapshotOffsets, PasteOp pasteOp) {
        this.meta = meta;
        this.snapshotOffsets = snapshotOffsets;
        this.pasteOp = pasteOp;
    }

    public SchematicMeta meta() { return meta; }

    /** Relative offsets (dx, dy, dz) from paste origin for world snapshot. */
    public List<int[]> snapshotOffsets() { return snapshotOffsets; }

    public void paste(Location clipboardOrigin) throws Exception {
        pasteOp.paste(clipboardOrigin);
    }

    @FunctionalInterface
    public interface PasteOp {
        void paste(Location clipboardOrigin) throws Exception;
    }
}
