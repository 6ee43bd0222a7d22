// Stand-in for the WorldGuard API: com.sk89q.worldguard.platform.WorldGuardPlatform, holds the region container.
package com.sk89q.worldguard.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public class WorldGuardPlatform {
    private final RegionContainer container = new RegionContainer();

    public RegionContainer getRegionContainer() {
        return container;
    }
}
