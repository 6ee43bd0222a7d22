package com.pelsatia.integration;

import com.pelsatia.WorldEventsPlugin;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Integration hook for PlaceholderAPI
 * Handles placeholder replacement when PlaceholderAPI is available
 */
public class PlaceholderHook {
    
    private final WorldEventsPlugin plugin;
    private final boolean placeholderAPIAvailable;
    
    public PlaceholderHook(WorldEventsPlugin plugin) {
        this.plugin = plugin;
        this.placeholderAPIAvailable = checkPlaceholderAPI();
        
        if (placeholderAPIAvailable) {
            plugin.getLogger().info("PlaceholderAPI detected! Placeholder support enabled.");
        } else {
            plugin.getLogger().info("PlaceholderAPI not found. Placeholders will not be replaced.");
        }
    }
    
    private boolean checkPlaceholderAPI() {
        try {
            Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            // Here the plugin only has to be registered, not enabled, unlike the MythicMobs check.
            return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Check if PlaceholderAPI is available
     */
    public boolean isAvailable() {
        return placeholderAPIAvailable;
    }
    
    /**
     * Replace placeholders in a string using PlaceholderAPI
     * If PlaceholderAPI is not available, returns the original string
     * 
     * @param player The player context for placeholder replacement (can be null)
     * @param text The text containing placeholders
     * @return The text with placeholders replaced, or original text if PlaceholderAPI not available
     */
    public String replacePlaceholders(Player player, String text) {
        // A null text comes back as null; without PlaceholderAPI the text is returned unchanged.
        if (!placeholderAPIAvailable || text == null) {
            return text;
        }
        
        try {
            return PlaceholderAPI.setPlaceholders(player, text);
        } catch (Exception e) {
            plugin.getLogger().warning("Error replacing placeholders: " + e.getMessage());
            // On any replacement error the raw text is returned so callers always get a usable
            // string.
            return text;
        }
    }
}
