// Stand-in for the Paper API: org.bukkit.Keyed, anything with a namespaced key.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
