// Stand-in for the WorldEdit API: com.sk89q.worldedit.bukkit.BukkitAdapter, turns Bukkit worlds and locations into WorldEdit ones.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static World adapt(org.bukkit.World world) {
        return new World(world);
    }

    /**
     * Drops yaw and pitch, unlike WorldEdit.
     */
    public static com.sk89q.worldedit.util.Location adapt(org.bukkit.Location location) {
        return new com.sk89q.worldedit.util.Location(adapt(location.getWorld()),
            new Vector3(location.getX(), location.getY(), location.getZ()));
    }
}
