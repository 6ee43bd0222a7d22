// Stand-in for the Paper API: org.bukkit.block.BlockState, a snapshot of a block that update() writes back.
package org.bukkit.block;

public interface BlockState {
    boolean update(boolean force, boolean applyPhysics);
}
