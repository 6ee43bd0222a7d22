// Stand-in for the Paper API: org.bukkit.entity.Entity, anything that exists in a world apart from blocks.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends PersistentDataHolder {
    UUID getUniqueId();
    EntityType getType();
    String getName();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean isValid();
    boolean isDead();
    void remove();
    boolean isInWater();
    boolean isOnGround();
    int getFireTicks();
    void setFireTicks(int ticks);
    boolean isGlowing();
    void setGlowing(boolean glowing);
    boolean isSilent();
    void setSilent(boolean silent);
    Vector getVelocity();
    void setVelocity(Vector velocity);
    Component customName();
    void customName(Component name);
    boolean isCustomNameVisible();
    void setCustomNameVisible(boolean visible);
    List<Entity> getNearbyEntities(double x, double y, double z);
}
