// Stand-in for the MythicMobs API: io.lumine.mythic.core.mobs.ActiveMob, a spawned mythic mob.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.mobs.MythicMob;

import org.bukkit.entity.Entity;

public class ActiveMob {
    private final MythicMob type;
    private final Entity entity;
    private final double level;

    ActiveMob(MythicMob type, Entity entity, double level) {
        this.type = type;
        this.entity = entity;
        this.level = level;
    }

    public MythicMob getType() { return type; }
    public Entity getEntity() { return entity; }
    public double getLevel() { return level; }
}
