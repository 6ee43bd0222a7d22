// Stand-in for the Paper API: org.bukkit.entity.FallingBlock, a block falling as an entity.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface FallingBlock extends Entity {
    BlockData getBlockData();
    void setDropItem(boolean drop);
    void setHurtEntities(boolean hurt);
}
