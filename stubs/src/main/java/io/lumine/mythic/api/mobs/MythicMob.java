// Stand-in for the MythicMobs API: io.lumine.mythic.api.mobs.MythicMob, a configured mob type over a vanilla entity type.
package io.lumine.mythic.api.mobs;

import org.bukkit.entity.EntityType;

public class MythicMob {
    private final String internalName;
    private final EntityType base;

    public MythicMob(String internalName, EntityType base) {
        this.internalName = internalName;
        this.base = base;
    }

    public String getInternalName() {
        return internalName;
    }

    public EntityType getEntityType() {
        return base;
    }
}
