package com.pelsatia.api;

import com.pelsatia.models.PlayerPreference;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * API interface for data storage operations.
 * Provides a contract for saving and loading player preferences
 * across different backend implementations.
 */
public interface DataStorage {

    /**
     * Load all player preferences from storage.
     *
     * @return CompletableFuture containing a map of UUID to PlayerPreference
     */
    CompletableFuture<Map<UUID, PlayerPreference>> loadAllPreferences();

    /**
     * Load a specific player's preference from storage.
     *
     * @param playerUUID The UUID of the player
     * @return CompletableFuture containing the preference, or null if not found
     */
    CompletableFuture<PlayerPreference> loadPreference(UUID playerUUID);

    /**
     * Save a player's preference to storage.
     *
     * @param playerUUID The UUID of the player
     * @param preference The preference to save
     * @return CompletableFuture that completes when save is done
     */
    CompletableFuture<Void> savePreference(UUID playerUUID, PlayerPreference preference);

    /**
     * Save all preferences in the provided map to storage.
     *
     * @param preferences Map of player UUIDs to their preferences
     * @return CompletableFuture that completes when all saves are done
     */
    CompletableFuture<Void> saveAllPreferences(Map<UUID, PlayerPreference> preferences);

    /**
     * Initialize the storage backend.
     */
    void initialize();

    /**
     * Shutdown the storage backend gracefully.
     */
    void shutdown();

    /**
     * Get a human-readable backend identifier.
     * Used in logging and debugging.
     *
     * @return Name of the active backend
     */
    String getBackendName();
}
