// Stand-in for the Paper API: the classes behind each entity interface (so a spawned ZOMBIE is a Zombie and a Monster) and the factory.
package standin;

import java.util.Map;
import java.util.function.Supplier;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.projectiles.ProjectileSource;

public final class Entities {
    private Entities() {}

    public static class ZombieImpl extends StandInLivingEntity implements Zombie {}
    public static class HuskImpl extends StandInLivingEntity implements Husk {}
    public static class DrownedImpl extends StandInLivingEntity implements Drowned {}
    public static class SkeletonImpl extends StandInLivingEntity implements Skeleton {}
    public static class StrayImpl extends StandInLivingEntity implements Stray {}
    public static class WitherSkeletonImpl extends StandInLivingEntity implements WitherSkeleton {}
    public static class CreeperImpl extends StandInLivingEntity implements Creeper {}
    public static class SpiderImpl extends StandInLivingEntity implements Spider {}
    public static class CaveSpiderImpl extends StandInLivingEntity implements CaveSpider {}
    public static class EndermanImpl extends StandInLivingEntity implements Enderman {}
    public static class WitchImpl extends StandInLivingEntity implements Witch {}
    public static class BlazeImpl extends StandInLivingEntity implements Blaze {}
    public static class PillagerImpl extends StandInLivingEntity implements Pillager {}
    public static class VindicatorImpl extends StandInLivingEntity implements Vindicator {}
    public static class PhantomImpl extends StandInLivingEntity implements Phantom {}
    public static class SlimeImpl extends StandInLivingEntity implements Slime {}
    public static class ChickenImpl extends StandInLivingEntity implements Chicken {}
    public static class CowImpl extends StandInLivingEntity implements Cow {}
    public static class PigImpl extends StandInLivingEntity implements Pig {}
    public static class SheepImpl extends StandInLivingEntity implements Sheep {}
    public static class MonsterImpl extends StandInLivingEntity implements Monster {}
    public static class AnimalsImpl extends StandInLivingEntity implements Animals {}
    public static class MobImpl extends StandInLivingEntity implements Mob {}

    private static final Map<Class<? extends Entity>, Supplier<StandInEntity>> BY_CLASS = Map.ofEntries(
        Map.entry(Zombie.class, ZombieImpl::new), Map.entry(Husk.class, HuskImpl::new), Map.entry(Drowned.class, DrownedImpl::new),
        Map.entry(Skeleton.class, SkeletonImpl::new), Map.entry(Stray.class, StrayImpl::new),
        Map.entry(WitherSkeleton.class, WitherSkeletonImpl::new), Map.entry(Creeper.class, CreeperImpl::new),
        Map.entry(Spider.class, SpiderImpl::new), Map.entry(CaveSpider.class, CaveSpiderImpl::new),
        Map.entry(Enderman.class, EndermanImpl::new), Map.entry(Witch.class, WitchImpl::new), Map.entry(Blaze.class, BlazeImpl::new),
        Map.entry(Pillager.class, PillagerImpl::new), Map.entry(Vindicator.class, VindicatorImpl::new),
        Map.entry(Phantom.class, PhantomImpl::new), Map.entry(Slime.class, SlimeImpl::new), Map.entry(Chicken.class, ChickenImpl::new),
        Map.entry(Cow.class, CowImpl::new), Map.entry(Pig.class, PigImpl::new), Map.entry(Sheep.class, SheepImpl::new),
        Map.entry(Monster.class, MonsterImpl::new), Map.entry(Animals.class, AnimalsImpl::new), Map.entry(Mob.class, MobImpl::new),
        Map.entry(Item.class, ItemImpl::new), Map.entry(FallingBlock.class, FallingBlockImpl::new),
        Map.entry(Firework.class, FireworkImpl::new), Map.entry(TNTPrimed.class, TNTImpl::new), Map.entry(Egg.class, EggImpl::new),
        Map.entry(Projectile.class, ProjectileImpl::new), Map.entry(LightningStrike.class, LightningImpl::new),
        Map.entry(Entity.class, StandInEntity::new));

    /** A new, not yet placed entity of the type's class. */
    static StandInEntity create(EntityType type) {
        Supplier<StandInEntity> make = BY_CLASS.get(type.getEntityClass());
        // Only the entity classes listed in BY_CLASS can be made, so any other type fails here,
        // whereas a Paper server spawns every spawnable entity type.
        if (make == null) throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        return make.get();
    }

    /** A dropped item stack. */
    public static class ItemImpl extends StandInEntity implements Item {
        private ItemStack stack;

        @Override public ItemStack getItemStack() { return stack.clone(); }
        @Override public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }
    }

    /** A falling block; it lands when a test calls {@link StandInEntity#land()}. */
    public static class FallingBlockImpl extends StandInEntity implements FallingBlock {
        BlockData data;
        private boolean dropItem = true, hurtEntities;

        @Override public BlockData getBlockData() { return data.clone(); }
        @Override public void setDropItem(boolean drop) { dropItem = drop; }
        @Override public void setHurtEntities(boolean hurt) { hurtEntities = hurt; }
    }

    /** Any other projectile; it hits when a test calls {@link StandInEntity#hit(org.bukkit.block.Block)}. */
    public static class ProjectileImpl extends StandInEntity implements Projectile {
        private ProjectileSource shooter;

        @Override public ProjectileSource getShooter() { return shooter; }
        public void setShooter(ProjectileSource source) { shooter = source; }
    }

    public static class EggImpl extends ProjectileImpl implements Egg {}

    /** A firework rocket. */
    public static class FireworkImpl extends ProjectileImpl implements Firework {
        private FireworkMeta meta = (FireworkMeta) StandInItemMeta.of(org.bukkit.Material.FIREWORK_ROCKET);

        @Override public FireworkMeta getFireworkMeta() { return (FireworkMeta) meta.clone(); }
        @Override public void setFireworkMeta(FireworkMeta meta) { this.meta = (FireworkMeta) meta.clone(); }
    }

    /** Lit TNT: its fuse burns down each tick (80 at first), then it explodes (EntityExplodeEvent). */
    public static class TNTImpl extends StandInEntity implements TNTPrimed {
        private int fuse = 80;
        private final float yield = 4f;

        @Override void tick() {
            super.tick();
            if (--fuse <= 0 && isValid()) {
                remove();
                world.explode(this, location, yield, true);
            }
        }
    }

    public static class LightningImpl extends StandInEntity implements LightningStrike {

    }
}
