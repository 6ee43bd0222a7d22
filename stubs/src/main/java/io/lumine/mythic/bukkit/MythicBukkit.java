// Stand-in for the MythicMobs API: io.lumine.mythic.bukkit.MythicBukkit, the entry point to the mob manager.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.core.mobs.MobManager;

public final class MythicBukkit {
    private static MythicBukkit instance = new MythicBukkit();
    private final MobManager mobManager = new MobManager();

    public static MythicBukkit inst() {
        return instance;
    }

    /** Stand-in only: a fresh instance with no known mobs (a new server run). */
    public static MythicBukkit reset() {
        return instance = new MythicBukkit();
    }

    public MobManager getMobManager() {
        return mobManager;
    }
}
