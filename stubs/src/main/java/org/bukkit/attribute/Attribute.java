// Stand-in for the Paper API: org.bukkit.attribute.Attribute, the vanilla attributes under their 1.21 keys.
package org.bukkit.attribute;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum Attribute implements Keyed {
    MAX_HEALTH(20), FOLLOW_RANGE(32), KNOCKBACK_RESISTANCE(0), MOVEMENT_SPEED(0.7), FLYING_SPEED(0.4),
    ATTACK_DAMAGE(2), ATTACK_KNOCKBACK(0), ATTACK_SPEED(4), ARMOR(0), ARMOR_TOUGHNESS(0), LUCK(0), SCALE(1),
    GRAVITY(0.08), SAFE_FALL_DISTANCE(3), FALL_DAMAGE_MULTIPLIER(1), JUMP_STRENGTH(0.42), STEP_HEIGHT(0.6),
    BLOCK_INTERACTION_RANGE(4.5), ENTITY_INTERACTION_RANGE(3), BLOCK_BREAK_SPEED(1), MINING_EFFICIENCY(0),
    SNEAKING_SPEED(0.3), SUBMERGED_MINING_SPEED(0.2), SWEEPING_DAMAGE_RATIO(0), OXYGEN_BONUS(0),
    WATER_MOVEMENT_EFFICIENCY(0), MOVEMENT_EFFICIENCY(0), BURNING_TIME(1), EXPLOSION_KNOCKBACK_RESISTANCE(0),
    SPAWN_REINFORCEMENTS(0), TEMPT_RANGE(10), MAX_ABSORPTION(0);

    private final double defaultValue;
    private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));

    Attribute(double defaultValue) { this.defaultValue = defaultValue; }

    /** Stand-in only: the base value a new entity starts with. */
    public double getDefaultValue() { return defaultValue; }

    @Override public NamespacedKey getKey() { return key; }
}
