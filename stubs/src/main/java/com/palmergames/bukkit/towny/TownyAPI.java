// Stand-in for the Towny API: com.palmergames.bukkit.towny.TownyAPI, tells town land from wilderness.
package com.palmergames.bukkit.towny;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;

import standin.plugins.Box;

public class TownyAPI {
    private static TownyAPI instance = new TownyAPI();
    private final List<Box> towns = new CopyOnWriteArrayList<>();

    public static TownyAPI getInstance() {
        return instance;
    }

    /** Stand-in only: a fresh instance with no towns (a new server run). */
    public static TownyAPI reset() {
        return instance = new TownyAPI();
    }

    /** Stand-in only: makes the columns between two corners town land, at every height. */
    public void addTown(Location corner1, Location corner2) {
        towns.add(Box.of(corner1, corner2));
    }

    public boolean isWilderness(Location location) {
        return towns.stream().noneMatch(t -> t.contains(location, true));
    }
}
