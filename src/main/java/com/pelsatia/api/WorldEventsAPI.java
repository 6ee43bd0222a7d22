package com.pelsatia.api;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Public API interface for WorldEvents plugin.
 * Provides access to core plugin functionality for external plugins and extensions.
 */
public interface WorldEventsAPI {

    /**
     * Get the main plugin instance.
     *
     * @return The plugin instance
     */
    JavaPlugin getPlugin();

    /**
     * Get the plugin's data folder.
     *
     * @return Data folder file
     */
    File getDataFolder();

    /**
     * Get the plugin logger.
     *
     * @return Logger instance
     */
    Logger getPluginLogger();

    /**
     * Get the event scheduler for scheduling and managing events.
     *
     * @return Event scheduler
     */
    EventScheduler getEventScheduler();

    /**
     * Get the data storage for saving/loading preferences.
     *
     * @return Data storage
     */
    DataStorage getDataStorage();

    /**
     * Get the platform manager for platform detection and capabilities.
     *
     * @return Platform manager
     */
    PlatformManager getPlatformManager();

    /**
     * Get the plugin version.
     *
     * @return Version string
     */
    String getVersion();

    /**
     * Check if this is the Pro edition.
     *
     * @return true if Pro, false if Core
     */
    boolean isProEdition();
}
