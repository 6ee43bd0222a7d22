// Stand-in for the GriefPrevention API: me.ryanhamshire.GriefPrevention.GriefPrevention, the plug-in instance and its claim store.
package me.ryanhamshire.GriefPrevention;

public class GriefPrevention {
    /** Set when the plug-in is installed; null otherwise. */
    public static GriefPrevention instance;

    public final DataStore dataStore = new DataStore();
}
