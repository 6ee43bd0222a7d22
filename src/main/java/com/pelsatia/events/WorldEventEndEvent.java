package com.pelsatia.events;

import com.pelsatia.models.WorldEvent;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Custom event fired when a world event ends.
 * Other plugins can listen to this event to execute custom code and clean up.
 */
public class WorldEventEndEvent extends Event {
    /**
     * Bukkit requires each event class to hold its own static HandlerList. Sharing one between
     * event types would mix up their listeners.
     */
    private static final HandlerList handlers = new HandlerList();
    private final WorldEvent event;
    private final String eventId;

    /**
     * Creates a new WorldEventEndEvent.
     *
     * @param event The event that ended
     * @param eventId The ID of the event
     */
    public WorldEventEndEvent(WorldEvent event, String eventId) {
        // Both the event and its ID are stored as given, with no null check. Listeners should
        // expect whatever the firing code passed.
        this.event = event;
        this.eventId = eventId;
    }

    /**
     * Gets the event instance.
     *
     * @return The WorldEvent
     */
    public WorldEvent getEvent() {
        return event;
    }

    /**
     * Gets the event ID.
     *
     * @return The event ID
     */
    public String getEventId() {
        return eventId;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Gets the handler list for this event.
     *
     * @return The handler list
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
