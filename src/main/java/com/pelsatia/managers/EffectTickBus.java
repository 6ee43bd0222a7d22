package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.entity.Player;

/**
 * Centralized 1-second tick system for effect processing.
 * Caches enabled-world player snapshots and distributes them to all subscribers.
 */
public class EffectTickBus {

    private final WorldEventsPlugin plugin;
    /**
     * The subscriber list is copy-on-write, so subscribing or unsubscribing during a tick does not
     * disturb the loop that is fanning out.
     */
    private final List<TickSubscriber> subscribers = new CopyOnWriteArrayList<>();
    /**
     * The snapshot is volatile, so getPlayerSnapshot reads the latest list that was swapped in by
     * tick without locking.
     */
    private volatile List<Player> snapshot = List.of();
    private Object tickTask;

    @FunctionalInterface
    public interface TickSubscriber {
        void onEffectTick(List<Player> eligiblePlayers);
    }

    public EffectTickBus(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts the centralized tick task. One task per second for all subscribers.
     */
    public void start() {
        // Calling start twice leaves only one timer running.
        if (tickTask != null) return;

        // The first run comes after 1 tick, then it repeats every 20 ticks, which is once per
        // second.
        tickTask = FoliaTaskScheduler.runTaskTimer(plugin, this::tick, 1L, 20L);
    }

    /**
     * Stops the tick task and clears all subscribers.
     */
    public void stop() {
        FoliaTaskScheduler.cancelTask(tickTask);
        tickTask = null;
        subscribers.clear();
        snapshot = List.of();
    }

    /**
     * Registers a subscriber that will receive tick callbacks.
     */
    public void subscribe(TickSubscriber subscriber) {
        if (subscriber != null) {
            subscribers.add(subscriber);
        }
    }

    /**
     * Unregisters a subscriber.
     */
    public void unsubscribe(TickSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Returns a cached snapshot of players in enabled worlds.
     * If the snapshot is missing or empty, falls back to a live query.
     */
    public List<Player> getPlayerSnapshot() {
        List<Player> snap = snapshot;
        // An empty snapshot also triggers the live query, so if no players are eligible, this
        // query runs on every call.
        if (snap == null || snap.isEmpty()) {
            return List.copyOf(plugin.getConfigManager().getEnabledWorldPlayers());
        }
        return snap;
    }

    /**
     * Single tick: refresh the player snapshot, then fan out to all subscribers.
     */
    private void tick() {
        try {
            Collection<Player> live = plugin.getConfigManager().getEnabledWorldPlayers();
            // The snapshot is an unmodifiable copy, so a subscriber cannot change the list that
            // the others receive.
            snapshot = Collections.unmodifiableList(new ArrayList<>(live));

            for (TickSubscriber subscriber : subscribers) {
                // Each subscriber is guarded on its own, so one that throws does not stop the
                // others from getting this tick.
                try {
                    subscriber.onEffectTick(snapshot);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "EffectTickBus subscriber error", e);
                }
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "EffectTickBus tick error", e);
        }
    }
}
