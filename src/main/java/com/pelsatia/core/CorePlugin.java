/*
 * Core edition entry point. It overrides the base class's factory methods to supply a
 * CoreEventScheduler and a YamlStorage, and builds a CorePlatformManager lazily. onEnable asks
 * that manager about Folia before handing off to the base startup.
 */
package com.pelsatia.core;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.api.DataStorage;
import com.pelsatia.api.EventScheduler;
import com.pelsatia.api.PlatformManager;
import com.pelsatia.core.scheduler.CoreEventScheduler;
import com.pelsatia.core.storage.YamlStorage;
import com.pelsatia.managers.EventManager;
import com.pelsatia.models.SchedulingConfig;

/**
 * Core edition of WorldEvents.
 * Uses YAML data storage.
 */
public class CorePlugin extends WorldEventsPlugin {

    /**
     * This is created on the first getPlatformManager call, not in a constructor, so onEnable can
     * use it before super.onEnable runs.
     */
    private CorePlatformManager platformManager;
    private DataStorage dataStorage;

    @Override
    public void onEnable() {
        // Check for Folia before initialization
        if (getPlatformManager().isFolia()) {
            getLogger().warning("WorldEvents Core is not supported on Folia. Use WorldEvents Pro for Folia servers.");
            // Startup continues after the warning
        }

        super.onEnable();
    }

    @Override
    protected EventScheduler createEventScheduler(EventManager eventManager, SchedulingConfig config) {
        return new CoreEventScheduler(this, eventManager, config);
    }

    @Override
    protected DataStorage createDataStorage() {
        // Core edition uses YAML only
        this.dataStorage = new YamlStorage(this);
        // Each call makes a new YamlStorage, stores it in dataStorage and returns that same
        // instance.
        return dataStorage;
    }

    @Override
    public PlatformManager getPlatformManager() {
        if (platformManager == null) {
            platformManager = new CorePlatformManager();
        }
        return platformManager;
    }

    @Override
    public String getEdition() {
        return "Core";
    }
}
