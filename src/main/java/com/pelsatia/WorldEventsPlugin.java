/*
 * Bootstraps the plugin on the Bukkit platform. onEnable builds the managers in a fixed order,
 * registers effect handlers on the event manager, wires the command and starts the scheduler, then
 * runs the optional integrations; it disables the plugin if any step throws. Subclasses supply the
 * edition-specific scheduler, storage and platform manager, and may override hooks that default to
 * no-ops. onReload and createNewScheduler swap the scheduler for a new instance, and onDisable
 * stops scheduling and events before saving preferences and block state. A thread-local flag lets
 * an explosion task mark itself as already scaled.
 */
package com.pelsatia;

import com.pelsatia.core.bstats.bukkit.Metrics;
import com.pelsatia.listeners.UpdateListener;
import com.pelsatia.utils.FoliaTaskScheduler;
import com.pelsatia.utils.UpdateChecker;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each edition subclass supplies the abstract factories and getEdition. The protected fields stay
 * null until initializeManagers fills them during onEnable, which is why onDisable checks each one
 * before use.
 */
public abstract class WorldEventsPlugin extends JavaPlugin {

    // Core Managers

    protected com.pelsatia.managers.ConfigManager configManager;
    protected com.pelsatia.managers.MessagesManager messagesManager;
    protected com.pelsatia.managers.PlayerPreferenceManager preferenceManager;
    protected com.pelsatia.managers.EventManager eventManager;
    /**
     * Replaced rather than reset on reload, since createNewScheduler assigns a fresh instance; a
     * reference kept from an earlier getEventScheduler call can point at a stopped scheduler.
     */
    protected com.pelsatia.api.EventScheduler eventScheduler;

    // External Integrations
    protected com.pelsatia.integration.PlaceholderHook placeholderHook;
    protected com.pelsatia.integration.MythicMobsHook mythicMobsHook;
    /**
     * Set only when update checks are enabled in the config; otherwise it stays null.
     */
    protected UpdateListener updateListener;
    protected com.pelsatia.managers.HookManager hookManager;
    protected com.pelsatia.managers.RewardManager rewardManager;

    // Systems
    protected com.pelsatia.managers.GuiManager guiManager;
    protected com.pelsatia.managers.ItemManager itemManager;
    protected com.pelsatia.managers.BlockRestoreManager blockRestoreManager;
    protected com.pelsatia.managers.EffectTickBus effectTickBus;
    protected com.pelsatia.managers.LootPoolManager lootPoolManager;

    // Effect Handlers
    protected com.pelsatia.handlers.PotionEffectHandler potionEffectHandler;
    protected com.pelsatia.handlers.BlockDropsHandler blockDropsHandler;
    protected com.pelsatia.handlers.MobBuffsHandler mobBuffsHandler;

    /**
     * Identifier handed to UpdateChecker when it looks up the latest published version.
     */
    private static final int RESOURCE_ID = 130012;

    /**
     * Called from startEventScheduling on enable and from createNewScheduler on reload, each time
     * with the current scheduling config; the caller calls start() on whatever this returns.
     */
    protected abstract com.pelsatia.api.EventScheduler createEventScheduler(com.pelsatia.managers.EventManager eventManager,
                                                                               com.pelsatia.models.SchedulingConfig schedulingConfig);

    /**
     * Called once from initializeManagers, which calls initialize() on the result before passing
     * it to PlayerPreferenceManager.
     */
    protected abstract com.pelsatia.api.DataStorage createDataStorage();

    public abstract com.pelsatia.api.PlatformManager getPlatformManager();

    public abstract String getEdition();

    /**
     * Does nothing in the base class; an edition may override it.
     */
    public void openProDashboard(Player player) {
    }

    /**
     * Returns an empty string here; an override can supply extra text for the named event.
     */
    public String getBossBarModifierText(String plainEventName) {
        return "";
    }

    /**
     * Per-location explosion power multiplier. 1.0 = vanilla power.
     */
    public float getExplosionPowerMultiplier(org.bukkit.Location loc) {
        // Returning 1 leaves the power unchanged; an override that returns 1.5 for a location
        // would turn a power-4 blast there into 6.
        return 1f;
    }

    // ---- Explosion pre-scale signaling ------------------------------

    private static final java.lang.ThreadLocal<Boolean> EXPLOSION_PRE_SCALED = java.lang.ThreadLocal.withInitial(() -> false);

    /**
     * True while a {@link #runPreScaledExplosion} call is running on the current thread.
     */
    public static boolean isExplosionPreScaled() {
        // Comparing against TRUE avoids unboxing, and withInitial supplies false, so a thread that
        // never ran runPreScaledExplosion reads false.
        return java.lang.Boolean.TRUE.equals(EXPLOSION_PRE_SCALED.get());
    }

    /** Runs the given task with the pre-scaled flag set, always clearing it afterwards. */
    public static void runPreScaledExplosion(java.lang.Runnable detonation) {
        // The flag is per thread, so only code running on this thread during the task sees it as
        // set.
        EXPLOSION_PRE_SCALED.set(true);
        try {
            detonation.run();
        } finally {
            // remove() drops this thread's entry, and because it sits in finally, an exception
            // thrown by the detonation cannot leave the flag set for later work on the same
            // thread.
            EXPLOSION_PRE_SCALED.remove();
        }
    }

    public com.pelsatia.integration.MythicMobsHook getMythicMobsHook() {
        return mythicMobsHook;
    }

    /**
     * Reloads configuration and messages, then replaces the event scheduler with one
     * using the updated settings.
     */
    public void onReload() {
        // Config is reloaded first, so the new scheduler and the event manager below read the
        // fresh scheduling settings.
        if (configManager != null) {
            configManager.reload();
        }
        if (messagesManager != null) {
            messagesManager.reload();
        }

        if (eventScheduler != null) {
            eventScheduler.stop();
        }
        // Builds and starts a replacement from the reloaded settings. If that fails, the error is
        // only logged and the scheduler stays stopped.
        createNewScheduler(configManager.getSchedulingConfig());
        // The event manager's max-concurrent, cooldown and pre-start message follow the reload too.
        if (eventManager != null) {
            eventManager.setSchedulingConfig(configManager.getSchedulingConfig());
        }

        // Re-check the economy hook.
        if (rewardManager != null) {
            rewardManager.ensureEconomyHook();
        }

        getLogger().info("Core systems reloaded.");
    }

    @Override
    public void onEnable() {
        // Each step depends on the ones before it: effect handlers and the command need
        // eventManager, and scheduling needs both the event and config managers. An exception
        // skips every later step and drops to the catch.
        try {
            // getPlatformManager is abstract, so the subclass must be able to answer it before any
            // manager exists.
            getLogger().info("Running on " + getPlatformManager().getPlatformName() + " - WorldEvents " + getEdition());

            // Initialize managers in dependency order
            initializeManagers();

            // Register all effect handlers
            initializeEffectHandlers();

            // Register commands
            registerCommands();

            // Start event scheduling
            startEventScheduling();

            // PlaceholderAPI registration
            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                // Built only when PlaceholderAPI is present, so the expansion class is not
                // constructed otherwise.
                new com.pelsatia.integration.WorldEventsExpansion(this).register();
                getLogger().info("PlaceholderAPI expansion registered successfully.");
            }

            // Initialize bStats metrics
            initializeMetrics();

            // Check for updates
            checkForUpdates();

            getLogger().info("WorldEvents " + getEdition() + " v" + getPluginMeta().getVersion() + " enabled!");

        } catch (Exception e) {
            getLogger().severe("Failed to enable: " + e.getMessage());
            getLogger().log(java.util.logging.Level.SEVERE, "Stack trace:", e);
            // Disabling from inside onEnable leads to onDisable, whose null checks cover the
            // managers that were never created.
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        try {
            // The scheduler stops first so it cannot start a new event while stopAllEvents ends
            // the running ones.
            if (eventScheduler != null)
                eventScheduler.stop();
            if (eventManager != null)
                eventManager.stopAllEvents();
            if (effectTickBus != null)
                effectTickBus.stop();
            if (preferenceManager != null)
                preferenceManager.savePreferences();
            if (blockRestoreManager != null) {
                // The plug-in is already disabled here, so restoreAllEvents keeps the blocks tracked
                // and the saved file hands them to the next start.
                blockRestoreManager.restoreAllEvents();
                // Saved after restoreAllEvents, so the file holds whatever is still tracked at
                // that point.
                blockRestoreManager.saveToFile();
            }

            getLogger().info("WorldEvents " + getEdition() + " disabled");
        } catch (Exception e) {
            // The first failing step ends shutdown, so the steps after it do not run, and only the
            // message is logged, without a stack trace.
            getLogger().severe("Error during shutdown: " + e.getMessage());
        }
    }

    /**
     * Initializes and starts the managers and listeners the plugin needs: configuration,
     * messages, storage, player preferences, integrations, events, GUI, items, block
     * restoration, the effect tick bus and loot pools.
     */
    protected void initializeManagers() {
        // Created first because the event manager, GUI manager and scheduler all read its
        // scheduling config.
        configManager = new com.pelsatia.managers.ConfigManager(this);
        configManager.initialize();

        messagesManager = new com.pelsatia.managers.MessagesManager(this);
        messagesManager.initialize();

        // Storage is initialized before PlayerPreferenceManager receives it, and preferences load
        // straight away, before EventManager gets the preference manager.
        com.pelsatia.api.DataStorage storage = createDataStorage();
        storage.initialize();
        preferenceManager = new com.pelsatia.managers.PlayerPreferenceManager(this, storage);
        preferenceManager.loadPreferences();

        // integrations
        placeholderHook = new com.pelsatia.integration.PlaceholderHook(this);
        mythicMobsHook = new com.pelsatia.integration.MythicMobsHook(this);
        hookManager = new com.pelsatia.managers.HookManager(this);
        rewardManager = new com.pelsatia.managers.RewardManager(this);

        // Needs configManager and preferenceManager, so it comes after both.
        eventManager = new com.pelsatia.managers.EventManager(this, configManager, preferenceManager);
        // The scheduling config is passed in explicitly; onReload repeats this call after
        // reloading the config.
        eventManager.setSchedulingConfig(configManager.getSchedulingConfig());

        guiManager = new com.pelsatia.managers.GuiManager(this, eventManager, configManager);
        // The GUI manager is also a listener, registered as soon as it is built.
        Bukkit.getPluginManager().registerEvents(guiManager, this);

        itemManager = new com.pelsatia.managers.ItemManager(this);
        blockRestoreManager = new com.pelsatia.managers.BlockRestoreManager(this);

        effectTickBus = new com.pelsatia.managers.EffectTickBus(this);
        // Started here and stopped in onDisable.
        effectTickBus.start();

        // Built after itemManager, which it takes in its constructor.
        lootPoolManager = new com.pelsatia.managers.LootPoolManager(this, itemManager);
        lootPoolManager.initialize();

        // eventManager starts receiving events only after every other manager exists.
        Bukkit.getPluginManager().registerEvents(eventManager, this);
        Bukkit.getPluginManager().registerEvents(new com.pelsatia.listeners.PlayerStateListener(this), this);
    }

    /**
     * Creates all effect handlers and registers them with the event manager.
     * The LuckPerms handler is only registered when LuckPerms is enabled.
     */
    protected void initializeEffectHandlers() {
        // Handlers kept in fields
        potionEffectHandler = new com.pelsatia.handlers.PotionEffectHandler(this);
        // These three handlers are kept in fields as well as registered; the rest are held only by
        // the event manager.
        blockDropsHandler = new com.pelsatia.handlers.BlockDropsHandler(this);
        mobBuffsHandler = new com.pelsatia.handlers.MobBuffsHandler(this);
        eventManager.registerEffectHandler(potionEffectHandler);
        eventManager.registerEffectHandler(blockDropsHandler);
        eventManager.registerEffectHandler(mobBuffsHandler);
        eventManager.registerEffectHandler(new com.pelsatia.handlers.ConsoleCommandHandler(this));

        eventManager.registerEffectHandler(new com.pelsatia.handlers.XPMultiplierHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.DurabilityProtectionHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.VampirismHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.MobLootMultiplierHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.DamageImmunityHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.AutoSmeltHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.BumperHarvestHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.TreeFellerHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.FishingFortuneHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.GravityTreesHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.SilentMobsHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.AcidRainHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.SolarFlareHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.ParanoiaHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.TheMistHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.MeteorShowerHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.RampantGrowthHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.MobSpawnHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.MobWaveHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.ExplodingMobsHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.LowGravityHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.VolatileChickensHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.TheFloorIsLavaHandler(this));

        eventManager.registerEffectHandler(new com.pelsatia.handlers.TreasureHuntHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.StructureDropHandler(this));
        eventManager.registerEffectHandler(new com.pelsatia.handlers.GameRuleHandler(this));
        // isPluginEnabled checks the enabled state, not mere presence as the getPlugin check in
        // onEnable does, so the handler is skipped when LuckPerms is installed but disabled.
        if (Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) {
            eventManager.registerEffectHandler(new com.pelsatia.handlers.TemporaryPermissionHandler(this));
            getLogger().info("LuckPerms detected - TemporaryPermissionHandler registered.");
        }
    }

    protected void registerCommands() {
        // getCommand returns null when the command is missing from the plugin descriptor; then
        // nothing is registered and no error is raised.
        PluginCommand mainCommand = getCommand("wevent");
        if (mainCommand != null) {
            com.pelsatia.commands.WorldEventsCommand executor =
                    new com.pelsatia.commands.WorldEventsCommand(this, eventManager, configManager, preferenceManager);
            // One executor instance serves both as the command handler and as the tab completer.
            mainCommand.setExecutor(executor);
            mainCommand.setTabCompleter(executor);
        }
    }

    /**
     * Starts the event scheduling system by initializing the event scheduler.
     * This method reads the scheduling configuration and creates the scheduler through
     * the edition-specific factory method {@link #createEventScheduler}.
     */
    protected void startEventScheduling() {
        // A failure is only logged and the plugin keeps running, with eventScheduler null if
        // creation threw, or set but not started if start() threw.
        try {
            com.pelsatia.models.SchedulingConfig schedulingConfig = configManager.getSchedulingConfig();
            eventScheduler = createEventScheduler(eventManager, schedulingConfig);
            eventScheduler.start();

        } catch (Exception e) {
            getLogger().severe("Failed to start scheduler: " + e.getMessage());
        }
    }

    protected void initializeMetrics() {
        // Any failure here only logs a warning, so metrics cannot stop the plugin from enabling.
        try {
            new Metrics(this, 28090);
            getLogger().info("bStats metrics initialized");
        } catch (Exception e) {
            getLogger().warning("Failed to initialize bStats: " + e.getMessage());
        }
    }

    protected void checkForUpdates() {
        // Defaults to true when the key is absent, so checks run unless switched off.
        if (getConfig().getBoolean("check-updates", true)) {
            updateListener = new UpdateListener(this);
            updateListener.setDownloadUrl("https://www.spigotmc.org/resources/worldevents.130012/");
            getServer().getPluginManager().registerEvents(updateListener, this);

            UpdateChecker updateChecker = new UpdateChecker(this, RESOURCE_ID);
            // The check runs through a callback, so the comparison below happens when the checker
            // delivers a version rather than during onEnable.
            updateChecker.getVersion(latestVersion -> {
                String currentVersion = getPluginMeta().getVersion();
                // Both strings are lower-cased and lose one leading 'v' before comparing: 'V2.1.0'
                // and 'v2.1.0' both become '2.1.0' and compare equal, while the log line still
                // prints the raw strings.
                String normalizedCurrentVersion = currentVersion.toLowerCase().replaceFirst("^v", "");
                String normalizedLatestVersion = latestVersion.toLowerCase().replaceFirst("^v", "");

                // Argument order is latest first, current second; anything not newer, including an
                // equal version, takes the else branch.
                if (UpdateChecker.isNewerVersion(normalizedLatestVersion, normalizedCurrentVersion)) {
                    getLogger().info("A new version is available: " + latestVersion +
                            " (Current: " + currentVersion + ")");
                    if (updateListener != null) {
                        updateListener.setLatestVersion(latestVersion);
                        // Notifying online operators is scheduled as a task through
                        // FoliaTaskScheduler rather than called directly inside the callback.
                        FoliaTaskScheduler.runTask(this, updateListener::notifyOnlineOperators);
                    }
                } else {
                    getLogger().info("You are running the latest version!");
                }
            });
        }
    }

    public com.pelsatia.managers.ConfigManager getConfigManager() {
        return configManager;
    }

    public com.pelsatia.managers.EventManager getEventManager() {
        return eventManager;
    }

    public com.pelsatia.managers.PlayerPreferenceManager getPlayerPreferenceManager() {
        return preferenceManager;
    }

    /**
     * Null before startEventScheduling succeeds in creating one.
     */
    public com.pelsatia.api.EventScheduler getEventScheduler() {
        return eventScheduler;
    }

    public com.pelsatia.integration.PlaceholderHook getPlaceholderHook() {
        return placeholderHook;
    }

    public com.pelsatia.managers.MessagesManager getMessagesManager() {
        return messagesManager;
    }

    public com.pelsatia.managers.HookManager getHookManager() {
        return hookManager;
    }

    public com.pelsatia.managers.RewardManager getRewardManager() {
        return rewardManager;
    }

    public com.pelsatia.managers.GuiManager getGuiManager() {
        return guiManager;
    }

    public com.pelsatia.managers.ItemManager getItemManager() {
        return itemManager;
    }

    public com.pelsatia.managers.BlockRestoreManager getBlockRestoreManager() {
        return blockRestoreManager;
    }

    public com.pelsatia.managers.EffectTickBus getEffectTickBus() {
        return effectTickBus;
    }

    public com.pelsatia.managers.LootPoolManager getLootPoolManager() {
        return lootPoolManager;
    }


    /**
     * Creates and starts a new event scheduler.
     * This method stops any existing scheduler, creates a new one using the provided
     * configuration, and starts it. Used during reloads.
     * 
     * @param schedulingConfig The scheduling configuration to use
     */
    public void createNewScheduler(com.pelsatia.models.SchedulingConfig schedulingConfig) {
        try {
            // If createEventScheduler throws, eventScheduler still holds the old instance, now
            // stopped; if start throws, it holds the new, unstarted one.
            if (eventScheduler != null) {
                eventScheduler.stop();
            }

            eventScheduler = createEventScheduler(eventManager, schedulingConfig);
            eventScheduler.start();

        } catch (Exception e) {
            getLogger().severe("Failed to create scheduler: " + e.getMessage());
        }
    }
}
