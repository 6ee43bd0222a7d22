// Stand-in for the Paper API: org.bukkit.block.Container, the state of a block with an inventory (chest, barrel, ...).
package org.bukkit.block;

import io.papermc.paper.block.TileStateInventoryHolder;

public interface Container extends TileStateInventoryHolder {}
