// Stand-in for the Paper API: org.bukkit.block.data.BlockData, a block type with its properties.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();
    /** e.g. {@code minecraft:wheat[age=7]}. */
    String getAsString();
    BlockData clone();
}
