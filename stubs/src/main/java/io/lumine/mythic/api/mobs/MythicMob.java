// Stand-in for the MythicMobs API: io.lumine.mythic.api.mobs.MythicMob, a configured mob type over a vanilla entity type.
package io.lumine.mythic.api.mobs;

import org.bukkit.entity.EntityType;

public class MythicMob {
    private final EntityType base;

    public MythicMob(EntityType base) {
        this.base = base;
    }

    public EntityType getEntityType() {
        return base;
    }
}
