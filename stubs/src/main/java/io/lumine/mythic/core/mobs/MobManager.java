// Stand-in for the MythicMobs API: io.lumine.mythic.core.mobs.MobManager, known mob types and the mobs spawned from them.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.mobs.MythicMob;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

public class MobManager {
    private final Map<String, MythicMob> mobs = new ConcurrentHashMap<>();
    private final List<ActiveMob> active = new CopyOnWriteArrayList<>();

    /** Stand-in only: declares a mob id (as a MythicMobs config file would) spawning the given entity type. */
    public MythicMob register(String id, EntityType base) {
        MythicMob mob = new MythicMob(base);
        mobs.put(id, mob);
        return mob;
    }

    public Optional<MythicMob> getMythicMob(String id) {
        return Optional.ofNullable(mobs.get(id));
    }

    /** Spawns the mob's base entity; null for an unknown id. */
    public ActiveMob spawnMob(String id, AbstractLocation at, double level) {
        MythicMob type = mobs.get(id);
        if (type == null) return null;
        Location loc = at.toBukkit();
        loc.getWorld().spawnEntity(loc, type.getEntityType());
        ActiveMob mob = new ActiveMob();
        active.add(mob);
        return mob;
    }

    /** The mobs spawned so far, in order. */
    public Collection<ActiveMob> getActiveMobs() {
        return active;
    }
}
