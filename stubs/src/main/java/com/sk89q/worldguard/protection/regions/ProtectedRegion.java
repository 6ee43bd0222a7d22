// Stand-in for the WorldGuard API: com.sk89q.worldguard.protection.regions.ProtectedRegion, a named region with flags.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.HashMap;
import java.util.Map;

public abstract class ProtectedRegion {
    private final String id;
    protected final BlockVector3 min, max;
    private final Map<StateFlag, StateFlag.State> flags = new HashMap<>();

    protected ProtectedRegion(String id, BlockVector3 min, BlockVector3 max) {
        // Keeps the id as given; WorldGuard lowercases region ids and rejects invalid ones.
        this.id = id;
        this.min = min;
        this.max = max;
    }

    public String getId() { return id; }
    public BlockVector3 getMinimumPoint() { return min; }
    public BlockVector3 getMaximumPoint() { return max; }

    public abstract boolean contains(BlockVector3 point);

    public void setFlag(StateFlag flag, StateFlag.State value) {
        if (value == null) flags.remove(flag);
        else flags.put(flag, value);
    }

    public StateFlag.State getFlag(StateFlag flag) {
        return flags.get(flag);
    }
}
