// Stand-in for the GriefPrevention API: me.ryanhamshire.GriefPrevention.Claim, a claimed area.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.Location;

import standin.plugins.Box;

public class Claim {
    private final Box box;

    Claim(Location corner1, Location corner2) {
        this.box = Box.of(corner1, corner2);
    }

    public boolean contains(Location location, boolean ignoreHeight) {
        return box.contains(location, ignoreHeight);
    }
}
