package com.pelsatia.core;

import com.pelsatia.api.PlatformManager;
import com.pelsatia.utils.FoliaTaskScheduler;

import org.bukkit.Bukkit;

/**
 * Platform facts for the Core edition.
 */
public class CorePlatformManager implements PlatformManager {

    @Override
    public boolean isFolia() {
        // The Folia check is delegated to FoliaTaskScheduler, so both report the same answer.
        return FoliaTaskScheduler.isFolia();
    }

    /**
     * The plug-in calls Paper-only API (getPluginMeta, Adventure messages), so it only loads on
     * Paper and its forks.
     */
    @Override
    public boolean isPaper() {
        return true;
    }

    @Override
    public String getPlatformName() {
        // The server implementation's name as Bukkit reports it, not the plug-in's.
        return Bukkit.getName();
    }

    @Override
    public String getPlatformVersion() {
        return Bukkit.getVersion();
    }

    @Override
    public boolean supportsRegionScheduler() {
        // Region scheduling exists only on Folia, so this is the same answer as isFolia.
        return isFolia();
    }

    /** Core touches worlds from the main thread only. */
    @Override
    public boolean supportsAsyncOperations() {
        return false;
    }

    @Override
    public String getEdition() {
        return "Core";
    }

    /** The server's ticks per second over the last 1, 5 and 15 minutes (Paper API). */
    @Override
    public double[] getTPS() {
        return Bukkit.getTPS();
    }
}
