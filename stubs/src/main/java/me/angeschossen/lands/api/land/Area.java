// Stand-in for the Lands API: me.angeschossen.lands.api.land.Area, a claimed area of a land.
package me.angeschossen.lands.api.land;

import org.bukkit.Location;

import standin.plugins.Box;

public class Area {
    private final Box box;

    /** Stand-in only: the columns between two corners, at every height. */
    public Area(Location corner1, Location corner2) {
        this.box = Box.of(corner1, corner2);
    }

    /** Stand-in only: whether the area covers the location. */
    public boolean contains(Location location) {
        return box.contains(location, true);
    }
}
