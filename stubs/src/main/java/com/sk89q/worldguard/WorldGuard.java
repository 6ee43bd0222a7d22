// Stand-in for the WorldGuard API: com.sk89q.worldguard.WorldGuard, the entry point to the platform and its regions.
package com.sk89q.worldguard;

import com.sk89q.worldguard.platform.WorldGuardPlatform;

public final class WorldGuard {
    private static WorldGuard instance = new WorldGuard();
    private final WorldGuardPlatform platform = new WorldGuardPlatform();

    public static WorldGuard getInstance() {
        return instance;
    }

    /** Stand-in only: a fresh instance with no regions (a new server run). */
    public static WorldGuard reset() {
        return instance = new WorldGuard();
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }
}
