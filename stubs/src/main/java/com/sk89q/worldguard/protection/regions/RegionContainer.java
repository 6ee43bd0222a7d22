// Stand-in for the WorldGuard API: com.sk89q.worldguard.protection.regions.RegionContainer, a region manager per world.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionContainer {
    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();

    /** The world's manager, created empty on first use. */
    public RegionManager get(World world) {
        return managers.computeIfAbsent(world.getBukkitWorld().getName(), n -> new RegionManager());
    }

    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }
}
