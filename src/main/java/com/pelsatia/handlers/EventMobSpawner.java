/*
 * Turns a STRUCTURE_DROP event's effect data into spawn specs, then spawns those mobs around a
 * block. parse reads the mythic-mobs map before the mobs map, so its MythicMobs specs come first
 * in the returned list. spawn walks that list in order, sending MYTHIC specs to the MythicMobs
 * hook and VANILLA specs to the world. scatterRadius gives the offset range that scatterPoint uses
 * for each individual mob. The class holds no state and cannot be instantiated.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.integration.MythicMobsHook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;

/**
 * Parses and spawns event mobs for STRUCTURE_DROP from two maps:
 * {@code mythic-mobs} (native MythicMobs ids) and {@code mobs} (vanilla types,
 * optional {@code mythic:id}).
 */
public final class EventMobSpawner {

    public enum Kind {
        MYTHIC,
        VANILLA
    }

    /**
     * count is the number of separate spawns. name is a MythicMobs id for MYTHIC or an EntityType
     * constant name for VANILLA.
     */
    public record SpawnSpec(Kind kind, String name, int count) {}

    private EventMobSpawner() {}

    /**
     * @return horizontal scatter radius from {@code mob-scatter-radius}, default {@code 0} (single spawn block)
     */
    public static int scatterRadius(Map<String, Object> effectData) {
        if (effectData == null) {
            return 0;
        }
        Object r = effectData.get("mob-scatter-radius");
        // A non-numeric value falls back to 0, a negative one clamps to 0, and a decimal
        // truncates, so 2.7 gives 2.
        if (r instanceof Number n) {
            return Math.max(0, n.intValue());
        }
        return 0;
    }

    public static List<SpawnSpec> parse(Map<String, Object> effectData, Consumer<String> warnings) {
        List<SpawnSpec> out = new ArrayList<>();
        if (effectData == null) {
            return out;
        }

        // A null sink becomes a no-op, so addFromMap can report warnings without checking for
        // null.
        Consumer<String> warn = warnings != null ? warnings : s -> {};

        addFromMap(out, effectData.get("mythic-mobs"), true, warn);
        addFromMap(out, effectData.get("mobs"), false, warn);

        return out;
    }

    private static void addFromMap(List<SpawnSpec> out, Object section, boolean nativeMythicSection,
                                   Consumer<String> warn) {
        if (!(section instanceof Map<?, ?> map)) {
            return;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = (String) entry.getKey();
            if (key == null || key.isBlank()) {
                continue;
            }
            // A non-numeric value means one mob, so "zombie: yes" gives count 1. A zero or
            // negative count drops the entry without a warning.
            int count = 1;
            if (entry.getValue() instanceof Number n) {
                count = n.intValue();
            }
            if (count <= 0) {
                continue;
            }

            // Keys in mythic-mobs become MythicMobs ids exactly as written, with no vanilla
            // validation.
            if (nativeMythicSection) {
                out.add(new SpawnSpec(Kind.MYTHIC, key, count));
                continue;
            }

            String low = key.toLowerCase();
            // The prefix matches in any case, but the id is cut from the original key and keeps
            // its case, so "MYTHIC: SkeletonKing" yields "SkeletonKing".
            if (low.startsWith("mythic:")) {
                String mythicId = key.substring("mythic:".length()).trim();
                if (!mythicId.isEmpty()) {
                    out.add(new SpawnSpec(Kind.MYTHIC, mythicId, count));
                } else {
                    warn.accept("Empty mythic: mob name in 'mobs'");
                }
                continue;
            }

            try {
                // The key is upper-cased before lookup, so "zombie" resolves to ZOMBIE and the
                // spec stores the canonical constant name. An unknown name is warned about and
                // skipped, and parsing goes on.
                EntityType type = EntityType.valueOf(key.toUpperCase());
                out.add(new SpawnSpec(Kind.VANILLA, type.name(), count));
            } catch (IllegalArgumentException ignored) {
                warn.accept("Invalid vanilla mob type: " + key);
            }
        }
    }

    public static void spawn(WorldEventsPlugin plugin, MythicMobsHook hook, String eventDisplayName,
                             List<SpawnSpec> specs, Location center, int scatterRadius) {
        if (plugin == null || specs == null || specs.isEmpty() || center == null || center.getWorld() == null) {
            return;
        }

        // Hook availability is checked once per call. When it is missing, the warning is logged at
        // most once per spawn call, however many MYTHIC specs follow.
        boolean mythicOk = hook != null && hook.isAvailable();
        boolean loggedMythicMissing = false;
        // Moves from the block anchor to the centre of the block above it, so (10, 64, -3) becomes
        // (10.5, 65, -2.5).
        Location spawnAt = center.clone().add(0.5, 1.0, 0.5);
        int r = Math.max(0, scatterRadius);

        for (SpawnSpec spec : specs) {
            if (spec == null || spec.name() == null || spec.name().isBlank() || spec.count() <= 0) {
                continue;
            }

            if (spec.kind() == Kind.MYTHIC) {
                if (!mythicOk) {
                    if (!loggedMythicMissing) {
                        plugin.getLogger().warning("[WorldEvents] Event '" + eventDisplayName
                            + "' uses 'mythic-mobs' but MythicMobs is not installed or enabled.");
                        loggedMythicMissing = true;
                    }
                    continue;
                }
                for (int i = 0; i < spec.count(); i++) {
                    // Each mob gets its own scatter point. The 1.0 is passed to the hook
                    // unchanged.
                    hook.spawnMob(spec.name(), scatterPoint(spawnAt, r), 1.0);
                }
                continue;
            }

            EntityType type;
            try {
                // Specs from parse already hold valid constant names, but a spec built elsewhere
                // may not, so the name is checked again here.
                type = EntityType.valueOf(spec.name());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("STRUCTURE_DROP: Invalid vanilla mob type: " + spec.name());
                continue;
            }

            World world = spawnAt.getWorld();
            if (world == null) {
                continue;
            }

            for (int i = 0; i < spec.count(); i++) {
                // A failed spawn is logged and the loop goes on with the remaining mobs and specs.
                try {
                    world.spawnEntity(scatterPoint(spawnAt, r), type);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING,
                        "STRUCTURE_DROP: Failed to spawn " + spec.name() + " for "
                            + eventDisplayName, e);
                }
            }
        }
    }

    /**
     * Picks whole-block x and z offsets independently in [-radius, radius] and keeps y. With
     * radius 2, nextInt(5) minus 2 gives -2..2. A radius of 0 or less returns the anchor itself,
     * and otherwise a clone is offset so the shared anchor is never moved.
     */
    static Location scatterPoint(Location baseBlockAnchor, int radius) {
        if (radius <= 0) {
            return baseBlockAnchor;
        }
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        double dx = (rnd.nextInt(radius * 2 + 1) - radius);
        double dz = (rnd.nextInt(radius * 2 + 1) - radius);
        return baseBlockAnchor.clone().add(dx, 0.0, dz);
    }
}
