// Stand-in for the WorldEdit API: com.sk89q.worldedit.math.Vector3, a position with fractions.
package com.sk89q.worldedit.math;

public final class Vector3 {
    private final double x, y, z;

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block containing this point. */
    public BlockVector3 toBlockPoint() {
        return BlockVector3.at((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
