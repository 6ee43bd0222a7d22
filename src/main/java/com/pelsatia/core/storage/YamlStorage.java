package com.pelsatia.core.storage;

import com.pelsatia.api.DataStorage;
import com.pelsatia.models.PlayerPreference;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * YAML-based storage implementation for player preferences.
 * Stores all player data in a single YAML file: player_preferences.yml
 * Writes go to a temporary file first, which then replaces the real one.
 */
public class YamlStorage implements DataStorage {

    private final JavaPlugin plugin;
    private final File preferencesFile;
    /**
     * Stays null until initialize runs. loadPreference and savePreference dereference it, so
     * initialize must be called first.
     */
    private FileConfiguration preferencesConfig;
    private final Logger logger;

    /**
     * Create a new YamlStorage instance.
     *
     * @param plugin The plugin instance
     */
    public YamlStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.preferencesFile = new File(plugin.getDataFolder(), "player_preferences.yml");
        this.logger = plugin.getLogger();
    }

    @Override
    public void initialize() {
        // Create the file if it doesn't exist
        if (!preferencesFile.exists()) {
            try {
                logger.info("Player preferences file not found. Creating new file at: " + preferencesFile.getAbsolutePath());

                // Create parent directories if needed
                if (!plugin.getDataFolder().exists()) {
                    if (!plugin.getDataFolder().mkdirs()) {
                        logger.severe("Failed to create plugin data folder for player preferences!");
                        // Returning here skips loadConfiguration, which leaves preferencesConfig
                        // null for later calls.
                        return;
                    }
                }

                if (!preferencesFile.createNewFile()) {
                    logger.warning("File creation returned false for player_preferences.yml");
                }
                logger.info("Created new player_preferences.yml file.");
            } catch (IOException e) {
                // The exception is only logged. The config below still loads, and saving may
                // create the file later.
                logger.log(Level.SEVERE, "Failed to create player_preferences.yml. Check file permissions and disk space.", e);
                // Try to continue anyway - might work on save
            } catch (SecurityException e) {
                logger.log(Level.SEVERE, "Security exception while creating player_preferences.yml. Check file permissions.", e);
            }
        }

        // Load the configuration (this will work even if file doesn't exist yet)
        this.preferencesConfig = YamlConfiguration.loadConfiguration(preferencesFile);
        logger.info("YamlStorage initialized");
    }

    @Override
    public CompletableFuture<Map<UUID, PlayerPreference>> loadAllPreferences() {
        Map<UUID, PlayerPreference> preferences = new HashMap<>();

        try {
            // Reload from disk to ensure we have latest data
            this.preferencesConfig = YamlConfiguration.loadConfiguration(preferencesFile);

            // Load all player preferences from the "players" section
            var playersSection = preferencesConfig.getConfigurationSection("players");
            if (playersSection == null) {
                // No players section means empty file, which is fine
                logger.info("No player preferences found in player_preferences.yml (file is empty or new)");
                return CompletableFuture.completedFuture(preferences);
            }

            int loaded = 0;
            int errors = 0;

            // Only top-level keys under "players" are read. Each one must parse as a UUID, and any
            // that doesn't is counted and skipped.
            for (String uuidString : playersSection.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    // A missing flag defaults to true, matching what a new player would get.
                    boolean notifications = playersSection.getBoolean(uuidString + ".notifications", true);
                    boolean bossBar = playersSection.getBoolean(uuidString + ".boss-bar", true);

                    PlayerPreference preference = new PlayerPreference(uuid, notifications, bossBar);
                    preferences.put(uuid, preference);
                    loaded++;
                } catch (IllegalArgumentException e) {
                    logger.warning("Invalid UUID in player_preferences.yml: " + uuidString + " - skipping this entry");
                    errors++;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Error loading preference for UUID: " + uuidString, e);
                    errors++;
                }
            }

            logger.info("Loaded " + loaded + " player preference(s) from player_preferences.yml" +
                (errors > 0 ? " (" + errors + " skipped due to errors)" : ""));

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unexpected error loading player_preferences.yml. File may be corrupted.", e);
            // Return empty map rather than crashing
        }

        // The future is always completed on the calling thread. Failures leave the map partly
        // filled or empty and never complete the future exceptionally.
        return CompletableFuture.completedFuture(preferences);
    }

    /**
     * Reads the in-memory config without reloading from disk or taking the preferencesFile lock.
     * Returns null for a null UUID, an unknown player or any error.
     */
    @Override
    public CompletableFuture<PlayerPreference> loadPreference(UUID playerUUID) {
        if (playerUUID == null) {
            return CompletableFuture.completedFuture(null);
        }

        try {
            var playersSection = preferencesConfig.getConfigurationSection("players");
            if (playersSection == null) {
                return CompletableFuture.completedFuture(null);
            }

            String uuidString = playerUUID.toString();
            if (!playersSection.contains(uuidString)) {
                return CompletableFuture.completedFuture(null);
            }

            boolean notifications = playersSection.getBoolean(uuidString + ".notifications", true);
            boolean bossBar = playersSection.getBoolean(uuidString + ".boss-bar", true);

            PlayerPreference preference = new PlayerPreference(playerUUID, notifications, bossBar);
            return CompletableFuture.completedFuture(preference);

        } catch (Exception e) {
            logger.log(Level.WARNING, "Error loading preference for player " + playerUUID, e);
            return CompletableFuture.completedFuture(null);
        }
    }

    @Override
    public CompletableFuture<Void> savePreference(UUID playerUUID, PlayerPreference preference) {
        // Null arguments are ignored without logging, and the returned future completes normally.
        if (playerUUID == null || preference == null) {
            return CompletableFuture.completedFuture(null);
        }

        try {
            // The lock on preferencesFile serializes in-memory edits and writes against
            // saveAllPreferences. Only writers use this lock.
            synchronized (preferencesFile) {
                String uuidString = playerUUID.toString();

                // Set the values in config
                preferencesConfig.set("players." + uuidString + ".notifications", preference.isNotificationsEnabled());
                preferencesConfig.set("players." + uuidString + ".boss-bar", preference.isBossBarEnabled());

                // Write to temp file then rename
                saveConfigAtomic();
            }
        } catch (Exception e) {
            // The failure is only logged, and the returned future still completes normally.
            logger.log(Level.SEVERE, "Failed to save preference for player " + playerUUID, e);
        }

        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<Void> saveAllPreferences(Map<UUID, PlayerPreference> preferences) {
        try {
            logger.fine("Saving " + preferences.size() + " player preference(s) to file");

            synchronized (preferencesFile) {
                // Clear existing players section to ensure we don't have stale data
                preferencesConfig = new YamlConfiguration();

                int saved = 0;
                // An entry whose key or value is null throws. It is logged and skipped, so the
                // count in saved can be lower than the map size.
                for (Map.Entry<UUID, PlayerPreference> entry : preferences.entrySet()) {
                    try {
                        UUID uuid = entry.getKey();
                        PlayerPreference preference = entry.getValue();
                        String uuidString = uuid.toString();

                        preferencesConfig.set("players." + uuidString + ".notifications", preference.isNotificationsEnabled());
                        preferencesConfig.set("players." + uuidString + ".boss-bar", preference.isBossBarEnabled());
                        saved++;
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Failed to save preference for player " + entry.getKey(), e);
                    }
                }

                saveConfigAtomic();
                logger.fine("Successfully saved " + saved + " player preference(s)");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unexpected error saving player preferences", e);
        }

        return CompletableFuture.completedFuture(null);
    }

    /**
     * Save the configuration to disk.
     * Writes to a temporary file first, then moves it over the old file
     * in one atomic step, so the old file stays until the new one is in place.
     */
    private void saveConfigAtomic() throws IOException {
        // The temp file sits in the same folder so the rename stays on one filesystem.
        File tempFile = new File(preferencesFile.getParentFile(), preferencesFile.getName() + ".tmp");

        // Save to temp file
        preferencesConfig.save(tempFile);

        // Replace the old file with the temp file. On failure the old file is kept, and the
        // in-memory config still holds the new values; the next save retries with a fresh temp file.
        Files.move(tempFile.toPath(), preferencesFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    @Override
    public void shutdown() {
        // Nothing to do for YAML storage - file saves are synchronous
        logger.info("YamlStorage shutdown complete");
    }

    @Override
    public String getBackendName() {
        return "YAML";
    }
}
