// Stand-in for the Paper API: org.bukkit.entity.EntityType, the entity kinds with the interface each spawns as.
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    ZOMBIE(Zombie.class), HUSK(Husk.class), DROWNED(Drowned.class), SKELETON(Skeleton.class), STRAY(Stray.class),
    WITHER_SKELETON(WitherSkeleton.class), CREEPER(Creeper.class), SPIDER(Spider.class, 16), CAVE_SPIDER(CaveSpider.class, 12),
    ENDERMAN(Enderman.class, 40), WITCH(Witch.class, 26), BLAZE(Blaze.class), PILLAGER(Pillager.class, 24),
    VINDICATOR(Vindicator.class, 24), PHANTOM(Phantom.class), SLIME(Slime.class, 4),
    /**
     * Many types here give a general interface such as Monster, Mob or Animals, where Bukkit gives
     * each its own interface (a piglin spawns as Piglin), so isAlive holds but narrower casts
     * fail.
     */
    ZOMBIE_VILLAGER(Monster.class), ZOMBIFIED_PIGLIN(Monster.class), PIGLIN(Monster.class, 16), PIGLIN_BRUTE(Monster.class, 50),
    SILVERFISH(Monster.class, 8), ENDERMITE(Monster.class, 8), GUARDIAN(Monster.class, 30), ELDER_GUARDIAN(Monster.class, 80),
    EVOKER(Monster.class, 24), RAVAGER(Monster.class, 100), VEX(Monster.class, 14), WARDEN(Monster.class, 500),
    BREEZE(Monster.class, 30), BOGGED(Monster.class, 16), ZOGLIN(Monster.class, 40), WITHER(Monster.class, 300),
    GHAST(Mob.class, 10), MAGMA_CUBE(Mob.class, 4), SHULKER(Mob.class, 30), HOGLIN(Animals.class, 40),
    CHICKEN(Chicken.class, 4), COW(Cow.class, 10), PIG(Pig.class, 10), SHEEP(Sheep.class, 8), RABBIT(Animals.class, 3),
    HORSE(Animals.class, 22), WOLF(Animals.class, 8), CAT(Animals.class, 10), FOX(Animals.class, 10), GOAT(Animals.class, 10),
    BEE(Animals.class, 10), TURTLE(Animals.class, 30), MOOSHROOM(Animals.class, 10), LLAMA(Animals.class, 22),
    PANDA(Animals.class), POLAR_BEAR(Animals.class, 30), FROG(Animals.class, 10), CAMEL(Animals.class, 32),
    ARMADILLO(Animals.class, 12), SNIFFER(Animals.class, 14), VILLAGER(Mob.class), WANDERING_TRADER(Mob.class),
    IRON_GOLEM(Mob.class, 100), SNOW_GOLEM(Mob.class, 4), BAT(Mob.class, 6), SQUID(Mob.class, 10), GLOW_SQUID(Mob.class, 10),
    COD(Mob.class, 3), SALMON(Mob.class, 3), DOLPHIN(Mob.class, 10), ALLAY(Mob.class), ENDER_DRAGON(Mob.class, 200),
    PLAYER(Player.class), ITEM(Item.class), FALLING_BLOCK(FallingBlock.class), FIREWORK_ROCKET(Firework.class),
    TNT(TNTPrimed.class), EGG(Egg.class), LIGHTNING_BOLT(LightningStrike.class), ARROW(Projectile.class),
    SNOWBALL(Projectile.class), ENDER_PEARL(Projectile.class), EXPERIENCE_ORB(Entity.class);

    private final Class<? extends Entity> entityClass;
    private final double maxHealth;
    private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));

    /**
     * Types without a health figure get 20, even ones that are not alive, such as ITEM.
     */
    EntityType(Class<? extends Entity> entityClass) { this(entityClass, 20); }
    EntityType(Class<? extends Entity> entityClass, double maxHealth) { this.entityClass = entityClass; this.maxHealth = maxHealth; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
    public boolean isAlive() { return LivingEntity.class.isAssignableFrom(entityClass); }
    /** Stand-in only: the vanilla max health of a living type. */
    public double getDefaultMaxHealth() { return maxHealth; }
    @Override public NamespacedKey getKey() { return key; }
}
