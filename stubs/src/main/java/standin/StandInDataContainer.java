// Stand-in for the Paper API: the PersistentDataContainer implementation (typed values by key, in memory).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandInDataContainer implements PersistentDataContainer {
    final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (value == null) throw new IllegalArgumentException("value cannot be null");
        // The value is stored as given, with no conversion through the type, so get returns the
        // very object that was set, unlike Paper.
        values.put(key, value);
    }

    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v != null && !type.getComplexType().isInstance(v)) throw new IllegalArgumentException("The found value is not of the requested type");
        return type.getComplexType().cast(v);
    }


    StandInDataContainer copy() { StandInDataContainer c = new StandInDataContainer(); c.values.putAll(values); return c; }

    @Override public boolean equals(Object o) { return o instanceof StandInDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
