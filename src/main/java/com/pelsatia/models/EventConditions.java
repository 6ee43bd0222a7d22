package com.pelsatia.models;

import com.pelsatia.utils.RegionFilterLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents conditions that must be met for an event to occur.
 * Conditions include time of day, weather, world, player count and region.
 */
public class EventConditions {
    
    /**
     * Time of day conditions
     */
    public enum TimeCondition {
        ANY,    // Event can occur at any time
        DAY,    // Event can only occur during daytime
        NIGHT   // Event can only occur during nighttime
    }
    
    /**
     * Weather conditions
     */
    public enum WeatherCondition {
        ANY,    // Event can occur in any weather
        CLEAR,  // Event can only occur in clear weather
        RAIN,   // Event can only occur during rain
        STORM   // Event can only occur during thunderstorm
    }
    
    /**
     * Null is allowed here; hasTimeCondition treats null the same as ANY.
     */
    private final TimeCondition time;
    /**
     * Null is allowed here; hasWeatherCondition treats null the same as ANY.
     */
    private final WeatherCondition weather;
    /**
     * Never null after construction. An empty list means the event may run in every world.
     */
    private final List<String> worlds;
    /**
     * Values of zero or below mean no minimum; see hasMinPlayersCondition.
     */
    private final int minPlayers;
    /**
     * Values of zero or below mean no upper limit; see hasMaxPlayersCondition.
     */
    private final int maxPlayers;
    private final List<String> regions;        // Whitelist
    private final List<String> deniedRegions;  // Blacklist
    
    /**
     * Creates a new EventConditions instance
     * 
     * @param time The time condition
     * @param weather The weather condition
     * @param worlds List of worlds where the event can occur
     * @param minPlayers Minimum number of players required for the event
     * @param maxPlayers Maximum number of players allowed for the event (0 = no limit)
     */
    public EventConditions(TimeCondition time, WeatherCondition weather, List<String> worlds, 
                          int minPlayers, int maxPlayers) {
        // Empty region lists mean no region filtering, so this matches the full constructor with
        // no regions allowed or denied.
        this(time, weather, worlds, minPlayers, maxPlayers, List.of(), List.of());
    }
    
    /**
     * Creates a new EventConditions instance with region filters
     * 
     * @param time The time condition
     * @param weather The weather condition
     * @param worlds List of worlds where the event can occur
     * @param minPlayers Minimum number of players required for the event
     * @param maxPlayers Maximum number of players allowed for the event (0 = no limit)
     * @param regions Whitelist of regions (null is treated as empty)
     * @param deniedRegions Blacklist of regions (null is treated as empty)
     */
    public EventConditions(TimeCondition time, WeatherCondition weather, List<String> worlds, 
                          int minPlayers, int maxPlayers, List<String> regions, List<String> deniedRegions) {
        this.time = time;
        this.weather = weather;
        // The list is copied so later changes to the caller's list cannot alter these conditions.
        // Null becomes an empty list, which means any world.
        this.worlds = worlds != null ? new ArrayList<>(worlds) : new ArrayList<>();
        this.minPlayers = minPlayers;
        this.maxPlayers = maxPlayers;
        // Region lists are copied and null becomes empty, so every field is non-null for the rest
        // of the class.
        this.regions = regions != null ? new ArrayList<>(regions) : new ArrayList<>();
        this.deniedRegions = deniedRegions != null ? new ArrayList<>(deniedRegions) : new ArrayList<>();
    }
    
    public TimeCondition getTime() {
        return time;
    }
    
    public WeatherCondition getWeather() {
        return weather;
    }
    
    public List<String> getWorlds() {
        // Returns a copy, so callers cannot change the stored world list.
        return new ArrayList<>(worlds);
    }
    
    public int getMinPlayers() {
        return minPlayers;
    }
    
    public int getMaxPlayers() {
        return maxPlayers;
    }
    
    public List<String> getRegions() {
        // Returns a copy, so callers cannot change the stored whitelist.
        return new ArrayList<>(regions);
    }
    
    public List<String> getDeniedRegions() {
        // Returns a copy, so callers cannot change the stored blacklist.
        return new ArrayList<>(deniedRegions);
    }
    
    /**
     * Checks if this condition has a time requirement
     * 
     * @return true if time condition is not ANY
     */
    public boolean hasTimeCondition() {
        return time != null && time != TimeCondition.ANY;
    }
    
    /**
     * Checks if this condition has a weather requirement
     * 
     * @return true if weather condition is not ANY
     */
    public boolean hasWeatherCondition() {
        return weather != null && weather != WeatherCondition.ANY;
    }
    
    /**
     * Checks if this condition has world restrictions
     * 
     * @return true if worlds list is not empty
     */
    public boolean hasWorldCondition() {
        return worlds != null && !worlds.isEmpty();
    }
    
    /**
     * Checks if this condition has a minimum player requirement
     * 
     * @return true if minimum players > 0
     */
    public boolean hasMinPlayersCondition() {
        // Zero or a negative value disables the minimum check.
        return minPlayers > 0;
    }
    
    /**
     * Checks if this condition has a maximum player requirement
     * 
     * @return true if maximum players > 0
     */
    public boolean hasMaxPlayersCondition() {
        // Zero or a negative value disables the maximum check, which matches the "0 = no limit"
        // constructor rule.
        return maxPlayers > 0;
    }
    
    /**
     * Checks if this condition has a region whitelist
     * 
     * @return true if regions list is not empty
     */
    public boolean hasRegionAllowCondition() {
        return regions != null && !regions.isEmpty();
    }
    
    /**
     * Checks if this condition has a region blacklist
     * 
     * @return true if deniedRegions list is not empty
     */
    public boolean hasRegionDenyCondition() {
        return deniedRegions != null && !deniedRegions.isEmpty();
    }
    
    /**
     * Checks if this condition has any region conditions
     * 
     * @return true if a region filter is configured
     */
    public boolean hasRegionFilter() {
        // Combines the whitelist and blacklist through the shared RegionFilterLogic helper, so it
        // may differ from a simple OR of the two has* checks.
        return RegionFilterLogic.hasRegionFilter(regions, deniedRegions);
    }
    
    /**
     * Checks if this event can occur in the given world
     * 
     * @param worldName The name of the world to check
     * @return true if the event can occur in this world
     */
    public boolean appliesToWorld(String worldName) {
        // With no world list configured, every world qualifies, including a null worldName.
        if (worlds == null || worlds.isEmpty()) {
            return true;
        }
        
        for (String world : worlds) {
            // Names match case-insensitively, so "World_Nether" matches "world_nether". A null
            // worldName matches nothing here.
            if (world.equalsIgnoreCase(worldName)) {
                return true;
            }
        }
        return false;
    }
}
