// Stand-in for the Lands API: me.angeschossen.lands.api.integration.LandsIntegration, a plug-in's handle on Lands' claimed areas.
package me.angeschossen.lands.api.integration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.angeschossen.lands.api.land.Area;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class LandsIntegration {
    /** Stand-in only: every claimed area on the server, shared by all integrations. */
    public static final List<Area> AREAS = new CopyOnWriteArrayList<>();

    public LandsIntegration(Plugin plugin) {
    }

    /** The claimed area at the location, or null in unclaimed land. */
    public Area getArea(Location location) {
        return AREAS.stream().filter(a -> a.contains(location)).findFirst().orElse(null);
    }
}
