package com.pelsatia.core.scheduler;

import com.pelsatia.managers.AbstractEventScheduler;
import com.pelsatia.managers.EventManager;
import com.pelsatia.models.SchedulingConfig;
import com.pelsatia.utils.FoliaTaskScheduler;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Core edition event scheduler.
 *
 * Note: Core edition does NOT support Folia.
 */
public class CoreEventScheduler extends AbstractEventScheduler {

    /**
     * Create a new core event scheduler.
     *
     * @param plugin The plugin instance
     * @param eventManager The event manager
     * @param config Initial scheduling configuration
     */
    public CoreEventScheduler(JavaPlugin plugin, EventManager eventManager, SchedulingConfig config) {
        super(plugin, eventManager, config);
    }

    @Override
    protected Object scheduleTaskInternal(Runnable task, long delay) {
        // Delay is clamped to at least one tick
        return FoliaTaskScheduler.runTaskLater(plugin, task, Math.max(1L, delay));
    }

    @Override
    protected void cancelTask(Object task) {
        FoliaTaskScheduler.cancelTask(task);
    }

    @Override
    protected boolean isTaskActive(Object task) {
        // A null handle counts as inactive, so callers can pass a task that was never scheduled.
        if (task == null) {
            return false;
        }

        // Try to check if task is cancelled
        if (task instanceof BukkitTask) {
            BukkitTask bukkitTask = (BukkitTask) task;
            return !bukkitTask.isCancelled();
        }

        // Use reflection for other task types
        try {
            // Handles task types other than BukkitTask that expose a public no-arg isCancelled. If
            // the method is missing or the call fails, the catch reports the task as active.
            java.lang.reflect.Method isCancelledMethod = task.getClass().getMethod("isCancelled");
            // An isCancelled that returns null or a non-Boolean throws here. The catch below then
            // treats the task as active.
            boolean cancelled = (Boolean) isCancelledMethod.invoke(task);
            return !cancelled;
        } catch (Exception e) {
            // If we can't determine cancellation status, assume it's active
            return true;
        }
    }
}
