// Stand-in for the MythicMobs API: io.lumine.mythic.api.adapters.AbstractLocation, a platform-neutral location.
package io.lumine.mythic.api.adapters;

import org.bukkit.Location;

public class AbstractLocation {
    private final Location location;

    public AbstractLocation(Location location) {
        this.location = location;
    }

    /** Stand-in only: the Bukkit location it came from (a copy). */
    public Location toBukkit() {
        return location.clone();
    }
}
