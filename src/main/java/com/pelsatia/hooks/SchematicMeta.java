package com.pelsatia.hooks;

/**
 * Schematic bounds relative to the clipboard origin (inclusive), and the number of blocks a paste
 * writes.
 */
public record SchematicMeta(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int volume) {

    public int spanX() {
        // Bounds are inclusive, so minX 0 and maxX 4 give a span of 5.
        return maxX - minX + 1;
    }

    public int spanZ() {
        return maxZ - minZ + 1;
    }
}
