/*
 * Runs world events on a repeating timer whose delays are placed by platform-specific subclasses
 * through scheduleTaskInternal and cancelTask. start marks the scheduler running and queues a
 * cycle; each cycle checks config, player count and TPS, starts its first event slot at once,
 * staggers the rest, then queues the next cycle at a random interval. Every delayed task goes
 * through scheduleManagedTask so stop can cancel it. The lowercase names of events chosen but not
 * yet started are reserved so two slots cannot pick the same event.
 */
package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.api.EventScheduler;
import com.pelsatia.models.SchedulingConfig;
import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class AbstractEventScheduler implements EventScheduler {

  protected final JavaPlugin plugin;
  protected final EventManager eventManager;
  protected SchedulingConfig config;
  protected final Random random = new Random();

  /**
   * Wall-clock millis of the next cycle, with 0 meaning none is queued; read by
   * getTimeUntilNextRun.
   */
  protected volatile long nextRunTimestamp = 0;
  protected boolean running = false;

  /**
   * Handles of tasks queued but not yet run; each task removes its own handle when it starts.
   */
  protected final Set<Object> scheduledTasks = ConcurrentHashMap.newKeySet();
  /**
   * A name is freed in the finally block after its start attempt, or all at once by stop.
   */
  protected final Set<String> pendingEventNames = ConcurrentHashMap.newKeySet();
  protected Object currentTask;

  public AbstractEventScheduler(JavaPlugin plugin, EventManager eventManager, SchedulingConfig config) {
    if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
    if (eventManager == null) throw new IllegalArgumentException("EventManager cannot be null");
    if (config == null) throw new IllegalArgumentException("SchedulingConfig cannot be null");

    this.plugin = plugin;
    this.eventManager = eventManager;
    this.config = config;
  }

  // --- Abstract Methods for Platform-Specific Implementation ---
  protected abstract Object scheduleTaskInternal(Runnable task, long delayTicks);
  protected abstract void cancelTask(Object task);
  protected abstract boolean isTaskActive(Object task);
  
  // --- Shared Logic ---

  private Object scheduleManagedTask(Runnable task, long delayTicks) {
    // The handle exists only after scheduleTaskInternal returns, so the wrapper reads it from this
    // array when it runs; dropping it before task.run keeps the set limited to tasks still
    // waiting.
    Object[] handle = new Object[1];
    Object scheduledHandle = scheduleTaskInternal(() -> {
      Object currentHandle = handle[0];
      if (currentHandle != null) {
        scheduledTasks.remove(currentHandle);
      }
      task.run();
    }, delayTicks);
    handle[0] = scheduledHandle;
    // A null handle is not tracked, so stop has nothing to cancel for it.
    if (scheduledHandle != null) {
      scheduledTasks.add(scheduledHandle);
    }
    return scheduledHandle;
  }

  private void scheduleEventSelection(long delayTicks, int eventSlot) {
    runTaskLater(() -> attemptScheduledEventStart(eventSlot), delayTicks);
  }

  private void attemptScheduledEventStart(int eventSlot) {
    WorldEvent event = reserveEligibleEvent();
    if (event == null) {
      getLogger().fine("No eligible event found for scheduled slot " + eventSlot);
      return;
    }

    // Seconds become ticks at 20 per second, e.g. 30 seconds gives a 600-tick wait between the
    // announcement and the start.
    long preStartDelay = config.isPreStartAnnouncementEnabled()
        ? config.getPreStartAnnouncementSeconds() * 20L
        : 0L;

    if (preStartDelay > 0) {
      try {
        eventManager.sendScheduledEventAnnouncement(event, config.getPreStartAnnouncementSeconds());
      } catch (Exception e) {
        getLogger().log(Level.WARNING, "Failed to send pre-start announcement for event " + event.getName(), e);
      }

      // The name stays reserved through the announcement wait, so slots picked meanwhile cannot
      // choose this event.
      runTaskLater(() -> {
        try {
          if (!eventManager.startScheduledEvent(event)) {
            getLogger().fine("Scheduled event '" + event.getName() + "' was skipped because it was no longer valid at start time.");
          }
        } catch (Exception e) {
          getLogger().log(Level.WARNING, "Error starting scheduled event '" + event.getName() + "'", e);
        } finally {
          pendingEventNames.remove(event.getName().toLowerCase());
        }
      }, preStartDelay);
      return;
    }

    try {
      if (!eventManager.startScheduledEvent(event)) {
        getLogger().fine("Scheduled event '" + event.getName() + "' was skipped because it was no longer valid at start time.");
      }
    } catch (Exception e) {
      getLogger().log(Level.WARNING, "Error starting scheduled event '" + event.getName() + "'", e);
    } finally {
      pendingEventNames.remove(event.getName().toLowerCase());
    }
  }

  private WorldEvent reserveEligibleEvent() {
    // Up to five draws: a null draw ends the search at once, while a draw whose name is already
    // reserved (add returns false) tries again.
    for (int attempt = 0; attempt < 5; attempt++) {
      WorldEvent event = eventManager.selectRandomEventWithConditions();
      if (event == null) {
        return null;
      }
      if (pendingEventNames.add(event.getName().toLowerCase())) {
        return event;
      }
    }
    getLogger().fine("Could not reserve a unique pending event after multiple attempts.");
    return null;
  }

  private void cancelPendingTasks() {
    // Iterates a copy because the finally block removes from the live set; the handle is dropped
    // even if cancelTask throws.
    for (Object task : new ArrayList<>(scheduledTasks)) {
      try {
        cancelTask(task);
      } catch (Exception e) {
        getLogger().log(Level.WARNING, "Failed to cancel scheduled task cleanly", e);
      } finally {
        scheduledTasks.remove(task);
      }
    }
  }
  
  protected void executeCycle() {
    try {
      // Turning scheduling off ends the chain of runs; the scheduler then counts as stopped, so
      // start can schedule again.
      if (!config.isEnabled()) {
        running = false;
        return;
      }

      // Check minimum players online before running events
      int playerCount = plugin.getServer().getOnlinePlayers().size();
      // A skipped cycle still queues the next one, so the timer keeps going while the server is
      // quiet.
      if (config.shouldPauseForLowPlayerCount(playerCount)) {
        getLogger().info("Skipping event cycle: Too few players (" + playerCount + " < " + config.getEffectiveMinPlayersOnline() + ")");
        scheduleNextRun();
        return;
      }

      int eventsThisRun = config.getEventsPerCycle();
      long startDelay = config.getStartDelayTicks(); // Delay between the event slots of one cycle
      
      if (config.isPauseIfLowTps() && plugin instanceof WorldEventsPlugin) {
          WorldEventsPlugin wePlugin = (WorldEventsPlugin) plugin;
          double[] tps = wePlugin.getPlatformManager().getTPS();
          // Only the first value of the returned array is compared with the threshold.
          if (tps[0] < config.getPauseTpsThreshold()) {
              getLogger().info("Skipping event cycle: Server TPS too low (" + String.format("%.1f", tps[0]) + " < " + config.getPauseTpsThreshold() + ")");
              scheduleNextRun();
              return;
          }
      }

      // Always attempt at least one scheduled event per cycle
      attemptScheduledEventStart(0);

      // Slot i waits startDelay times i ticks; with 3 events and a 200-tick delay, slots start at
      // 0, 200 and 400 ticks, and a count of 1 or less gives only slot 0.
      for (int i = 1; i < eventsThisRun; i++) {
        scheduleEventSelection(startDelay * i, i);
      }

      scheduleNextRun();
    } catch (Exception e) {
      getLogger().log(Level.SEVERE, "Unexpected error in event scheduler run cycle", e);
      scheduleNextRun(); // Ensure next run is still scheduled even if this one fails
    }
  }

  protected void scheduleNextRun() {
    if (!config.isEnabled()) return;
    
    // Minutes become ticks as minutes times 60 times 20; with 30 and 60 minutes the interval is
    // drawn evenly from 36000 up to, but not including, 72000 ticks.
    long minTicks = config.getMinIntervalMinutes() * 60L * 20L;
    long maxTicks = config.getMaxIntervalMinutes() * 60L * 20L;
    long interval;

    // Equal or reversed bounds give a fixed interval of the minimum.
    if (minTicks >= maxTicks) {
      interval = minTicks;
    } else {
      interval = minTicks + (long) (random.nextDouble() * (maxTicks - minTicks));
    }

    // Guard against negative/zero intervals from bad config
    if (interval <= 0) {
      interval = 1L; // at minimum 1 tick delay to avoid busy-loop
    }

    // Converts ticks to millis at 50 ms per tick, so the timestamp assumes 20 ticks per second.
    nextRunTimestamp = System.currentTimeMillis() + (interval * 50L);
    // Minutes in the log round down by integer division, e.g. 1799 ticks shows as 1 minute.
    getLogger().info("Next event cycle scheduled in " + (interval / 20 / 60) + " minutes (" + interval + " ticks)");

    currentTask = scheduleManagedTask(this::executeCycle, interval);
  }

  @Override
  public void runTaskLater(Runnable task, long delayTicks) {
    // Tracked so that stop() can cancel it
    scheduleManagedTask(task, delayTicks);
  }

  @Override
  public String getTimeUntilNextRun() {
    // When this returns null, the next_run placeholder shows "Not scheduled".
    if (!isRunning() || nextRunTimestamp == 0) return null;

    long now = System.currentTimeMillis();
    long millis = nextRunTimestamp - now;

    if (millis <= 0) return "0s";

    // E.g. 3,725,000 ms gives 3725 s, then 62 min 5 s, then "1h 2m"; once past an hour, the
    // seconds are dropped.
    long seconds = millis / 1000;
    if (seconds < 60) return seconds + "s";

    long minutes = seconds / 60;
    seconds = seconds % 60;

    if (minutes < 60) return minutes + "m " + seconds + "s";
    return (minutes / 60) + "h " + (minutes % 60) + "m";
  }

  @Override
  public void start() {
    try {
      if (!config.isEnabled()) {
        getLogger().info("Event scheduling is disabled");
        return;
      }
      if (isRunning()) {
        getLogger().warning("Event scheduler is already running");
        return;
      }
      running = true;
      scheduleNextRun();
      getLogger().info("Event scheduler started");
    } catch (Exception e) {
      getLogger().log(Level.SEVERE, "Failed to start event scheduler", e);
    }
  }

  @Override
  public void stop() {
    try {
      if (!isRunning()) {
        getLogger().fine("Event scheduler is not running - nothing to stop");
        return;
      }
      // Clearing the timestamp to 0 afterwards makes getTimeUntilNextRun return null.
      cancelPendingTasks();
      pendingEventNames.clear();
      currentTask = null;
      nextRunTimestamp = 0;
      running = false;
      getLogger().info("Event scheduler stopped");
    } catch (Exception e) {
      getLogger().log(Level.SEVERE, "Error stopping event scheduler", e);
    }
  }

  @Override
  public void restart(SchedulingConfig newConfig) {
    try {
      // A null config leaves the scheduler as it is, running or not.
      if (newConfig == null) return;
      // If the new config disables scheduling, start returns without queuing, so the scheduler
      // stays stopped.
      stop();
      config = newConfig;
      start();
    } catch (Exception e) {
      getLogger().log(Level.SEVERE, "Error restarting event scheduler", e);
    }
  }

  @Override
  public boolean isRunning() { return running; }

  @Override
  public SchedulingConfig getConfig() { return config; }

  @Override
  public void setConfig(SchedulingConfig config) {
    if (config == null) {
      getLogger().warning("Cannot set null scheduling configuration");
      return;
    }
    // No rescheduling happens here; the new values are read when the next cycle runs or
    // scheduleNextRun is next called.
    this.config = config;
  }
  
  protected Logger getLogger() {
      return plugin.getLogger();
  }
}
