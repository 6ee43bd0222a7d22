// Stand-in for the Paper API: the LivingEntity implementation (health, potion effects, attributes, equipment) and the host's side of dying.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {
    /** What each mob drops when it dies (vanilla's plain drops, one of each). */
    private static final Map<EntityType, Material[]> DROPS = Map.ofEntries(
        Map.entry(EntityType.ZOMBIE, new Material[] {Material.ROTTEN_FLESH}), Map.entry(EntityType.HUSK, new Material[] {Material.ROTTEN_FLESH}),
        Map.entry(EntityType.DROWNED, new Material[] {Material.ROTTEN_FLESH}), Map.entry(EntityType.ZOMBIE_VILLAGER, new Material[] {Material.ROTTEN_FLESH}),
        Map.entry(EntityType.SKELETON, new Material[] {Material.BONE, Material.ARROW}), Map.entry(EntityType.STRAY, new Material[] {Material.BONE, Material.ARROW}),
        Map.entry(EntityType.WITHER_SKELETON, new Material[] {Material.BONE, Material.COAL}), Map.entry(EntityType.CREEPER, new Material[] {Material.GUNPOWDER}),
        Map.entry(EntityType.SPIDER, new Material[] {Material.STRING}), Map.entry(EntityType.CAVE_SPIDER, new Material[] {Material.STRING}),
        Map.entry(EntityType.ENDERMAN, new Material[] {Material.ENDER_PEARL}), Map.entry(EntityType.WITCH, new Material[] {Material.REDSTONE}),
        Map.entry(EntityType.BLAZE, new Material[] {Material.BLAZE_ROD}), Map.entry(EntityType.PHANTOM, new Material[] {Material.PHANTOM_MEMBRANE}),
        Map.entry(EntityType.SLIME, new Material[] {Material.SLIME_BALL}), Map.entry(EntityType.CHICKEN, new Material[] {Material.FEATHER, Material.CHICKEN}),
        Map.entry(EntityType.COW, new Material[] {Material.LEATHER, Material.BEEF}), Map.entry(EntityType.PIG, new Material[] {Material.PORKCHOP}),
        Map.entry(EntityType.SHEEP, new Material[] {Material.WHITE_WOOL, Material.MUTTON}));

    private double health;
    private final Map<Attribute, Instance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final StandInEquipment equipment = new StandInEquipment(this);

    @Override void init(StandInWorld world, Location location, EntityType type) {
        super.init(world, location, type);
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    /**
     * Every attribute gets an instance here, unlike Paper, which returns null for an attribute the
     * entity type does not have.
     */
    @Override public AttributeInstance getAttribute(Attribute attribute) { return attributes.computeIfAbsent(attribute, Instance::new); }

    /** The base a new entity of this type starts with. */
    double defaultValue(Attribute attribute) { return attribute == Attribute.MAX_HEALTH ? type.getDefaultMaxHealth() : attribute.getDefaultValue(); }

    double maxHealth() { return getAttribute(Attribute.MAX_HEALTH).getValue(); }

    @Override public double getHealth() { return health; }

    @Override public void setHealth(double health) {
        if (health < 0 || health > maxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth() + ", but was " + health);
        this.health = health;
        if (health == 0 && !dead) die();
    }

    /** Fires EntityDamageEvent (CUSTOM) and applies it unless cancelled. */
    @Override public void damage(double amount) { hurt(new EntityDamageEvent(this, DamageCause.CUSTOM, amount)); }

    /** Calls the damage event and applies its final damage unless cancelled; true if applied. */
    boolean hurt(EntityDamageEvent event) {
        if (dead || !valid) return false;
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        // The whole final damage is taken at once here, with no armor reduction and no hurt
        // cooldown, unlike the server.
        health = Math.max(0, health - event.getFinalDamage());
        if (health == 0) die();
        return true;
    }

    /** Host action: the entity dies: EntityDeathEvent with its plain drops, which then fall where it died; it is removed. */
    public void die() {
        if (dead) return;
        health = 0;
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        for (Material m : DROPS.getOrDefault(type, new Material[0])) drops.add(new ItemStack(m));
        deathDrops(drops);
        // A dying player also gets this plain EntityDeathEvent, not the PlayerDeathEvent that
        // Paper fires, so handlers of that event never run.
        EntityDeathEvent event = new EntityDeathEvent(this, drops);
        Bukkit.getPluginManager().callEvent(event);
        for (ItemStack drop : event.getDrops()) world.dropItemNaturally(location, drop);
        afterDeath();
    }

    /** Adds the equipment that drops (chance 1 or more). */
    void deathDrops(List<ItemStack> drops) { drops.addAll(equipment.sureDrops()); }

    void afterDeath() { remove(); }

    @Override public boolean addPotionEffect(PotionEffect effect) { return addPotionEffect(effect, false); }

    /** Kept as vanilla does: a stronger, or as strong and longer, effect replaces the current one (always when forced). */
    @Override public boolean addPotionEffect(PotionEffect effect, boolean force) {
        PotionEffect old = effects.get(effect.getType());
        if (old != null && !force && (effect.getAmplifier() < old.getAmplifier() || effect.getAmplifier() == old.getAmplifier()
            && !effect.isInfinite() && (old.isInfinite() || effect.getDuration() <= old.getDuration()))) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }
    @Override public EntityEquipment getEquipment() { return equipment; }
    /** Swimming is a pose a client sets; no client here. */
    @Override public boolean isSwimming() { return false; }

    /** One server tick: effects count down and expire. */
    @Override void tick() {
        super.tick();
        effects.replaceAll((t, e) -> e.isInfinite() ? e : e.withDuration(e.getDuration() - 1));
        effects.values().removeIf(e -> !e.isInfinite() && e.getDuration() <= 0);
    }

    /** An attribute value: the base (no modifiers in the stand-in). */
    private final class Instance implements AttributeInstance {
        private final Attribute attribute;
        private double base;

        Instance(Attribute attribute) { this.attribute = attribute; base = defaultValue(attribute); }

        @Override public double getValue() { return base; }

        @Override public void setBaseValue(double value) {
            base = value;
            if (attribute == Attribute.MAX_HEALTH && health > value) health = value;
        }
    }
}
