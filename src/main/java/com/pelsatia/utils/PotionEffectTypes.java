package com.pelsatia.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.potion.PotionEffectType;

/**
 * Resolves persisted, configured, and command-supplied potion effect names.
 * The registry is the canonical source; the legacy map accepts older names so
 * that they still resolve to an effect.
 */
public final class PotionEffectTypes {

    // Legacy names -> canonical registry keys.
    private static final Map<String, String> LEGACY_FALLBACKS = Collections.unmodifiableMap(new HashMap<String, String>() {{
        // Keys are normalized legacy names and values are registry paths under the minecraft
        // namespace; both must stay lower-case to match normalizeName output.
        put("damage_resistance", "resistance");
        put("fast_digging", "haste");
        put("slow_digging", "mining_fatigue");
        put("increase_damage", "strength");
        put("slow", "slowness");
        put("jump", "jump_boost");
        put("confusion", "nausea");
        put("heal", "instant_health");
        put("harm", "instant_damage");
        put("swiftness", "speed");
    }});

    private PotionEffectTypes() {}

    /**
     * Returns the canonical comparison form: lower-case, namespace-free,
     * whitespace-trimmed. {@code "Minecraft:SLOW"} and {@code "slow"} represent
     * the same effect.
     */
    public static String normalizeName(String name) {
        // Lower-casing happens before trimming and namespace removal, so " MINECRAFT:Slow "
        // becomes "slow". A null name throws here.
        String normalized = name.toLowerCase(Locale.ROOT).trim();
        // Only the minecraft namespace is removed; any other namespace stays and makes the key
        // lookup fail.
        if (normalized.startsWith("minecraft:")) normalized = normalized.substring("minecraft:".length());
        return normalized;
    }

    /**
     * The registry key to resolve for a stored or configured name before the
     * normalized name itself is tried as a direct lookup.
     */
    static String resolveRegistryKey(String name) {
        String normalized = normalizeName(name);
        return LEGACY_FALLBACKS.getOrDefault(normalized, normalized);
    }

    /**
     * Resolves a persisted, configured, or command-supplied effect name. The
     * legacy-mapped key is tried first; if it differs from the normalized name
     * and finds nothing, the normalized name itself is tried.
     *
     * @return the resolved effect or {@code null} when nothing matches
     */
    public static PotionEffectType resolve(String name) {
        if (name == null || name.isBlank()) return null;
        String registryKey = resolveRegistryKey(name);

        // Keys are always built in the minecraft namespace, so effects from other namespaces never
        // resolve.
        PotionEffectType type = Registry.POTION_EFFECT_TYPE.get(NamespacedKey.minecraft(registryKey));
        if (type != null) return type;

        String normalized = normalizeName(name);
        // When the name had no legacy mapping the same lookup would repeat, so it returns null
        // here.
        if (normalized.equals(registryKey)) return null;
        return Registry.POTION_EFFECT_TYPE.get(NamespacedKey.minecraft(normalized));
    }
}
