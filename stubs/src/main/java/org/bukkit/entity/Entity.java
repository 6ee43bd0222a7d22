// Stand-in for the Paper API: org.bukkit.entity.Entity, anything that exists in a world apart from blocks.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends PersistentDataHolder {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean isValid();
    boolean isDead();
    void remove();
    boolean isInWater();
    void setFireTicks(int ticks);
    void setGlowing(boolean glowing);
    boolean isSilent();
    void setSilent(boolean silent);
    void setVelocity(Vector velocity);
}
