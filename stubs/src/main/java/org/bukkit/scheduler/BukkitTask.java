// Stand-in for the Paper API: org.bukkit.scheduler.BukkitTask, a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    boolean isCancelled();

    void cancel();
}
