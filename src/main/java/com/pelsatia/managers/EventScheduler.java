package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.SchedulingConfig;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.Random;
import java.util.logging.Level;

/**
 * Manages periodic scheduling of random events using FoliaTaskScheduler.
 * Supports configurable intervals, start delays, and event counts per cycle.
 */
public class EventScheduler {
    
    private final WorldEventsPlugin plugin;
    private final EventManager eventManager;
    private SchedulingConfig config;
    private Object scheduledTask;
    private final Random random = new Random();
    private volatile long nextRunTimestamp = 0;
    
    /**
     * Creates a new EventScheduler with the specified plugin, event manager, and configuration.
     * 
     * @param plugin the plugin instance, must not be null
     * @param eventManager the event manager for starting events, must not be null
     * @param config the scheduling configuration, must not be null
     * @throws IllegalArgumentException if any parameter is null
     */
    public EventScheduler(WorldEventsPlugin plugin, EventManager eventManager, SchedulingConfig config) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (eventManager == null) {
            throw new IllegalArgumentException("EventManager cannot be null");
        }
        if (config == null) {
            throw new IllegalArgumentException("SchedulingConfig cannot be null");
        }
        
        this.plugin = plugin;
        this.eventManager = eventManager;
        this.config = config;
    }
    
    /**
    * Executes a scheduled cycle that starts the configured number of random events
    * and always schedules the next cycle.
    *
    * <p>If scheduling is disabled, the method returns without scheduling another cycle.
    * Any errors during execution are logged and do not prevent the next cycle from being scheduled
    * (except when scheduling is disabled).
    */
    private void executeCycle() {
        try {
            // Returning here means no next cycle is scheduled, so turning scheduling off ends the
            // chain of runs. The spent handle is dropped, so start can schedule again.
            if (!config.isEnabled()) {
                scheduledTask = null;
                return;
            }
            
            int eventsPerCycle = config.getEventsPerCycle();
            long startDelay = config.getStartDelayTicks();
            
            eventManager.startRandomEventWithConditions();
            
            // The first event starts at once. Each further event i is delayed by startDelay * i
            // ticks; for example, 3 events with a 100-tick delay start at 0, 100 and 200.
            for (int i = 1; i < eventsPerCycle; i++) {
                final int eventNumber = i;
                FoliaTaskScheduler.runTaskLater(plugin, () -> {
                    try {
                        eventManager.startRandomEventWithConditions();
                    } catch (Exception e) {
                        plugin.getLogger().log(Level.WARNING, "Error starting event " + eventNumber + " in cycle", e);
                    }
                }, startDelay * i);
            }
            
            scheduleNextRun();
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unexpected error in event scheduler run cycle", e);
            // The next run is still scheduled after a failure, so one bad cycle does not stop all
            // future cycles.
            scheduleNextRun();
        }
    }
    
    /**
     * Schedules the next cycle of event execution with a random delay between min and max intervals.
     */
    private void scheduleNextRun() {
        if (!config.isEnabled()) {
            return;
        }
        
        // Minutes are turned into ticks at 20 ticks per second. For example, 5 minutes is 5 × 60 ×
        // 20 = 6000 ticks.
        long minTicks = config.getMinIntervalMinutes() * 60L * 20L;
        long maxTicks = config.getMaxIntervalMinutes() * 60L * 20L;
        
        long delay;
        
        // If min is not below max, including when they are set in reverse, the delay is fixed at
        // min.
        if (minTicks >= maxTicks) {
            delay = minTicks;
        } else {
            delay = minTicks + (long)(random.nextDouble() * (maxTicks - minTicks));
        }
        
        // The task always gets a delay of at least one tick, even when both intervals are zero or
        // negative.
        if (delay <= 0) {
            delay = 1L;
        }

        // One tick is 50 ms at 20 ticks per second, so 6000 ticks is 300000 ms. This value is only
        // used for display.
        this.nextRunTimestamp = System.currentTimeMillis() + (delay * 50);
        
        plugin.getLogger().info(
            "Next event cycle scheduled in " + (delay / 20 / 60) + 
            " minutes (" + delay + " ticks)"
        );
        
        // Each cycle replaces scheduledTask with the handle for the next run, so stop always
        // cancels whichever run is pending.
        scheduledTask = FoliaTaskScheduler.runTaskLater(plugin, this::executeCycle, delay);
    }
    
    /**
     * Gets the formatted time remaining until the next scheduled event cycle.
     * @return formatted string (e.g. "5m 30s", "2h 15m"), or null if not running/scheduled
     */
    public String getTimeUntilNextRun() {
        if (!isRunning() || nextRunTimestamp == 0) {
            return null;
        }
        
        long timeLeftMillis = nextRunTimestamp - System.currentTimeMillis();
        if (timeLeftMillis <= 0) {
            return "0s";
        }
        
        // Results under a minute show seconds only, and results from one hour up drop the seconds.
        // For example, 3725 s shows as "1h 2m".
        long seconds = timeLeftMillis / 1000;
        if (seconds < 60) {
            return seconds + "s";
        }
        
        long minutes = seconds / 60;
        long remainingSeconds = seconds % 60;
        
        if (minutes < 60) {
            return minutes + "m " + remainingSeconds + "s";
        }
        
        long hours = minutes / 60;
        long remainingMinutes = minutes % 60;
        return hours + "h " + remainingMinutes + "m";
    }

    /**
    * Starts scheduling periodic random-event cycles using the current configuration.
    *
    * <p>If scheduling is disabled the method returns without scheduling tasks; if the scheduler
    * is already running a warning is logged and the method exits. Exceptions are logged and not rethrown.
    */
    public void start() {
        try {
            if (!config.isEnabled()) {
                plugin.getLogger().info("Event scheduling is disabled");
                return;
            }
            
            if (isRunning()) {
                plugin.getLogger().warning("Event scheduler is already running");
                return;
            }
            
            scheduleNextRun();
            plugin.getLogger().info("Event scheduler started");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to start event scheduler", e);
        }
    }
    
    /**
     * Cancels the scheduled task, stopping future event cycles but allowing currently running events to continue.
     */
    public void stop() {
        try {
            if (!isRunning()) {
                plugin.getLogger().fine("Event scheduler is not running - nothing to stop");
                return;
            }
            
            if (scheduledTask != null) {
                FoliaTaskScheduler.cancelTask(scheduledTask);
                scheduledTask = null;
            }
            
            plugin.getLogger().info("Event scheduler stopped");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error stopping event scheduler", e);
        }
    }
    
    /**
     * Stops the current schedule and starts a new one with the provided configuration.
     * @param newConfig the new scheduling configuration (will not be updated if null)
     */
    public void restart(SchedulingConfig newConfig) {
        try {
            if (newConfig == null) {
                return;
            }
            
            // The new config is applied only after stop, so start checks enabled on the new
            // settings.
            stop();
            this.config = newConfig;
            start();
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error restarting event scheduler", e);
        }
    }
    
    /**
     * Checks if the event scheduler is currently running.
     * 
     * @return true if the scheduler has an active scheduled task, false otherwise
     */
    public boolean isRunning() {
        // Running means a task handle is held. stop clears it, but stop does not cancel the
        // delayed starts of extra events within a cycle.
        return scheduledTask != null;
    }
    
    /**
     * Gets the current scheduling configuration.
     * 
     * @return the current SchedulingConfig
     */
    public SchedulingConfig getConfig() {
        return config;
    }
    
    /**
     * Sets a new scheduling configuration.
     * 
     * @param config the new SchedulingConfig, must not be null
     */
    public void setConfig(SchedulingConfig config) {
        if (config == null) {
            plugin.getLogger().warning("Cannot set null scheduling configuration");
            return;
        }
        this.config = config;
    }
}
