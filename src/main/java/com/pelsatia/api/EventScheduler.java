package com.pelsatia.api;

import com.pelsatia.models.SchedulingConfig;

/**
 * API interface for event scheduling operations.
 * Provides a contract for starting, stopping, and managing scheduled events.
 */
public interface EventScheduler {

    /**
     * Start the scheduler and begin event scheduling.
     */
    void start();

    /**
     * Stop the scheduler.
     */
    void stop();

    /**
     * Restart the scheduler with a new configuration.
     *
     * @param config New scheduling configuration
     */
    void restart(SchedulingConfig config);

    /**
     * Run a task after a delay.
     *
     * @param task Runnable task to execute
     * @param delay Delay in ticks
     */
    void runTaskLater(Runnable task, long delay);

    /**
     * Check if the scheduler is currently running.
     *
     * @return true if running, false otherwise
     */
    boolean isRunning();

    /**
     * Get the time remaining until the next event run.
     *
     * @return Formatted remaining time
     */
    String getTimeUntilNextRun();

    /**
     * Get the current scheduling configuration.
     *
     * @return Current configuration
     */
    SchedulingConfig getConfig();

    /**
     * Update the scheduling configuration.
     *
     * @param config New configuration
     */
    void setConfig(SchedulingConfig config);
}
