package com.pelsatia.managers;

import com.pelsatia.api.DataStorage;
import com.pelsatia.models.PlayerPreference;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Manager for player preferences with pluggable database storage.
 * Thread-safe in-memory cache with automatic database persistence.
 */
public class PlayerPreferenceManager {
    private final JavaPlugin plugin;
    private final DataStorage storage;
    private final Map<UUID, PlayerPreference> preferences;
    private final Logger logger;
    
    /**
     * Creates a new player preference manager.
     *
     * @param plugin  the plugin instance
     * @param storage the data storage backend to use
     */
    public PlayerPreferenceManager(JavaPlugin plugin, DataStorage storage) {
        this.plugin = plugin;
        this.storage = storage;
        this.preferences = new ConcurrentHashMap<>();
        this.logger = plugin.getLogger();
    }
    
    /**
     * Loads all preferences from database into memory.
     */
    public void loadPreferences() {
        try {
            // join() blocks the calling thread until the backend finishes loading.
            Map<UUID, PlayerPreference> loaded = storage.loadAllPreferences().join();
            
            // A null result leaves the existing cache untouched instead of clearing it.
            if (loaded != null) {
                preferences.clear();
                preferences.putAll(loaded);
                logger.info("Loaded " + preferences.size() + " player preference(s) from " + storage.getBackendName());
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to load player preferences from " + storage.getBackendName(), e);
        }
    }
    
    /**
     * Saves all cached preferences to the database.
     * Uses a timeout so that a blocked/unavailable database does not hang
     * shutdown indefinitely.
     */
    public void savePreferences() {
        try {
            // Bounded wait so an unavailable backend cannot hang shutdown.
            storage.saveAllPreferences(preferences).get(10, TimeUnit.SECONDS);
            logger.fine("Saved " + preferences.size() + " player preference(s) to " + storage.getBackendName());
        } catch (TimeoutException e) {
            logger.warning("Timed out saving player preferences to " + storage.getBackendName() + " — continuing shutdown");
        } catch (InterruptedException e) {
            // The interrupt flag is restored so shutdown code further up still sees the
            // interruption.
            Thread.currentThread().interrupt();
            logger.warning("Interrupted while saving player preferences — continuing shutdown");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to save player preferences to " + storage.getBackendName(), e);
        }
    }
    
    /**
     * Checks if a player has world event notifications enabled.
     *
     * @param playerId the player's UUID
     * @return true if notifications are enabled (default), false if disabled
     */
    public boolean hasNotificationsEnabled(UUID playerId) {
        // A null or unknown player counts as enabled, matching the default for new preferences.
        if (playerId == null) {
            return true;
        }
        
        PlayerPreference pref = preferences.get(playerId);
        if (pref == null) {
            return true;
        }
        
        return pref.isNotificationsEnabled();
    }
    
    /**
     * Toggles the notification setting for a player.
     * Automatically saves changes to the database asynchronously.
     *
     * @param playerId the player's UUID
     * @return the new notification state (true = enabled, false = disabled)
     * @throws IllegalArgumentException if playerId is null
     */
    public boolean toggleNotifications(UUID playerId) {
        if (playerId == null) {
            logger.warning("Attempted to toggle notifications for null player ID");
            throw new IllegalArgumentException("Player ID cannot be null");
        }
        
        try {
            PlayerPreference pref = preferences.get(playerId);
            boolean oldState = pref != null ? pref.isNotificationsEnabled() : true;
            
            if (pref == null) {
                logger.fine("Creating new preference for player " + playerId + " (toggling from default enabled to disabled)");
                // A missing preference means the default of enabled, so the first toggle creates
                // one with notifications off and the boss bar still on.
                pref = new PlayerPreference(playerId, false, true);
                preferences.put(playerId, pref);
            } else {
                logger.fine("Toggling existing preference for player " + playerId + " from " + oldState);
                pref.toggleNotifications();
            }
            
            boolean newState = pref.isNotificationsEnabled();
            
            // The save is fire-and-forget; the toggle returns before the write completes and a
            // failure is only logged, so the cache can be ahead of the database.
            storage.savePreference(playerId, pref).exceptionally(throwable -> {
                logger.log(Level.SEVERE, "Failed to save preferences after toggle for player " + playerId, throwable);
                return null;
            });
            
            logger.info("Toggled notifications for player " + playerId + ": " + oldState + " -> " + newState);
            
            return newState;
            
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unexpected error toggling notifications for player " + playerId, e);
            // On an unexpected error this reports enabled, even though the cached state may
            // already have changed.
            return true;
        }
    }
    
    /**
     * Checks if boss bars are enabled for a player.
     *
     * @param playerId the player's UUID
     * @return true if boss bars are enabled (default), false if disabled
     */
    public boolean isBossBarEnabled(UUID playerId) {
        if (playerId == null) {
            return true;
        }

        PlayerPreference pref = preferences.get(playerId);
        if (pref == null) {
            return true;
        }

        return pref.isBossBarEnabled();
    }

    /**
     * Toggles the boss bar setting for a player.
     * Automatically saves changes to the database asynchronously.
     *
     * @param playerId the player's UUID
     * @return the new boss bar state (true = enabled, false = disabled)
     * @throws IllegalArgumentException if playerId is null
     */
    public boolean toggleBossBar(UUID playerId) {
        if (playerId == null) {
            logger.warning("Attempted to toggle boss bar for null player ID");
            throw new IllegalArgumentException("Player ID cannot be null");
        }

        try {
            PlayerPreference pref = preferences.get(playerId);
            boolean oldState = pref != null ? pref.isBossBarEnabled() : true;

            if (pref == null) {
                // Mirrors the notification toggle: a first toggle records the boss bar off while
                // keeping notifications on.
                pref = new PlayerPreference(playerId, true, false);
                preferences.put(playerId, pref);
            } else {
                pref.toggleBossBar();
            }

            boolean newState = pref.isBossBarEnabled();

            storage.savePreference(playerId, pref).exceptionally(throwable -> {
                logger.log(Level.SEVERE, "Failed to save preferences after boss bar toggle", throwable);
                return null;
            });

            return newState;

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unexpected error toggling boss bar", e);
            // Reports enabled on failure, whatever state the cache was left in.
            return true;
        }
    }

    /**
     * Gets the number of cached player preferences.
     *
     * @return the count of preferences in memory
     */
    public int getPreferenceCount() {
        return preferences.size();
    }
    
    /**
     * Gets the data storage backend being used.
     *
     * @return the storage backend
     */
    public DataStorage getStorage() {
        return storage;
    }
}
