// Stand-in for the Paper API: the Entity implementation, plus the host's side of projectiles hitting and falling blocks landing.
package standin;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
    UUID uuid = UUID.randomUUID();
    EntityType type;
    StandInWorld world;
    Location location;
    boolean valid = true, dead;
    private int fireTicks;
    private boolean glowing, silent;
    private Vector velocity = new Vector();
    private final StandInDataContainer data = new StandInDataContainer();

    /** Places the entity; called once by the world that spawns it. */
    void init(StandInWorld world, Location location, EntityType type) {
        this.world = world;
        this.location = location.clone();
        this.location.setWorld(world);
        this.type = type;
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    /** A copy. */
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return world; }

    @Override public boolean teleport(Location to) {
        if (to.getWorld() != world) {
            world.entities.remove(uuid);
            world = (StandInWorld) to.getWorld();
            world.entities.put(uuid, this);
        }
        location = to.clone();
        return true;
    }

    @Override public boolean isValid() { return valid && !dead; }
    @Override public boolean isDead() { return dead || !valid; }

    @Override public void remove() {
        valid = false;
        world.entities.remove(uuid);
    }

    /**
     * Only a block of type WATER counts, so an entity in a waterlogged block is not in water here,
     * unlike on a server.
     */
    @Override public boolean isInWater() { return location.getBlock().getType() == Material.WATER; }
    public int getFireTicks() { return fireTicks; }
    @Override public void setFireTicks(int ticks) { fireTicks = ticks; }
    @Override public void setGlowing(boolean glowing) { this.glowing = glowing; }
    @Override public boolean isSilent() { return silent; }
    @Override public void setSilent(boolean silent) { this.silent = silent; }
    /**
     * Velocity is only stored, and tick never moves the entity by it, unlike on a server.
     */
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** One server tick: burning counts down. */
    void tick() {
        if (fireTicks > 0) fireTicks--;
    }

    /** Host action: this projectile hits a block (ProjectileHitEvent), then is gone, as an egg or snowball is. */
    public void hit(Block block) {
        if (!(this instanceof Projectile p)) throw new IllegalStateException(type + " is not a projectile");
        location = block.getLocation().add(0.5, 1, 0.5);
        ProjectileHitEvent event = new ProjectileHitEvent(p);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) remove();
    }

    /** Host action: this falling block lands where it is (EntityChangeBlockEvent; the block is placed unless cancelled). */
    public void land() {
        if (!(this instanceof FallingBlock f)) throw new IllegalStateException(type + " is not a falling block");
        Block at = location.getBlock();
        EntityChangeBlockEvent event = new EntityChangeBlockEvent(this, at);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) at.setBlockData(f.getBlockData());
        remove();
    }

    @Override public String toString() { return getClass().getSimpleName() + "{" + type + ", " + uuid + "}"; }
}
