package com.pelsatia.handlers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Name and value helpers for GAME_RULE config keys, which may be written as {@code keepInventory},
 * {@code KEEP_INVENTORY}, {@code keep-inventory} or {@code minecraft:keep_inventory}.
 */
final class GameRuleKeys {

    private GameRuleKeys() {
    }

    /**
     * The snake_case form, e.g. {@code keepInventory} gives {@code keep_inventory}; a namespace is
     * dropped. Null for a blank key.
     */
    static String canonicalSnake(String configKey) {
        if (configKey == null || configKey.isBlank()) {
            return null;
        }
        String key = configKey.trim();
        // With no colon lastIndexOf gives -1, so the whole key is kept; "minecraft:keep_inventory"
        // gives "keep_inventory".
        key = key.substring(key.lastIndexOf(':') + 1);
        // A lower-case letter or digit followed by a capital is split first, so "keepInventory"
        // gives keep_inventory, and "KEEP_INVENTORY" is only lower-cased; runs of hyphens, spaces
        // and dots become one underscore.
        String snake = key.replaceAll("([a-z0-9])([A-Z])", "$1_$2")
                .replaceAll("[-\\s.]+", "_")
                .toLowerCase(Locale.ROOT);
        // A key with nothing after its colon, such as "minecraft:", gives null.
        return snake.isBlank() ? null : snake;
    }

    /**
     * Names to try with {@code GameRule.getByName}: the key as written, then the camelCase name
     * ({@code keepInventory}).
     */
    static List<String> lookupNames(String configKey) {
        Set<String> names = new LinkedHashSet<>();
        String snake = canonicalSnake(configKey);
        if (snake == null) {
            return new ArrayList<>();
        }
        // The trimmed key comes first; the set drops the camel form when it equals the key.
        names.add(configKey.trim());
        StringBuilder camel = new StringBuilder();
        for (String part : snake.split("_")) {
            // Empty parts from leading or doubled underscores are skipped, so "keep__inventory"
            // still gives keepInventory.
            if (part.isEmpty()) {
                continue;
            }
            camel.append(camel.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        names.add(camel.toString());
        return new ArrayList<>(names);
    }

    /**
     * Every key resolves to the rule of its own name, never to one of opposite meaning, so no
     * value is flipped.
     */
    static boolean invertValue(String configKey) {
        return false;
    }

    /** Booleans, or the strings true/false in any case; null otherwise. */
    static Boolean asBoolean(Object raw) {
        if (raw instanceof Boolean bool) {
            return bool;
        }
        if (raw instanceof String text) {
            String value = text.trim();
            if (value.equalsIgnoreCase("true")) {
                return true;
            }
            if (value.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return null;
    }

    /** Whole numbers, or strings holding one; null otherwise. */
    static Integer asInteger(Object raw) {
        if (raw instanceof Number number) {
            double value = number.doubleValue();
            // Only whole values pass: 3.0 gives 3, 3.5 and NaN give null.
            return value == Math.rint(value) ? number.intValue() : null;
        }
        if (raw instanceof String text) {
            try {
                // parseInt rejects "3.0" and numbers outside the int range, which give null.
                return Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
