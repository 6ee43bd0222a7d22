// Stand-in for the WorldGuard API: com.sk89q.worldguard.protection.association.Associables, ready-made subjects.
package com.sk89q.worldguard.protection.association;

import com.sk89q.worldguard.domains.Association;

public final class Associables {
    private Associables() {}

    /**
     * The association is ignored, whereas WorldGuard's subject reports it for every region.
     */
    public static RegionAssociable constant(Association association) {
        return new RegionAssociable() {};
    }
}
