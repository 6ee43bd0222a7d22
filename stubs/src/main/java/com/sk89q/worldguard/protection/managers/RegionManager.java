// Stand-in for the WorldGuard API: com.sk89q.worldguard.protection.managers.RegionManager, the regions of one world, in memory.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    /** By exact id. */
    public ProtectedRegion getRegion(String id) {
        // Case-sensitive here, since ids are kept as given; WorldGuard's lookup ignores case.
        return regions.get(id);
    }

    public Map<String, ProtectedRegion> getRegions() {
        return Collections.unmodifiableMap(regions);
    }

    public ApplicableRegionSet getApplicableRegions(BlockVector3 point) {
        List<ProtectedRegion> hits = regions.values().stream().filter(r -> r.contains(point)).toList();
        return new ApplicableRegionSet(hits);
    }
}
