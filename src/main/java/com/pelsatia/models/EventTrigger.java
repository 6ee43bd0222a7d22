package com.pelsatia.models;

/**
 * Represents a trigger configuration within an event definition.
 * Triggers define what activates an event and the probability of it occurring.
 */
public class EventTrigger {
    
    private final String eventName;
    /**
     * Stored as given, with no clamping to the 0.0 to 1.0 range.
     */
    private final double chance;
    
    /**
     * Creates a new EventTrigger
     * 
     * @param eventName The name of the event
     * @param chance The chance for the event to trigger (0.0 to 1.0)
     */
    public EventTrigger(String eventName, double chance) {
        this.eventName = eventName;
        this.chance = chance;
    }
    
    public String getEventName() {
        return eventName;
    }
    
    public double getChance() {
        return chance;
    }
}
