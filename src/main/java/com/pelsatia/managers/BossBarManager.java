package com.pelsatia.managers;

import com.pelsatia.utils.FoliaTaskScheduler;
import com.pelsatia.utils.MessageFormatter;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Manages boss bars for per-player progress display during events.
 * Supports multiple concurrent bars per player with different IDs.
 */
public class BossBarManager {

    private final JavaPlugin plugin;
    // Map<PlayerUUID, Map<BarID, BossBar>>
    private final Map<UUID, Map<String, BossBar>> activeBars = new ConcurrentHashMap<>();
    // Map<PlayerUUID, Map<BarID, TaskObject>>
    private final Map<UUID, Map<String, Object>> activeTasks = new ConcurrentHashMap<>();

    private static final String DEFAULT_BAR_ID = "main";

    public BossBarManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Shows a boss bar to a player with the specified title, color, and style.
     * Uses DEFAULT_BAR_ID.
     */
    public void showBar(Player player, String title, BossBar.Color color, BossBar.Overlay style,
            float initialProgress) {
        showBar(player, DEFAULT_BAR_ID, title, color, style, initialProgress);
    }

    /**
     * Shows a boss bar to a player with a specific ID.
     * 
     * @param player          The player to show the bar to
     * @param id              The unique ID for this bar (allows multiple per player)
     * @param title           The bar title, formatted through MessageFormatter
     * @param color           The bar color
     * @param style           The bar style
     * @param initialProgress Initial progress (0.0 to 1.0)
     */
    public void showBar(Player player, String id, String title, BossBar.Color color, BossBar.Overlay style,
            float initialProgress) {
        // Remove existing bar with same ID if present
        removeBar(player, id);

        // Create new boss bar
        net.kyori.adventure.text.Component titleComponent = MessageFormatter.formatComponent(title);
        BossBar bossBar = BossBar.bossBar(titleComponent, initialProgress, color, style);

        // Show to player
        player.showBossBar(bossBar);

        // Store reference
        activeBars.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>()).put(id, bossBar);
    }

    /**
     * Updates the progress of a player's boss bar (Default ID).
     */
    public void setProgress(Player player, float progress) {
        setProgress(player, DEFAULT_BAR_ID, progress);
    }

    /**
     * Updates the progress of a specific boss bar.
     */
    public void setProgress(Player player, String id, float progress) {
        if (!activeBars.containsKey(player.getUniqueId()))
            return;

        BossBar bar = activeBars.get(player.getUniqueId()).get(id);
        if (bar != null) {
            // Progress is clamped to the range 0.0 to 1.0, so out-of-range input is pinned to an
            // edge rather than passed to the bar.
            float clamped = Math.max(0.0f, Math.min(1.0f, progress));
            bar.progress(clamped);
        }
    }

    /**
     * Updates the title of a player's boss bar (Default ID).
     */
    public void setTitle(Player player, String title) {
        setTitle(player, DEFAULT_BAR_ID, title);
    }

    /**
     * Updates the title of a specific boss bar.
     */
    public void setTitle(Player player, String id, String title) {
        if (!activeBars.containsKey(player.getUniqueId()))
            return;

        BossBar bar = activeBars.get(player.getUniqueId()).get(id);
        if (bar != null) {
            net.kyori.adventure.text.Component titleComponent = MessageFormatter.formatComponent(title);
            bar.name(titleComponent);
        }
    }

    /**
     * Hides and removes a player's boss bar (Default ID).
     */
    public void removeBar(Player player) {
        removeBar(player, DEFAULT_BAR_ID);
    }

    /**
     * Hides and removes a specific boss bar.
     */
    public void removeBar(Player player, String id) {
        UUID uuid = player.getUniqueId();

        // Cancel associated task if any
        if (activeTasks.containsKey(uuid)) {
            Map<String, Object> tasks = activeTasks.get(uuid);
            if (tasks.containsKey(id)) {
                FoliaTaskScheduler.cancelTask(tasks.get(id));
                tasks.remove(id);
            }
        }

        // Remove bar
        if (activeBars.containsKey(uuid)) {
            Map<String, BossBar> bars = activeBars.get(uuid);
            if (bars.containsKey(id)) {
                player.hideBossBar(bars.get(id));
                bars.remove(id);
            }

            // Clean up empty map
            if (bars.isEmpty()) {
                activeBars.remove(uuid);
            }
        }
    }

    /**
     * Creates a countdown boss bar that decreases with time (Default ID).
     */
    public void startCountdown(Player player, String title, BossBar.Color color, BossBar.Overlay style,
            int durationSeconds) {
        startCountdown(player, DEFAULT_BAR_ID, title, color, style, durationSeconds);
    }

    /**
     * Creates a countdown boss bar that decreases with time.
     */
    public void startCountdown(Player player, String id, String title, BossBar.Color color, BossBar.Overlay style,
            int durationSeconds) {
        showBar(player, id, title, color, style, 1.0f);

        // Progress drops by this much every tick, because the timer below runs every tick and one
        // second is 20 ticks. For example, 10 seconds gives 1/200 = 0.005 per tick. A
        // durationSeconds of zero makes the divisor zero and the step infinite, so the first run
        // removes the bar at once.
        final float decrement = 1.0f / (durationSeconds * 20);

        // The timer starts with no delay and repeats every tick. The task handle is kept so that
        // removeBar and cleanup can cancel it.
        Object task = FoliaTaskScheduler.runTaskTimer(plugin, new Runnable() {
            // Progress is held per task rather than read back from the bar, so each countdown
            // keeps its own count.
            private float currentProgress = 1.0f;

            @Override
            public void run() {
                currentProgress -= decrement;
                // Once progress reaches zero, removeBar also cancels this timer through
                // activeTasks, so the task ends itself here.
                if (currentProgress <= 0.0f) {
                    removeBar(player, id);
                } else {
                    setProgress(player, id, currentProgress);
                }
            }
        }, 0L, 1L);

        // This is recorded after showBar, because showBar's removeBar would otherwise cancel and
        // drop the handle of the new task.
        activeTasks.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>()).put(id, task);
    }

    /**
     * Checks if a player has ANY active boss bar being displayed.
     */
    public boolean hasBar(Player player) {
        return activeBars.containsKey(player.getUniqueId()) &&
                !activeBars.get(player.getUniqueId()).isEmpty();
    }

    /**
     * Gets the active boss bar for a player (Default ID).
     */
    public BossBar getBar(Player player) {
        return getBar(player, DEFAULT_BAR_ID);
    }

    /**
     * Gets a specific active boss bar.
     */
    public BossBar getBar(Player player, String id) {
        if (!activeBars.containsKey(player.getUniqueId()))
            return null;
        return activeBars.get(player.getUniqueId()).get(id);
    }

    /**
     * Cleans up all active boss bars and tasks.
     */
    public void cleanup() {
        // Cancel all tasks
        for (Map<String, Object> tasks : activeTasks.values()) {
            for (Object task : tasks.values()) {
                FoliaTaskScheduler.cancelTask(task);
            }
        }
        activeTasks.clear();

        // Hide all bars
        for (Map.Entry<UUID, Map<String, BossBar>> entry : activeBars.entrySet()) {
            // Bars of offline players cannot be hidden, so only online players get hideBossBar;
            // the maps are cleared regardless.
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null && player.isOnline()) {
                for (BossBar bar : entry.getValue().values()) {
                    player.hideBossBar(bar);
                }
            }
        }

        activeBars.clear();
    }
}
