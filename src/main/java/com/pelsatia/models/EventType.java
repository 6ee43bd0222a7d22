package com.pelsatia.models;

/**
 * Enum defining the types of events supported by WorldEvents
 */
public enum EventType {
    POTION_EFFECT,
    MODIFY_BLOCK_DROPS,
    BUFF_SPAWNED_MOBS,
    CONSOLE_COMMAND,
    XP_MULTIPLIER,
    DURABILITY_PROTECTION,
    VAMPIRISM,
    MOB_LOOT_MULTIPLIER,
    DAMAGE_IMMUNITY,
    AUTO_SMELT,
    BUMPER_HARVEST,
    TREE_FELLER,
    FISHING_FORTUNE,
    GRAVITY_TREES,
    SILENT_MOBS,
    ACID_RAIN,
    SOLAR_FLARE,
    PARANOIA,
    THE_MIST,
    METEOR_SHOWER,
    RAMPANT_GROWTH,
    MOB_SPAWN_MULTIPLIER,
    EXPLODING_MOBS,
    TREASURE_HUNT,
    TEMPORARY_PERMISSION,
    MOB_WAVE,
    SCRIPTED,
    LOW_GRAVITY,
    VOLATILE_CHICKENS,
    THE_FLOOR_IS_LAVA,
    STRUCTURE_DROP,
    GAME_RULE;
    
    /**
     * Converts a string to the corresponding EventType enum.
     * Supports case-insensitive matching and handles hyphens vs underscores.
     * Also supports "EVENTSCRIPT" as an alias for "SCRIPTED".
     * 
     * @param type The string representation of the event type
     * @return The matching EventType enum value
     * @throws IllegalArgumentException if the type doesn't match any valid EventType
     */
    public static EventType fromString(String type) {
        // Checked first, because the code below would otherwise fail on a null string with a less
        // clear error.
        if (type == null) {
            throw new IllegalArgumentException("Event type cannot be null");
        }
        
        try {
            // Handle EVENTSCRIPT as an alias for SCRIPTED
            if (type.equalsIgnoreCase("EVENTSCRIPT")) {
                return SCRIPTED;
            }
            
            // Convert to uppercase and replace hyphens with underscores
            String normalized = type.toUpperCase().replace("-", "_");
            return EventType.valueOf(normalized);
        } catch (IllegalArgumentException e) {
            // This list is written out by hand and must be updated whenever a constant is added to
            // the enum.
            throw new IllegalArgumentException("Invalid event type: " + type + ". Valid types are: POTION_EFFECT, MODIFY_BLOCK_DROPS, " +
                    "BUFF_SPAWNED_MOBS, CONSOLE_COMMAND, XP_MULTIPLIER, DURABILITY_PROTECTION, VAMPIRISM, MOB_LOOT_MULTIPLIER, DAMAGE_IMMUNITY, " +
                    "AUTO_SMELT, BUMPER_HARVEST, TREE_FELLER, FISHING_FORTUNE, GRAVITY_TREES, SILENT_MOBS, ACID_RAIN, SOLAR_FLARE, PARANOIA, " +
                    "THE_MIST, METEOR_SHOWER, RAMPANT_GROWTH, MOB_SPAWN_MULTIPLIER, EXPLODING_MOBS, TREASURE_HUNT, TEMPORARY_PERMISSION, MOB_WAVE, " +
                    "SCRIPTED, LOW_GRAVITY, VOLATILE_CHICKENS, THE_FLOOR_IS_LAVA, STRUCTURE_DROP, GAME_RULE");
        }
    }
}
