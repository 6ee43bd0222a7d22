/*
 * Detects Folia once and caches reflective handles to its global, async, region and entity
 * schedulers in static fields, so the plugin can schedule work without compiling against
 * Folia-only types. Each scheduling method first calls init(), then uses the matching Folia
 * scheduler if detection succeeded and the handles it needs are non-null. If a handle is missing
 * it falls back to the Bukkit scheduler silently; if the reflective call throws, it logs a warning
 * and then falls back. The returned task objects come from whichever scheduler ran them, and
 * cancelTask accepts either kind.
 */
package com.pelsatia.utils;

import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Location;

/**
 * Utility class for scheduling tasks compatible with both Folia and Bukkit/Paper
 */
public class FoliaTaskScheduler {
    
    /**
     * Set to true at the end of init() whether or not detection succeeded, so probing happens once
     * and a failed probe is never retried.
     */
    private static boolean initialized = false;
    /**
     * True only if the marker class loaded and both the global and async scheduler lookups
     * succeeded; any exception in those steps resets it to false.
     */
    private static boolean isFolia = false;
    private static Object globalRegionScheduler;
    private static Object asyncScheduler;
    private static java.lang.reflect.Method runAtFixedRateMethod;
    private static java.lang.reflect.Method runDelayedMethod;
    private static java.lang.reflect.Method executeMethod;
    private static java.lang.reflect.Method runNowMethod;
    /**
     * The region scheduler and its three methods may stay null even when isFolia is true, because
     * their lookup failures are swallowed separately; every region-based method checks them before
     * use.
     */
    private static Object regionScheduler;
    private static java.lang.reflect.Method runAtLocationMethod;
    private static java.lang.reflect.Method runDelayedAtLocationMethod;
    private static java.lang.reflect.Method runTimerAtLocationMethod;
    /**
     * Looked up only after the region scheduler lookup succeeds, so it stays null whenever that
     * earlier lookup fails.
     */
    private static java.lang.reflect.Method getEntitySchedulerMethod;

    private static void init() {
        if (initialized) return;
        
        try {
            // Loading this class is the Folia marker; a ClassNotFoundException lands in the outer
            // catch and leaves the Bukkit path active.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            isFolia = true;
            
            java.lang.reflect.Method getGlobalRegionScheduler = org.bukkit.Bukkit.class.getMethod("getGlobalRegionScheduler");
            globalRegionScheduler = getGlobalRegionScheduler.invoke(null);
            Class<?> grsClass = globalRegionScheduler.getClass();
            // The Folia methods take a Consumer of the scheduled task, so the callers below wrap
            // each Runnable in a Consumer that ignores its argument.
            runAtFixedRateMethod = grsClass.getMethod("runAtFixedRate", org.bukkit.plugin.Plugin.class, Consumer.class, long.class, long.class);
            runDelayedMethod = grsClass.getMethod("runDelayed", org.bukkit.plugin.Plugin.class, Consumer.class, long.class);
            executeMethod = grsClass.getMethod("execute", org.bukkit.plugin.Plugin.class, Runnable.class);

            java.lang.reflect.Method getAsyncScheduler = org.bukkit.Bukkit.class.getMethod("getAsyncScheduler");
            asyncScheduler = getAsyncScheduler.invoke(null);
            runNowMethod = asyncScheduler.getClass().getMethod("runNow", org.bukkit.plugin.Plugin.class, Consumer.class);

            // Nested so that a failure here keeps isFolia and the global and async handles already
            // found.
            try {
                java.lang.reflect.Method getRegionScheduler = org.bukkit.Bukkit.class.getMethod("getRegionScheduler");
                regionScheduler = getRegionScheduler.invoke(null);
                Class<?> rsClass = regionScheduler.getClass();
                
                runAtLocationMethod = rsClass.getMethod("execute", org.bukkit.plugin.Plugin.class, Location.class, Runnable.class);
                runDelayedAtLocationMethod = rsClass.getMethod("runDelayed", org.bukkit.plugin.Plugin.class, Location.class, java.util.function.Consumer.class, long.class);
                runTimerAtLocationMethod = rsClass.getMethod("runAtFixedRate", org.bukkit.plugin.Plugin.class, Location.class, java.util.function.Consumer.class, long.class, long.class);
                // Its own try block, so a failure here leaves the region handles usable.
                try {
                    getEntitySchedulerMethod = org.bukkit.entity.Entity.class.getMethod("getScheduler");
                } catch (Exception e) {}
            } catch (Exception ignored) {}
            
        } catch (Exception e) {
            isFolia = false;
        }
        initialized = true;
    }

    public static void runTaskAtLocation(org.bukkit.plugin.Plugin plugin, Location location, Runnable task) {
        init();
        // Runs on the region that owns the location when available; otherwise the task runs on the
        // main thread on the next tick.
        if (isFolia && regionScheduler != null && runAtLocationMethod != null) {
            try {
                runAtLocationMethod.invoke(regionScheduler, plugin, location, task);
                return;
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Folia runTaskAtLocation failed, falling back to Bukkit", e);
            }
        }
        org.bukkit.Bukkit.getScheduler().runTask(plugin, task);
    }

    public static Object runTaskLaterAtLocation(org.bukkit.plugin.Plugin plugin, Location location, Runnable task, long delay) {
        init();
        if (isFolia && regionScheduler != null && runDelayedAtLocationMethod != null) {
            try {
                Consumer<Object> consumer = (obj) -> task.run();
                // The delay is clamped to at least one tick on the Folia path, for example 0
                // becomes 1. The assignment happens before invoke, so if the call then throws, the
                // Bukkit fallback also receives the clamped value.
                delay = Math.max(1L, delay);
                return runDelayedAtLocationMethod.invoke(regionScheduler, plugin, location, consumer, delay);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Folia runTaskLaterAtLocation failed, falling back to Bukkit", e);
            }
        }
        return org.bukkit.Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }

    public static Object runTaskTimerAtLocation(org.bukkit.plugin.Plugin plugin, Location location, Runnable task, long delay, long period) {
        init();
        if (isFolia && regionScheduler != null && runTimerAtLocationMethod != null) {
            try {
                Consumer<Object> consumer = (obj) -> task.run();
                delay = Math.max(1L, delay);
                // Both delay and period are clamped the same way: a request of (0, 0) becomes (1,
                // 1) on Folia.
                period = Math.max(1L, period);
                return runTimerAtLocationMethod.invoke(regionScheduler, plugin, location, consumer, delay, period);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Folia runTaskTimerAtLocation failed, falling back to Bukkit", e);
            }
        }
        return org.bukkit.Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    public static void runTaskForEntity(org.bukkit.plugin.Plugin plugin, org.bukkit.entity.Entity entity, Runnable task) {
        runTaskForEntity(plugin, entity, task, 0L);
    }

    public static void runTaskForEntity(org.bukkit.plugin.Plugin plugin, org.bukkit.entity.Entity entity, Runnable task, long delay) {
        init();
        // The entity's scheduler and its execute method are resolved on every call, not cached in
        // init(). The retired callback is passed as null.
        if (isFolia && getEntitySchedulerMethod != null) {
            try {
                Object entityScheduler = getEntitySchedulerMethod.invoke(entity);
                // EntityScheduler.execute(plugin, run, retired, delay)
                java.lang.reflect.Method entityExecuteMethod = entityScheduler.getClass().getMethod("execute", org.bukkit.plugin.Plugin.class, Runnable.class, Runnable.class, long.class);
                // Here negative delays become 0 rather than 1, so a call with no delay keeps the
                // zero delay that execute receives.
                delay = Math.max(0L, delay);
                entityExecuteMethod.invoke(entityScheduler, plugin, task, (Runnable)null, delay);
                return;
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Folia runTaskForEntity failed, falling back to Bukkit", e);
            }
        }
        // Fallback
        if (delay <= 0) {
            org.bukkit.Bukkit.getScheduler().runTask(plugin, task);
        } else {
            org.bukkit.Bukkit.getScheduler().runTaskLater(plugin, task, delay);
        }
    }

    public static Object runTaskLaterForEntity(org.bukkit.plugin.Plugin plugin, org.bukkit.entity.Entity entity, Runnable task, long delay) {
        init();
        if (isFolia && getEntitySchedulerMethod != null) {
            try {
                Object entityScheduler = getEntitySchedulerMethod.invoke(entity);
                // EntityScheduler.runDelayed(plugin, task, retired, delay)
                java.lang.reflect.Method entityRunDelayedMethod = entityScheduler.getClass().getMethod("runDelayed", org.bukkit.plugin.Plugin.class, java.util.function.Consumer.class, Runnable.class, long.class);
                Consumer<Object> taskConsumer = (obj) -> task.run();
                // Unlike runTaskForEntity, the delayed variant needs at least one tick, so 0
                // becomes 1 before runDelayed is invoked.
                delay = Math.max(1L, delay);
                return entityRunDelayedMethod.invoke(entityScheduler, plugin, taskConsumer, (Runnable)null, delay);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Folia runTaskLaterForEntity failed, falling back to Bukkit", e);
            }
        }
        // Fallback
        return org.bukkit.Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }

    public static void runTask(org.bukkit.plugin.Plugin plugin, Runnable task) {
        init();
        // Uses the global region scheduler, which is not tied to a location or entity.
        if (isFolia && globalRegionScheduler != null && executeMethod != null) {
            try {
                executeMethod.invoke(globalRegionScheduler, plugin, task);
                return;
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Folia runTask failed, falling back to Bukkit", e);
            }
        }
        org.bukkit.Bukkit.getScheduler().runTask(plugin, task);
    }

    public static void runTaskAsynchronously(org.bukkit.plugin.Plugin plugin, Runnable task) {
        init();
        // runNow starts the task immediately off the tick threads; the Bukkit fallback schedules
        // it asynchronously.
        if (isFolia && asyncScheduler != null && runNowMethod != null) {
            try {
                Consumer<Object> consumer = (obj) -> task.run();
                runNowMethod.invoke(asyncScheduler, plugin, consumer);
                return;
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Folia runTaskAsynchronously failed, falling back to Bukkit", e);
            }
        }
        // Fallback
        org.bukkit.Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    public static Object runTaskTimer(org.bukkit.plugin.Plugin plugin, Runnable task, long delay, long period) {
        init();
        // Uses the global region scheduler with delay and period clamped to at least one tick, for
        // example (0, 20) becomes (1, 20).
        if (isFolia && globalRegionScheduler != null && runAtFixedRateMethod != null) {
            try {
                Consumer<Object> consumer = (obj) -> task.run();
                delay = Math.max(1L, delay);
                period = Math.max(1L, period);
                return runAtFixedRateMethod.invoke(globalRegionScheduler, plugin, consumer, delay, period);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Folia runTaskTimer failed, falling back to Bukkit", e);
            }
        }
        return org.bukkit.Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    public static Object runTaskLater(org.bukkit.plugin.Plugin plugin, Runnable task, long delay) {
        init();
        // Same clamping as the timer: a delay of 0 becomes 1 on the Folia path.
        if (isFolia && globalRegionScheduler != null && runDelayedMethod != null) {
            try {
                Consumer<Object> consumer = (obj) -> task.run();
                delay = Math.max(1L, delay);
                return runDelayedMethod.invoke(globalRegionScheduler, plugin, consumer, delay);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Folia runTaskLater failed, falling back to Bukkit", e);
            }
        }
        return org.bukkit.Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }

    /**
     * Handles both Folia task objects and Bukkit tasks. A null argument is ignored. Objects with
     * neither a cancel method nor a matching type are dropped without any message.
     */
    public static void cancelTask(Object task) {
        if (task == null) return;
        try {
            // A public no-arg cancel found by reflection covers both Folia scheduled tasks and
            // BukkitTask. An Integer has no such method, so getMethod throws and control moves to
            // the catch.
            java.lang.reflect.Method cancelMethod = task.getClass().getMethod("cancel");
            cancelMethod.invoke(task);
        } catch (Exception e) {
            // Reached when the reflective call throws for a BukkitTask, which is then cancelled
            // through its interface directly.
            if (task instanceof org.bukkit.scheduler.BukkitTask) {
                ((org.bukkit.scheduler.BukkitTask) task).cancel();
            } else if (task instanceof Integer) {
                // Integer task ids are cancelled through the Bukkit scheduler.
                org.bukkit.Bukkit.getScheduler().cancelTask((Integer) task);
            }
        }
    }

    /**
     * Calls init() so that the answer reflects detection even before any task has been scheduled.
     */
    public static boolean isFolia() {
        init();
        return isFolia;
    }
}
