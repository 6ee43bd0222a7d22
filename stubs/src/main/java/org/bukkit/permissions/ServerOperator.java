// Stand-in for the Paper API: org.bukkit.permissions.ServerOperator, something that may be a server operator.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();
}
