// Stand-in for the WorldGuard API: com.sk89q.worldguard.protection.flags.StateFlag, an allow/deny flag with a default.
package com.sk89q.worldguard.protection.flags;

public class StateFlag {
    public enum State { ALLOW, DENY }

    private final String name;
    private final boolean def;

    public StateFlag(String name, boolean def) {
        this.name = name;
        this.def = def;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The value where no applicable region sets the flag. */
    public State getDefault() {
        // WorldGuard gives null, not DENY.
        return def ? State.ALLOW : State.DENY;
    }
}
