// Stand-in for the WorldGuard API: com.sk89q.worldguard.protection.regions.RegionQuery, answers flag questions at a point.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.StateFlag;

/**
 * Each flag resolves over the regions containing the point: DENY if any of them denies, else ALLOW
 * if any allows, else the flag's default. True when every flag resolves to ALLOW. Membership is not
 * modelled, so the subject does not change the answer.
 */
public class RegionQuery {
    private final RegionContainer container;

    RegionQuery(RegionContainer container) {
        this.container = container;
    }

    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        return testState(location, (RegionAssociable) player, flags);
    }

    /**
     * Priority is ignored, whereas WorldGuard lets a higher-priority region's value override lower
     * ones.
     */
    public boolean testState(Location location, RegionAssociable subject, StateFlag... flags) {
        BlockVector3 point = location.toVector().toBlockPoint();
        Iterable<ProtectedRegion> regions = container.get(location.getExtent()).getApplicableRegions(point);
        for (StateFlag flag : flags) {
            StateFlag.State state = flag.getDefault();
            for (ProtectedRegion r : regions) {
                StateFlag.State s = r.getFlag(flag);
                if (s == StateFlag.State.DENY) return false;
                if (s != null) state = s;
            }
            if (state == StateFlag.State.DENY) return false;
        }
        return true;
    }
}
