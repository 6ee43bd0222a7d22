/*
 * Mutable settings for event scheduling: fixed, minimum and maximum intervals in minutes,
 * concurrency and per-cycle limits, a cooldown, a start delay, a pre-start announcement, and pause
 * rules based on player count and TPS. Both constructors fill these from constants, and the
 * setters store values unchecked, except setMinPlayersOnline, which clamps below at zero. Callers
 * therefore need validate() after changing fields to enforce the bound constants. Helper methods
 * turn minutes and seconds into server ticks at 20 per second, or into milliseconds, and decide
 * whether a low player count should pause scheduling.
 */
package com.pelsatia.models;

/**
 * Configuration model for event scheduling.
 */
public class SchedulingConfig {
    
    // Default values
    public static final boolean DEFAULT_ENABLED = true;
    /**
     * Interval defaults are in minutes; the minimum and maximum defaults allow 30 to 60 minutes
     * between cycles, while DEFAULT_INTERVAL is the single fixed interval.
     */
    public static final int DEFAULT_INTERVAL = 30;  // 30 minutes
    public static final int DEFAULT_MIN_INTERVAL = 30;  // 30 minutes
    public static final int DEFAULT_MAX_INTERVAL = 60;  // 60 minutes
    public static final int DEFAULT_MAX_EVENTS = 5;
    public static final int DEFAULT_COOLDOWN = 60;
    public static final int DEFAULT_EVENTS_PER_CYCLE = 3;
    public static final int DEFAULT_START_DELAY = 5;
    public static final boolean DEFAULT_PRE_START_ANNOUNCEMENT_ENABLED = false;
    public static final int DEFAULT_PRE_START_ANNOUNCEMENT_SECONDS = 10;
    public static final String DEFAULT_PRE_START_ANNOUNCEMENT_MESSAGE =
        "<gradient:#FFD700:#FFA500><bold>WorldEvents</bold></gradient> <dark_gray>»</dark_gray> <yellow>%event%</yellow> <gray>will start in</gray> <aqua>%time%</aqua> <gray>seconds.</gray>";
    
    // Bounds
    public static final int MIN_INTERVAL = 1;
    public static final int MAX_INTERVAL = 1440;
    public static final int MIN_MAX_EVENTS = 1;
    public static final int MAX_MAX_EVENTS = 10;
    public static final int MIN_COOLDOWN = 0;
    public static final int MAX_COOLDOWN = 1440;
    public static final int MIN_EVENTS_PER_CYCLE = 1;
    public static final int MAX_EVENTS_PER_CYCLE = 5;
    public static final int MIN_START_DELAY = 0;
    public static final int MAX_START_DELAY = 60;
    public static final int MIN_PRE_START_ANNOUNCEMENT_SECONDS = 1;
    public static final int MAX_PRE_START_ANNOUNCEMENT_SECONDS = 3600;
    
    private boolean enabled;
    private int intervalMinutes;
    private int minIntervalMinutes;
    private int maxIntervalMinutes;
    private int maxConcurrentEvents;
    private int cooldownMinutes;
    private int eventsPerCycle;
    private int startDelaySeconds;
    private boolean preStartAnnouncementEnabled;
    private int preStartAnnouncementSeconds;
    private String preStartAnnouncementMessage;
    /**
     * Neither constructor sets the pause fields, so until a setter runs they hold Java defaults:
     * false, 0 and 0.0, which means no pausing.
     */
    private boolean pauseIfEmpty;
    private int pausePlayerCount;
    private int minPlayersOnline;
    private boolean pauseIfLowTps;
    private double pauseTpsThreshold;
    
    /**
     * Every default lies inside its bound, so a freshly built instance passes validate(); for
     * example, an announcement delay of 10 falls within 1 to 3600.
     */
    public SchedulingConfig() {
        this.enabled = DEFAULT_ENABLED;
        this.intervalMinutes = DEFAULT_INTERVAL;
        this.minIntervalMinutes = DEFAULT_MIN_INTERVAL;
        this.maxIntervalMinutes = DEFAULT_MAX_INTERVAL;
        this.maxConcurrentEvents = DEFAULT_MAX_EVENTS;
        this.cooldownMinutes = DEFAULT_COOLDOWN;
        this.eventsPerCycle = DEFAULT_EVENTS_PER_CYCLE;
        this.startDelaySeconds = DEFAULT_START_DELAY;
        this.preStartAnnouncementEnabled = DEFAULT_PRE_START_ANNOUNCEMENT_ENABLED;
        this.preStartAnnouncementSeconds = DEFAULT_PRE_START_ANNOUNCEMENT_SECONDS;
        this.preStartAnnouncementMessage = DEFAULT_PRE_START_ANNOUNCEMENT_MESSAGE;
    }
    
    /**
     * The min and max interval are pinned to the same value, so no random spread is used. The
     * announcement fields take their defaults.
     */
    public SchedulingConfig(boolean enabled, int intervalMinutes, int maxConcurrentEvents, 
                           int cooldownMinutes, int eventsPerCycle, int startDelaySeconds) {
        // Arguments are stored as given, with no range checks, so out-of-range values surface only
        // when validate() is called.
        this.enabled = enabled;
        this.intervalMinutes = intervalMinutes;
        // Set min and max to the same value when using single interval constructor
        this.minIntervalMinutes = intervalMinutes;
        this.maxIntervalMinutes = intervalMinutes;
        this.maxConcurrentEvents = maxConcurrentEvents;
        this.cooldownMinutes = cooldownMinutes;
        this.eventsPerCycle = eventsPerCycle;
        this.startDelaySeconds = startDelaySeconds;
        this.preStartAnnouncementEnabled = DEFAULT_PRE_START_ANNOUNCEMENT_ENABLED;
        this.preStartAnnouncementSeconds = DEFAULT_PRE_START_ANNOUNCEMENT_SECONDS;
        this.preStartAnnouncementMessage = DEFAULT_PRE_START_ANNOUNCEMENT_MESSAGE;
    }
    
    /**
     * Checks fields in a fixed order and throws on the first one out of range, so each call
     * reports a single problem. The announcement delay is checked even while the announcement is
     * disabled, and the pause fields and message text are not checked.
     */
    public void validate() throws IllegalArgumentException {
        if (intervalMinutes < MIN_INTERVAL || intervalMinutes > MAX_INTERVAL) {
            throw new IllegalArgumentException("Interval must be between " + MIN_INTERVAL + " and " + MAX_INTERVAL + " minutes");
        }
        
        // Validate randomized interval settings
        if (minIntervalMinutes < MIN_INTERVAL || minIntervalMinutes > MAX_INTERVAL) {
            throw new IllegalArgumentException("Min interval must be between " + MIN_INTERVAL + " and " + MAX_INTERVAL + " minutes");
        }
        if (maxIntervalMinutes < MIN_INTERVAL || maxIntervalMinutes > MAX_INTERVAL) {
            throw new IllegalArgumentException("Max interval must be between " + MIN_INTERVAL + " and " + MAX_INTERVAL + " minutes");
        }
        // Runs only after both ends passed their range checks; a minimum of 45 with a maximum of
        // 30 gets through those checks but fails here.
        if (minIntervalMinutes > maxIntervalMinutes) {
            throw new IllegalArgumentException("Min interval cannot be greater than max interval");
        }
        
        if (maxConcurrentEvents < MIN_MAX_EVENTS || maxConcurrentEvents > MAX_MAX_EVENTS) {
            throw new IllegalArgumentException("Max concurrent events must be between " + MIN_MAX_EVENTS + " and " + MAX_MAX_EVENTS);
        }
        if (cooldownMinutes < MIN_COOLDOWN || cooldownMinutes > MAX_COOLDOWN) {
            throw new IllegalArgumentException("Cooldown must be between " + MIN_COOLDOWN + " and " + MAX_COOLDOWN + " minutes");
        }
        if (eventsPerCycle < MIN_EVENTS_PER_CYCLE || eventsPerCycle > MAX_EVENTS_PER_CYCLE) {
            throw new IllegalArgumentException("Events per cycle must be between " + MIN_EVENTS_PER_CYCLE + " and " + MAX_EVENTS_PER_CYCLE);
        }
        if (startDelaySeconds < MIN_START_DELAY || startDelaySeconds > MAX_START_DELAY) {
            throw new IllegalArgumentException("Start delay must be between " + MIN_START_DELAY + " and " + MAX_START_DELAY + " seconds");
        }
        if (preStartAnnouncementSeconds < MIN_PRE_START_ANNOUNCEMENT_SECONDS
            || preStartAnnouncementSeconds > MAX_PRE_START_ANNOUNCEMENT_SECONDS) {
            throw new IllegalArgumentException("Pre-start announcement delay must be between "
                + MIN_PRE_START_ANNOUNCEMENT_SECONDS + " and " + MAX_PRE_START_ANNOUNCEMENT_SECONDS + " seconds");
        }
    }
    
    /**
     * The long literals widen the product before multiplying, so large minute values cannot
     * overflow an int; 30 minutes gives 30 × 60 × 20 = 36000 ticks.
     */
    public long getIntervalTicks() {
        return intervalMinutes * 60L * 20L;
    }
    
    /**
     * Also computed in long arithmetic; the default 60 minutes gives 60 × 60 × 1000 = 3,600,000
     * milliseconds.
     */
    public long getCooldownMillis() {
        return cooldownMinutes * 60L * 1000L;
    }
    
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    
    public int getIntervalMinutes() { return intervalMinutes; }
    public void setIntervalMinutes(int intervalMinutes) { this.intervalMinutes = intervalMinutes; }
    
    public int getMinIntervalMinutes() { return minIntervalMinutes; }
    public void setMinIntervalMinutes(int minIntervalMinutes) { this.minIntervalMinutes = minIntervalMinutes; }
    
    public int getMaxIntervalMinutes() { return maxIntervalMinutes; }
    public void setMaxIntervalMinutes(int maxIntervalMinutes) { this.maxIntervalMinutes = maxIntervalMinutes; }
    
    public int getMaxConcurrentEvents() { return maxConcurrentEvents; }
    public void setMaxConcurrentEvents(int maxConcurrentEvents) { this.maxConcurrentEvents = maxConcurrentEvents; }
    
    public int getCooldownMinutes() { return cooldownMinutes; }
    public void setCooldownMinutes(int cooldownMinutes) { this.cooldownMinutes = cooldownMinutes; }
    
    public int getEventsPerCycle() { return eventsPerCycle; }
    public void setEventsPerCycle(int eventsPerCycle) { this.eventsPerCycle = eventsPerCycle; }
    
    public int getStartDelaySeconds() { return startDelaySeconds; }
    public void setStartDelaySeconds(int startDelaySeconds) { this.startDelaySeconds = startDelaySeconds; }

    public boolean isPreStartAnnouncementEnabled() { return preStartAnnouncementEnabled; }
    public void setPreStartAnnouncementEnabled(boolean preStartAnnouncementEnabled) {
        this.preStartAnnouncementEnabled = preStartAnnouncementEnabled;
    }

    public int getPreStartAnnouncementSeconds() { return preStartAnnouncementSeconds; }
    public void setPreStartAnnouncementSeconds(int preStartAnnouncementSeconds) {
        this.preStartAnnouncementSeconds = preStartAnnouncementSeconds;
    }

    public String getPreStartAnnouncementMessage() { return preStartAnnouncementMessage; }
    public void setPreStartAnnouncementMessage(String preStartAnnouncementMessage) {
        this.preStartAnnouncementMessage = preStartAnnouncementMessage;
    }
    
    public boolean isPauseIfEmpty() { return pauseIfEmpty; }
    public void setPauseIfEmpty(boolean pauseIfEmpty) { this.pauseIfEmpty = pauseIfEmpty; }
    
    public boolean isPauseIfLowTps() { return pauseIfLowTps; }
    public void setPauseIfLowTps(boolean pauseIfLowTps) { this.pauseIfLowTps = pauseIfLowTps; }
    
    public double getPauseTpsThreshold() { return pauseTpsThreshold; }
    public void setPauseTpsThreshold(double pauseTpsThreshold) { this.pauseTpsThreshold = pauseTpsThreshold; }

    public int getPausePlayerCount() { return pausePlayerCount; }
    public void setPausePlayerCount(int pausePlayerCount) { this.pausePlayerCount = pausePlayerCount; }

    public int getMinPlayersOnline() { return minPlayersOnline; }
    /**
     * A negative value is stored as 0, which getEffectiveMinPlayersOnline treats as not set.
     */
    public void setMinPlayersOnline(int minPlayersOnline) { this.minPlayersOnline = Math.max(0, minPlayersOnline); }

    /**
     * An explicit minPlayersOnline wins whenever it is positive; otherwise pausePlayerCount counts
     * only while pauseIfEmpty is on, and 0 means no threshold. With minPlayersOnline 0,
     * pauseIfEmpty true and pausePlayerCount 3, the result is 3.
     */
    public int getEffectiveMinPlayersOnline() {
        if (minPlayersOnline > 0) {
            return minPlayersOnline;
        }
        if (pauseIfEmpty && pausePlayerCount > 0) {
            return pausePlayerCount;
        }
        return 0;
    }

    /**
     * With a threshold of 3, two players online pauses scheduling and three does not; a threshold
     * of 0 never pauses, whatever the count.
     */
    public boolean shouldPauseForLowPlayerCount(int onlinePlayerCount) {
        int threshold = getEffectiveMinPlayersOnline();
        return threshold > 0 && onlinePlayerCount < threshold;
    }
    
    /**
     * Five seconds gives 5 × 20 = 100 ticks; the long literal keeps the product in long
     * arithmetic.
     */
    public long getStartDelayTicks() {
        return startDelaySeconds * 20L;
    }
    
    /**
     * The string leaves out the announcement message and all pause-related fields.
     */
    @Override
    public String toString() {
        return "SchedulingConfig{" +
                "enabled=" + enabled +
                ", intervalMinutes=" + intervalMinutes +
                ", minIntervalMinutes=" + minIntervalMinutes +
                ", maxIntervalMinutes=" + maxIntervalMinutes +
                ", maxConcurrentEvents=" + maxConcurrentEvents +
                ", cooldownMinutes=" + cooldownMinutes +
                ", eventsPerCycle=" + eventsPerCycle +
                ", startDelaySeconds=" + startDelaySeconds +
                ", preStartAnnouncementEnabled=" + preStartAnnouncementEnabled +
                ", preStartAnnouncementSeconds=" + preStartAnnouncementSeconds +
                '}';
    }
}
