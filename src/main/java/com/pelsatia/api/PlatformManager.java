package com.pelsatia.api;

/**
 * API interface for platform information and capabilities.
 * Provides access to platform-specific information and features.
 */
public interface PlatformManager {

    /**
     * Check if running on Folia.
     *
     * @return true if on Folia, false otherwise
     */
    boolean isFolia();

    /**
     * Check if running on Paper.
     *
     * @return true if on Paper, false otherwise
     */
    boolean isPaper();

    /**
     * Get the server platform name.
     *
     * @return Platform name
     */
    String getPlatformName();

    /**
     * Get the server platform version.
     *
     * @return Platform version string
     */
    String getPlatformVersion();

    /**
     * Check if the platform supports region scheduler.
     *
     * @return true if region scheduler is available
     */
    boolean supportsRegionScheduler();

    /**
     * Check if the platform supports async world operations.
     *
     * @return true if async operations are safe
     */
    boolean supportsAsyncOperations();

    /**
     * Get the plugin edition.
     *
     * @return Edition name
     */
    String getEdition();

    /**
     * Get server TPS values.
     *
     * @return Array of TPS values
     */
    double[] getTPS();
}
