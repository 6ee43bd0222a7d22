// Stand-in for the Paper API: org.bukkit.NamespacedKey, a namespace:key identifier.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Only the allowed characters are checked here; Bukkit also rejects keys whose full
        // namespace:key text is too long.
        if (namespace == null || namespace.isEmpty() || !namespace.matches("[a-z0-9._-]+"))
            throw new IllegalArgumentException("Invalid namespace: " + namespace);
        if (key == null || key.isEmpty() || !key.matches("[a-z0-9/._-]+"))
            throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** "ns:key" or "key" (minecraft namespace); null when malformed. */
    public static NamespacedKey fromString(String s) {
        // A null or empty string gives null in this stub, whereas Bukkit throws an
        // IllegalArgumentException.
        if (s == null || s.isEmpty()) return null;
        int i = s.indexOf(':');
        try {
            return i < 0 ? minecraft(s) : new NamespacedKey(i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getKey() { return key; }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }
    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
