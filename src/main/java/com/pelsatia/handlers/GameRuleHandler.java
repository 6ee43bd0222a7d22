/*
 * Sets Minecraft game rules in every enabled, in-scope world while a game-rule event runs, and
 * writes the old values back when it ends. activateEffect reads the game-rules map, resolves each
 * key to a GameRule and coerces its value. It then snapshots each world's current value and stores
 * the list under the event name in active. restore removes that list and writes the previous
 * values. Both writes run through FoliaTaskScheduler.runTask, and several differently named events
 * can be active together.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.World;

public class GameRuleHandler implements EventEffectHandler {

    private final WorldEventsPlugin plugin;
    /**
     * Keyed by event name, so a second activation under the same name overwrites the earlier
     * snapshot.
     */
    private final Map<String, List<AppliedRule>> active = new ConcurrentHashMap<>();

    public GameRuleHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.GAME_RULE;
    }

    @Override
    public boolean isActive() {
        // The handler counts as active while any event still has a stored snapshot.
        return !active.isEmpty();
    }

    @Override
    public void activateEffect(WorldEvent event) {
        Map<String, Object> rules = rulesFrom(event.getEffectData());
        if (rules.isEmpty()) {
            plugin.getLogger().warning("GAME_RULE: Event '" + event.getName() + "' has no game-rules map");
            return;
        }

        // Unknown keys and bad values are warned about and dropped. The remaining rules are still
        // applied.
        List<ResolvedRule> resolved = resolve(rules, msg -> plugin.getLogger().warning(msg));
        if (resolved.isEmpty()) {
            return;
        }

        List<World> worlds = Bukkit.getWorlds().stream()
            .filter(world -> plugin.getConfigManager().isWorldEnabled(world))
            .filter(world -> event.appliesToWorld(world.getName()))
            .toList();
        if (worlds.isEmpty()) {
            plugin.getLogger().warning("GAME_RULE: No in-scope worlds for " + event.getName());
            return;
        }

        // Previous values are read here at activation, and restore writes exactly these back. A
        // rule that another running event already changed keeps that event's previous value, the
        // world's own, so whichever event ends last puts it back.
        List<AppliedRule> snapshot = snapshot(worlds, resolved);
        if (snapshot.isEmpty()) {
            return;
        }
        // Example: event A sets keepInventory to true in world w, where it was false, so A stores
        // previous false. Event B then sets the same rule while A runs. B would read true, but
        // takes false from A's entry instead. The first stored entry with the same world and rule
        // wins.
        snapshot.replaceAll(rule -> active.values().stream().flatMap(List::stream)
            .filter(other -> other.worldName.equals(rule.worldName) && other.rule.equals(rule.rule))
            .findFirst().map(other -> new AppliedRule(rule.worldName, rule.rule, other.previous, rule.next))
            .orElse(rule));

        // The snapshot goes into active before the task is scheduled, so a deactivation that comes
        // before the task runs still finds it.
        active.put(event.getName(), snapshot);
        FoliaTaskScheduler.runTask(plugin, () -> applyNow(snapshot, false, Bukkit::getWorld, plugin));
    }

    @Override
    public void deactivateEffect() {
        // Iterates over a copy because restore removes keys from active.
        for (String name : new ArrayList<>(active.keySet())) {
            restore(name);
        }
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        restore(event.getName());
    }

    private void restore(String eventName) {
        // Removing first means a repeated deactivation for the same event finds nothing and writes
        // nothing.
        List<AppliedRule> snapshot = active.remove(eventName);
        if (snapshot == null || snapshot.isEmpty()) {
            return;
        }
        FoliaTaskScheduler.runTask(plugin, () -> applyNow(snapshot, true, Bukkit::getWorld, plugin));
    }

    /**
     * Resolve a Bukkit {@link GameRule} by registry, static field or name lookup.
     */
    static GameRule<?> findRule(String configKey) {
        if (configKey == null || configKey.isBlank()) {
            return null;
        }
        // A key that GameRuleKeys cannot canonicalise gives null here, and resolve then reports it
        // as an unknown gamerule.
        String snake = GameRuleKeys.canonicalSnake(configKey);
        if (snake == null) {
            return null;
        }
        String javaName = snake.toUpperCase(Locale.ROOT);

        // Lookup order is the registry by snake key, then a static field on GameRules, then one on
        // GameRule, then each name candidate. The first hit wins.
        GameRule<?> fromRegistry = fromRegistry(snake);
        if (fromRegistry != null) {
            return fromRegistry;
        }

        GameRule<?> rule = staticField("org.bukkit.GameRules", javaName);
        if (rule != null) {
            return rule;
        }
        rule = staticField("org.bukkit.GameRule", javaName);
        if (rule != null) {
            return rule;
        }

        for (String candidate : GameRuleKeys.lookupNames(configKey)) {
            rule = tryGetByName(candidate);
            if (rule != null) {
                return rule;
            }
            // Namespaced candidates are tried only through getByName. Plain ones also get a
            // registry lookup under the minecraft namespace.
            if (candidate.contains(":")) {
                continue;
            }
            rule = fromRegistry(candidate);
            if (rule != null) {
                return rule;
            }
        }
        return null;
    }

    /** Registry lookup for keys such as {@code minecraft:enderPearlsVanishOnDeath}. */
    private static GameRule<?> fromRegistry(String key) {
        if (key == null || key.isBlank()) {
            return null;
        }
        // The whole key is lower-cased, and a key without a colon gets the minecraft namespace.
        // fromString can return null for a malformed key, and that ends the lookup.
        NamespacedKey namespaced = key.indexOf(':') >= 0
            ? NamespacedKey.fromString(key.toLowerCase(Locale.ROOT))
            : NamespacedKey.minecraft(key.toLowerCase(Locale.ROOT));
        if (namespaced == null) {
            return null;
        }

        // Paper: RegistryAccess.registryAccess().getRegistry(RegistryKey.GAME_RULE).get(key)
        try {
            // Reached by reflection, so where these classes or members are missing, the Throwable
            // is swallowed and the Bukkit registry below is tried.
            Class<?> registryAccessClazz = Class.forName("io.papermc.paper.registry.RegistryAccess");
            Object access = registryAccessClazz.getMethod("registryAccess").invoke(null);
            Class<?> registryKeyClazz = Class.forName("io.papermc.paper.registry.RegistryKey");
            Object ruleKey = registryKeyClazz.getField("GAME_RULE").get(null);
            Object registry = access.getClass().getMethod("getRegistry", registryKeyClazz).invoke(access, ruleKey);
            if (registry != null) {
                GameRule<?> rule = invokeRegistryGet(registry, namespaced);
                if (rule != null) {
                    return rule;
                }
            }
        } catch (Throwable ignored) {
            // registry access not available; fall back to Bukkit's Registry
        }

        GameRule<?> rule = null;
        try {
            Class<?> registryClass = Class.forName("org.bukkit.Registry");
            Field registryField = registryClass.getField("GAME_RULE");
            Object registry = registryField.get(null);
            rule = invokeRegistryGet(registry, namespaced);
            if (rule != null) {
                return rule;
            }
        } catch (Throwable ignored) {
            // continue
        }
        return null;
    }

    private static GameRule<?> invokeRegistryGet(Object registry, NamespacedKey namespaced) {
        if (registry == null || namespaced == null) {
            return null;
        }
        try {
            // Tries get(NamespacedKey) first, then an overload that takes Keyed. Any result that
            // is not a GameRule counts as a miss.
            Method getByKey = registry.getClass().getMethod("get", NamespacedKey.class);
            Object hit = getByKey.invoke(registry, namespaced);
            if (hit instanceof GameRule<?> gr) {
                return gr;
            }
        } catch (Throwable ignored) {
            // try Keyed variant
        }
        try {
            Method getByKeyed = registry.getClass().getMethod("get", Keyed.class);
            Object hit = getByKeyed.invoke(registry, namespaced);
            if (hit instanceof GameRule<?> gr) {
                return gr;
            }
        } catch (Throwable ignored) {
            // no such overload
        }
        return null;
    }

    private static GameRule<?> staticField(String className, String fieldName) {
        try {
            Class<?> holder = Class.forName(className);
            // fieldName is the upper snake form, such as KEEP_INVENTORY.
            Field field = holder.getField(fieldName);
            Object value = field.get(null);
            if (value instanceof GameRule<?> rule) {
                return rule;
            }
        } catch (Throwable ignored) {
            // class or field missing on this server build
        }
        return null;
    }

    private static GameRule<?> tryGetByName(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        try {
            return GameRule.getByName(name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> rulesFrom(Map<String, Object> effectData) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (effectData == null) {
            return out;
        }
        // "game-rules" wins, and "gamerules" is read only when the first key is absent.
        // LinkedHashMap keeps the config order, so rules resolve and apply in that order.
        Object section = effectData.get("game-rules");
        if (section == null) {
            section = effectData.get("gamerules");
        }
        if (!(section instanceof Map<?, ?> map)) {
            return out;
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Entries with non-string keys are dropped.
            if (e.getKey() instanceof String key) {
                out.put(key, e.getValue());
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<ResolvedRule> resolve(Map<String, Object> rules, Consumer<String> warn) {
        List<ResolvedRule> out = new ArrayList<>();
        if (rules == null || rules.isEmpty()) {
            return out;
        }
        for (Map.Entry<String, Object> entry : rules.entrySet()) {
            GameRule<?> rule = findRule(entry.getKey());
            if (rule == null) {
                if (warn != null) {
                    warn.accept("GAME_RULE: Unknown gamerule '" + entry.getKey() + "'");
                }
                continue;
            }
            Object value = coerce(rule, entry.getValue());
            if (value == null) {
                if (warn != null) {
                    warn.accept("GAME_RULE: Invalid value for " + entry.getKey() + ": " + entry.getValue());
                }
                continue;
            }
            // Inversion runs only after coercion to a Boolean, so a configured true for an
            // inverted key is applied as false.
            if (value instanceof Boolean bl && GameRuleKeys.invertValue(entry.getKey())) {
                value = !bl;
            }
            out.add(new ResolvedRule(rule, value));
        }
        return out;
    }

    static List<AppliedRule> snapshot(List<World> worlds, List<ResolvedRule> rules) {
        List<AppliedRule> out = new ArrayList<>();
        if (worlds == null || rules == null) {
            return out;
        }
        for (World world : worlds) {
            if (world == null) {
                continue;
            }
            for (ResolvedRule resolved : rules) {
                // The current value is read when activateEffect runs, before the scheduled apply
                // task writes the new one.
                Object previous = world.getGameRuleValue(resolved.rule);
                out.add(new AppliedRule(world.getName(), resolved.rule, previous, resolved.next));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static void applyNow(List<AppliedRule> rules, boolean restoring,
                         Function<String, World> worlds,
                         WorldEventsPlugin plugin) {
        if (rules == null) {
            return;
        }
        for (AppliedRule applied : rules) {
            World world = worlds != null ? worlds.apply(applied.worldName) : null;
            if (world == null) {
                continue;
            }
            // A null value is skipped, so a rule whose previous value was null is left as the
            // event set it.
            Object value = restoring ? applied.previous : applied.next;
            if (value == null) {
                continue;
            }
            try {
                // The unchecked cast holds because next was coerced to the rule's own type and
                // previous was read from the same rule.
                world.setGameRule((GameRule<Object>) applied.rule, value);
            } catch (Exception e) {
                if (plugin != null) {
                    plugin.getLogger().log(Level.WARNING,
                        "GAME_RULE: Failed to set " + applied.rule.getName() + " on " + world.getName(), e);
                }
            }
        }
    }

    /**
     * Only Boolean and Integer rules get a value. Any other type, or a raw value that GameRuleKeys
     * cannot convert, returns null, and resolve drops that rule with a warning.
     */
    static Object coerce(GameRule<?> rule, Object raw) {
        if (rule == null || raw == null) {
            return null;
        }
        Class<?> type = rule.getType();
        if (type == Boolean.class) {
            return GameRuleKeys.asBoolean(raw);
        }
        if (type == Integer.class) {
            return GameRuleKeys.asInteger(raw);
        }
        return null;
    }

    /**
     * next is the coerced value, already inverted where GameRuleKeys asks for it.
     */
    record ResolvedRule(GameRule<?> rule, Object next) {}

    /**
     * previous is written back on restore and next on apply. worldName is resolved to a World
     * again at write time, and an unloaded world is skipped.
     */
    record AppliedRule(String worldName, GameRule<?> rule, Object previous, Object next) {}
}
