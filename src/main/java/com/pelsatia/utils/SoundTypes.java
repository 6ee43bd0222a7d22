package com.pelsatia.utils;

import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;

public final class SoundTypes {

    private SoundTypes() {}

    /** {@code block.iron.door} for {@code BLOCK_IRON_DOOR}; {@code music.disc.precipice} for {@code MUSIC_DISC_PRECIPICE}. */
    public static String normalizeName(String soundName) {
        String normalized = soundName.toLowerCase(Locale.ROOT).trim();
        if (normalized.startsWith("minecraft:")) {
            normalized = normalized.substring("minecraft:".length());
        }
        return normalized.replace('_', '.');
    }

    /** Uppercase {@code _} form for legacy enum comparison ({@code block.iron_door} → {@code BLOCK_IRON_DOOR}). */
    private static String toEnumStyle(String snakeCase) {
        String upper = snakeCase.toUpperCase(Locale.ROOT).trim();
        if (upper.startsWith("MINECRAFT:")) {
            upper = upper.substring("MINECRAFT:".length());
        }
        return upper.replace('.', '_');
    }

    /**
     * Resolves a loose sound name (legacy enum, Bukkit key, resource-style, etc.) to a {@link Sound}.
     * Compares registry keys using enum normalization first, then falls back to direct key lookups.
     */
    public static Sound resolve(String soundName) {
        if (soundName == null || soundName.isBlank()) {
            return null;
        }

        String wantedEnum = toEnumStyle(soundName);

        // Linear scan over every registered sound; the first key whose enum form matches is
        // returned.
        for (Sound sound : Registry.SOUNDS) {
            NamespacedKey key = Registry.SOUNDS.getKey(sound);
            if (key == null) {
                continue;
            }
            if (toEnumStyle(key.getKey()).equals(wantedEnum)) {
                return sound;
            }
        }

        // Tried only when the scan found nothing.
        String candidate = normalizeName(soundName);
        Sound sound = byKey(candidate);
        if (sound != null) {
            return sound;
        }

        // Lowercased but with underscores kept, covering keys that the all-dots candidate would
        // break.
        String direct = soundName.toLowerCase(Locale.ROOT).trim();
        if (direct.startsWith("minecraft:")) {
            direct = direct.substring("minecraft:".length());
        }
        // Skips a second identical lookup when the input had no underscores.
        if (!direct.equals(candidate)) {
            return byKey(direct);
        }
        return null;
    }

    /** The sound under minecraft:key; null when there is none or the name makes no valid key. */
    private static Sound byKey(String key) {
        try {
            return Registry.SOUNDS.get(NamespacedKey.minecraft(key));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Resolves to the registry key path of the matching sound. */
    public static String resolveName(String soundName) {
        // Null for null, blank or unknown names; the normalized fallback is reached only if a
        // resolved sound has no key.
        Sound sound = resolve(soundName);
        if (sound == null) {
            return null;
        }
        NamespacedKey key = Registry.SOUNDS.getKey(sound);
        if (key != null) {
            return key.getKey();
        }
        return normalizeName(soundName);
    }
}
