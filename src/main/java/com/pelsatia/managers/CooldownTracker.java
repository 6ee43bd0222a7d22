package com.pelsatia.managers;

import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CooldownTracker {
    private final Map<String, Long> cooldowns;

    public CooldownTracker() {
        this.cooldowns = new ConcurrentHashMap<>();
    }

    /**
     * Records the end time of an event, adding it to the cooldown tracker if a
     * cooldown is configured.
     * 
     * @param eventName        the unique name of the event that has ended
     * @param cooldownDuration the cooldown duration in milliseconds; if <= 0, the
     *                         event is not added to cooldowns
     */
    public void recordEventEnd(String eventName, long cooldownDuration) {
        if (eventName == null || eventName.trim().isEmpty()) {
            return;
        }
        // A zero or negative duration is never stored, so such an event is never reported as on
        // cooldown.
        if (cooldownDuration <= 0) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // For example, a 60000 ms cooldown recorded at time T gives an end of T + 60000. A later
        // record for the same name replaces the earlier end time.
        long cooldownEnd = currentTime + cooldownDuration;
        cooldowns.put(eventName, cooldownEnd);
    }

    /**
     * Determines whether the specified event is currently on cooldown.
     * 
     * @param eventName the event identifier; may be {@code null} or empty
     * @return {@code true} if the event is on cooldown (still has remaining time), {@code false} if the event is not on cooldown, has no entry, or the input is invalid
     */
    public boolean isOnCooldown(String eventName) {
        if (eventName == null || eventName.trim().isEmpty()) {
            return false;
        }

        Long cooldownEnd = cooldowns.get(eventName);
        if (cooldownEnd == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // An entry counts as expired at its exact end millisecond, and it is removed on read, so
        // the map shrinks without a sweep. Only the end time read here is removed, so a cooldown
        // recorded meanwhile stays.
        if (currentTime >= cooldownEnd) {
            cooldowns.remove(eventName, cooldownEnd);
            return false;
        }

        return true;
    }

    /**
     * Returns the events from the provided list that are not currently on cooldown.
     *
     * @param allEvents list of candidate events; if null or empty, an empty list is returned
     * @return a new list containing only events that are not on cooldown (empty if all are filtered or input was empty)
     */
    public List<WorldEvent> filterAvailableEvents(List<WorldEvent> allEvents) {
        if (allEvents == null) {
            return new ArrayList<>();
        }

        // This is a fast path: with no entries, every event is available. The result is still a
        // copy, so callers can change it freely.
        if (cooldowns.isEmpty()) {
            return new ArrayList<>(allEvents);
        }

        List<WorldEvent> availableEvents = new ArrayList<>();
        for (WorldEvent event : allEvents) {
            // Checking each event also removes expired entries as a side effect.
            if (!isOnCooldown(event.getName())) {
                availableEvents.add(event);
            }
        }

        return availableEvents;
    }

    /**
     * Gets the remaining cooldown duration for the specified event.
     *
     * If the event has no active cooldown or its cooldown has expired,
     * the entry (if present) is removed and 0 is returned.
     *
     * @param eventName the event identifier; may be null or blank (returns 0)
     * @return remaining cooldown in milliseconds, or 0 when no cooldown is active or the event name is invalid
     */
    public long getRemainingCooldown(String eventName) {
        if (eventName == null || eventName.trim().isEmpty()) {
            return 0;
        }

        Long cooldownEnd = cooldowns.get(eventName);
        if (cooldownEnd == null) {
            return 0;
        }

        long currentTime = System.currentTimeMillis();
        long remaining = cooldownEnd - currentTime;

        // Zero or less means the cooldown has expired. The entry is removed the same way as in
        // isOnCooldown.
        if (remaining <= 0) {
            cooldowns.remove(eventName, cooldownEnd);
            return 0;
        }

        return remaining;
    }

    public void clearAllCooldowns() {
        cooldowns.clear();
    }

    public void cleanupExpiredCooldowns() {
        long currentTime = System.currentTimeMillis();
        // The map is a ConcurrentHashMap, so removing during iteration does not throw. Only the
        // expired end time is removed, so a cooldown recorded meanwhile stays.
        Iterator<Map.Entry<String, Long>> iterator = cooldowns.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            if (currentTime >= entry.getValue()) {
                cooldowns.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    public Map<String, Long> getAllCooldowns() {
        cleanupExpiredCooldowns();
        // This returns a copy, so callers cannot change the tracked cooldowns through it.
        return new HashMap<>(cooldowns);
    }
    
    public int getCooldownCount() {
        cleanupExpiredCooldowns();
        return cooldowns.size();
    }
}
