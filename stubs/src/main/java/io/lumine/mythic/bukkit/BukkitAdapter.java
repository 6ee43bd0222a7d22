// Stand-in for the MythicMobs API: io.lumine.mythic.bukkit.BukkitAdapter, converts Bukkit locations to MythicMobs ones and back.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractLocation;

import org.bukkit.Location;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static AbstractLocation adapt(Location location) {
        return new AbstractLocation(location.clone());
    }
}
