// Stand-in for the Paper API: org.bukkit.Registry, keyed lookups of attributes, effects, enchantments and sounds.
package org.bukkit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Attribute> ATTRIBUTE = new SimpleRegistry<>(List.of(Attribute.values()));
    Registry<Enchantment> ENCHANTMENT = new SimpleRegistry<>(Enchantment.values());
    Registry<PotionEffectType> POTION_EFFECT_TYPE = new SimpleRegistry<>(PotionEffectType.values());
    Registry<Sound> SOUNDS = new SimpleRegistry<>(List.of(Sound.values()));

    T get(NamespacedKey key);

    default NamespacedKey getKey(T value) { return value.getKey(); }

    /** Stand-in only: a registry over a fixed list of values, in their order. */
    final class SimpleRegistry<T extends Keyed> implements Registry<T> {
        private final Map<NamespacedKey, T> byKey = new LinkedHashMap<>();

        SimpleRegistry(Iterable<? extends T> values) { for (T v : values) byKey.put(v.getKey(), v); }

        @Override public T get(NamespacedKey key) { return byKey.get(key); }
        @Override public Iterator<T> iterator() { return byKey.values().iterator(); }
    }
}
