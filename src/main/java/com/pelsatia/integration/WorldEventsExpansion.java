/*
 * Answers PlaceholderAPI requests for the "worldevents" identifier by matching the requested
 * parameter without regard to case and reading the plugin's event manager, scheduler and config. A
 * player in a world the config disables gets the no-event text or "00:00" for event placeholders.
 * An unknown parameter returns null, and an exception thrown while answering returns "Error".
 */
package com.pelsatia.integration;

import com.pelsatia.WorldEventsPlugin;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class WorldEventsExpansion extends PlaceholderExpansion {

    private final WorldEventsPlugin plugin;

    public WorldEventsExpansion(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "worldevents";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getPluginMeta().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true asks PlaceholderAPI to keep this expansion registered when PlaceholderAPI
        // itself reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        try {
            // If plugin is not enabled, return a safe default
            if (plugin == null || !plugin.isEnabled()) {
                // Null tells PlaceholderAPI the request was not handled, so the placeholder text
                // is left as it is.
                return null;
            }

            // Check if the player is in a disabled world (no player: global or console context)
            if (player != null && player.isOnline() && player.getPlayer() != null && !plugin.getConfigManager().isWorldEnabled(player.getPlayer().getWorld())) {
                 // Only active, active_plain, type and time are overridden for disabled worlds;
                 // next_run and any other parameter fall through to the normal handling below.
                 if (params.equalsIgnoreCase("active") || params.equalsIgnoreCase("active_plain") || params.equalsIgnoreCase("type")) {
                    return plugin.getConfigManager().getNoEventRunningText();
                }
                if (params.equalsIgnoreCase("time")) {
                    return "00:00";
                }
            }

            // Handle requests if not in a disabled world
            if (params.equalsIgnoreCase("active")) {
                String names = plugin.getEventManager().getActiveEventDisplayNames();
                // A null from the event manager is treated as no event running, so the configured
                // no-event text is shown.
                return names != null ? names : plugin.getConfigManager().getNoEventRunningText();
            }

            if (params.equalsIgnoreCase("active_plain")) {
                String names = plugin.getEventManager().getActiveEventDisplayNamesPlain();
                return names != null ? names : plugin.getConfigManager().getNoEventRunningText();
            }

            if (params.equalsIgnoreCase("type")) {
                String types = plugin.getEventManager().getActiveEventTypes();
                return types != null ? types : plugin.getConfigManager().getNoEventRunningText();
            }

            if (params.equalsIgnoreCase("time")) {
                String time = plugin.getEventManager().getNearestEventTimeRemaining();
                return time != null ? time : "00:00";
            }
            
            if (params.equalsIgnoreCase("next_run")) {
                // Safe check - scheduler might not be initialized yet during startup
                if (plugin.getEventScheduler() == null) {
                    return "Scheduler not ready";
                }
                // A null here means the scheduler is stopped or has nothing queued.
                String nextRun = plugin.getEventScheduler().getTimeUntilNextRun();
                return nextRun != null ? nextRun : "Not scheduled";
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error parsing placeholder request '" + params + "': " + e.getMessage());
            return "Error";
        }

        // Reached only for parameters matching none of the names above.
        return null;
    }
}
