// Stand-in for the GriefPrevention API: me.ryanhamshire.GriefPrevention.DataStore, the claims, in memory.
package me.ryanhamshire.GriefPrevention;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;

public class DataStore {
    private final List<Claim> claims = new CopyOnWriteArrayList<>();

    /** Stand-in only: claims the columns between two corners, from the lower corner's y up. */
    public Claim addClaim(Location corner1, Location corner2) {
        Claim claim = new Claim(corner1, corner2);
        claims.add(claim);
        return claim;
    }

    /** The claim holding the location, or null; the cached claim is checked first. */
    public Claim getClaimAt(Location location, boolean ignoreHeight, Claim cachedClaim) {
        if (cachedClaim != null && cachedClaim.contains(location, ignoreHeight)) return cachedClaim;
        for (Claim c : claims) {
            if (c.contains(location, ignoreHeight)) return c;
        }
        return null;
    }
}
