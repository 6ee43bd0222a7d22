// Stand-in for the Paper API: org.bukkit.potion.PotionEffectType, the vanilla status effects.
package org.bukkit.potion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class PotionEffectType implements Keyed {
    private static final List<PotionEffectType> VALUES = new ArrayList<>();

    public static final PotionEffectType SPEED = t("speed"), SLOWNESS = t("slowness"), HASTE = t("haste"),
        MINING_FATIGUE = t("mining_fatigue"), STRENGTH = t("strength"), INSTANT_HEALTH = t("instant_health"),
        INSTANT_DAMAGE = t("instant_damage"), JUMP_BOOST = t("jump_boost"), NAUSEA = t("nausea"),
        REGENERATION = t("regeneration"), RESISTANCE = t("resistance"), FIRE_RESISTANCE = t("fire_resistance"),
        WATER_BREATHING = t("water_breathing"), INVISIBILITY = t("invisibility"), BLINDNESS = t("blindness"),
        NIGHT_VISION = t("night_vision"), HUNGER = t("hunger"), WEAKNESS = t("weakness"), POISON = t("poison"),
        WITHER = t("wither"), HEALTH_BOOST = t("health_boost"), ABSORPTION = t("absorption"), SATURATION = t("saturation"),
        GLOWING = t("glowing"), LEVITATION = t("levitation"), LUCK = t("luck"), UNLUCK = t("unluck"),
        SLOW_FALLING = t("slow_falling"), CONDUIT_POWER = t("conduit_power"), DOLPHINS_GRACE = t("dolphins_grace"),
        BAD_OMEN = t("bad_omen"), HERO_OF_THE_VILLAGE = t("hero_of_the_village"), DARKNESS = t("darkness"),
        TRIAL_OMEN = t("trial_omen"), RAID_OMEN = t("raid_omen"), WIND_CHARGED = t("wind_charged"),
        WEAVING = t("weaving"), OOZING = t("oozing"), INFESTED = t("infested");

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) { this.key = key; }

    private static PotionEffectType t(String key) {
        PotionEffectType type = new PotionEffectType(NamespacedKey.minecraft(key));
        VALUES.add(type);
        return type;
    }

    /** Stand-in only: every effect type, in registry order. */
    public static List<PotionEffectType> values() { return Collections.unmodifiableList(VALUES); }

    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return "PotionEffectType[" + key + "]"; }
}
