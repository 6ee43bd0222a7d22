// Stand-in for the Paper API: org.bukkit.enchantments.Enchantment, the vanilla enchantments.
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * A fixed set of constants with the max levels given here; Bukkit's Enchantment is an abstract
 * class whose instances come from the server's registry.
 */
public final class Enchantment implements Keyed {
    private static final List<Enchantment> VALUES = new ArrayList<>();

    public static final Enchantment PROTECTION = e("protection", 4), FIRE_PROTECTION = e("fire_protection", 4),
        FEATHER_FALLING = e("feather_falling", 4), BLAST_PROTECTION = e("blast_protection", 4),
        PROJECTILE_PROTECTION = e("projectile_protection", 4), RESPIRATION = e("respiration", 3),
        AQUA_AFFINITY = e("aqua_affinity", 1), THORNS = e("thorns", 3), DEPTH_STRIDER = e("depth_strider", 3),
        FROST_WALKER = e("frost_walker", 2), BINDING_CURSE = e("binding_curse", 1), SOUL_SPEED = e("soul_speed", 3),
        SWIFT_SNEAK = e("swift_sneak", 3), SHARPNESS = e("sharpness", 5), SMITE = e("smite", 5),
        BANE_OF_ARTHROPODS = e("bane_of_arthropods", 5), KNOCKBACK = e("knockback", 2), FIRE_ASPECT = e("fire_aspect", 2),
        LOOTING = e("looting", 3), SWEEPING_EDGE = e("sweeping_edge", 3), EFFICIENCY = e("efficiency", 5),
        SILK_TOUCH = e("silk_touch", 1), UNBREAKING = e("unbreaking", 3), FORTUNE = e("fortune", 3), POWER = e("power", 5),
        PUNCH = e("punch", 2), FLAME = e("flame", 1), INFINITY = e("infinity", 1), LUCK_OF_THE_SEA = e("luck_of_the_sea", 3),
        LURE = e("lure", 3), LOYALTY = e("loyalty", 3), IMPALING = e("impaling", 5), RIPTIDE = e("riptide", 3),
        CHANNELING = e("channeling", 1), MULTISHOT = e("multishot", 1), QUICK_CHARGE = e("quick_charge", 3),
        PIERCING = e("piercing", 4), DENSITY = e("density", 5), BREACH = e("breach", 4), WIND_BURST = e("wind_burst", 3),
        MENDING = e("mending", 1), VANISHING_CURSE = e("vanishing_curse", 1);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(NamespacedKey key, int maxLevel) { this.key = key; this.maxLevel = maxLevel; }

    private static Enchantment e(String key, int maxLevel) {
        Enchantment ench = new Enchantment(NamespacedKey.minecraft(key), maxLevel);
        VALUES.add(ench);
        return ench;
    }

    /** Stand-in only: every enchantment, in registry order. */
    public static List<Enchantment> values() { return Collections.unmodifiableList(VALUES); }

    @Override public NamespacedKey getKey() { return key; }
    public int getMaxLevel() { return maxLevel; }
    @Override public String toString() { return "Enchantment[" + key + "]"; }
}
