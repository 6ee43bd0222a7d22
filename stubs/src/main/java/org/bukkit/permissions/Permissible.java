// Stand-in for the Paper API: org.bukkit.permissions.Permissible, something holding permissions.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}
