// Stand-in for the WorldEdit API: com.sk89q.worldedit.util.Location, a point in a WorldEdit world.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.world.World;

public class Location {
    private final World world;
    private final Vector3 position;

    public Location(World world, Vector3 position) {
        this.world = world;
        this.position = position;
    }

    public World getExtent() {
        return world;
    }

    public Vector3 toVector() {
        return position;
    }
}
