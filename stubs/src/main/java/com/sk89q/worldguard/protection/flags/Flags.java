// Stand-in for the WorldGuard API: com.sk89q.worldguard.protection.flags.Flags, the flags WorldEvents tests.
package com.sk89q.worldguard.protection.flags;

public final class Flags {
    private Flags() {}

    public static final StateFlag BUILD = new StateFlag("build", true);
    public static final StateFlag PVP = new StateFlag("pvp", true);
    public static final StateFlag OTHER_EXPLOSION = new StateFlag("other-explosion", true);
    public static final StateFlag INVINCIBILITY = new StateFlag("invincible", false);
}
