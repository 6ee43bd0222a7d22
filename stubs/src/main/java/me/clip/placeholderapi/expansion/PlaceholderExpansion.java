// Stand-in for the PlaceholderAPI API: me.clip.placeholderapi.expansion.PlaceholderExpansion, a plug-in's set of placeholders.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** Null leaves the placeholder unreplaced. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** Replaces an expansion with the same identifier. */
    public boolean register() {
        PlaceholderAPI.EXPANSIONS.put(getIdentifier().toLowerCase(), this);
        return true;
    }
}
