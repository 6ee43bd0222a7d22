// Stand-in helper for the claim plug-ins (GriefPrevention, Towny, Lands): a column of blocks between two corners in one world.
package standin.plugins;

import org.bukkit.Location;

/** Covers x and z between the corners, and y from the lower corner up. */
public record Box(String world, int minX, int minY, int minZ, int maxX, int maxZ) {
    public static Box of(Location a, Location b) {
        return new Box(a.getWorld().getName(), Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()),
            Math.min(a.getBlockZ(), b.getBlockZ()), Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockZ(), b.getBlockZ()));
    }

    public boolean contains(Location l, boolean ignoreHeight) {
        return l.getWorld() != null && l.getWorld().getName().equals(world) && l.getBlockX() >= minX && l.getBlockX() <= maxX
            && l.getBlockZ() >= minZ && l.getBlockZ() <= maxZ && (ignoreHeight || l.getBlockY() >= minY);
    }
}
