package com.pelsatia.models;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.HookManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * An immutable event definition loaded from the events files.
 * ConfigManager never changes one; it builds a replacement through {@link #create}.
 */
public final class WorldEvent {

    /**
     * Used when the YAML names no colour or style, so the boss bar fields are never null.
     */
    public static final BossBar.Color DEFAULT_BOSS_BAR_COLOR = BossBar.Color.YELLOW;
    public static final BossBar.Overlay DEFAULT_BOSS_BAR_STYLE = BossBar.Overlay.PROGRESS;

    private final String name;
    private final EventType type;
    private final boolean enabled;
    /** In seconds. */
    private final int duration;
    private final String announcement;
    /** Null when the YAML has none; getDisplayName then falls back to the name. */
    private final String displayName;
    private final String description;
    private final int weight;
    private final Map<String, Object> effectData;
    private final BossBar.Color bossBarColor;
    private final BossBar.Overlay bossBarStyle;
    private final String symbol;
    private final boolean hidden;
    /** Null means no conditions. */
    private final EventConditions conditions;
    private final String startSound;
    private final String endSound;
    private final String ambientSound;
    private final float ambientVolume;
    private final float ambientPitch;
    private final List<EventTrigger> triggers;
    private final Location warpLocation;

    private WorldEvent(String name, EventType type, boolean enabled, int duration, String announcement,
                       String displayName, String description, int weight, Map<String, Object> effectData,
                       BossBar.Color bossBarColor, BossBar.Overlay bossBarStyle, String symbol, boolean hidden,
                       EventConditions conditions, String startSound, String endSound, String ambientSound,
                       float ambientVolume, float ambientPitch, List<EventTrigger> triggers, Location warpLocation) {
        this.name = name;
        this.type = type;
        this.enabled = enabled;
        this.duration = duration;
        // The announcement and description are never null; a missing one becomes an empty string.
        this.announcement = announcement != null ? announcement : "";
        this.displayName = displayName;
        this.description = description != null ? description : "";
        this.weight = weight;
        // Copied and wrapped, so neither the caller's map nor a reader can change this event.
        this.effectData = Collections.unmodifiableMap(
                effectData != null ? new LinkedHashMap<>(effectData) : new LinkedHashMap<>());
        this.bossBarColor = bossBarColor != null ? bossBarColor : DEFAULT_BOSS_BAR_COLOR;
        this.bossBarStyle = bossBarStyle != null ? bossBarStyle : DEFAULT_BOSS_BAR_STYLE;
        // The symbol, sounds, conditions and warp location are kept as given and may be null.
        this.symbol = symbol;
        this.hidden = hidden;
        this.conditions = conditions;
        this.startSound = startSound;
        this.endSound = endSound;
        this.ambientSound = ambientSound;
        this.ambientVolume = ambientVolume;
        this.ambientPitch = ambientPitch;
        // List.copyOf makes the list unmodifiable and throws NullPointerException on a null
        // element. A null list stays null rather than becoming empty, so readers must check for
        // null.
        this.triggers = triggers != null ? List.copyOf(triggers) : null;
        this.warpLocation = warpLocation;
    }

    /**
     * Builds a global (not localized) event. Never throws; call {@link #validate()} to check it.
     */
    public static WorldEvent create(String name, EventType type, boolean enabled, int duration, String announcement,
                                    String displayName, String description, int weight,
                                    Map<String, Object> effectData, BossBar.Color bossBarColor,
                                    BossBar.Overlay bossBarStyle, String symbol, boolean hidden,
                                    EventConditions conditions, String startSound, String endSound,
                                    String ambientSound, float ambientVolume, float ambientPitch,
                                    List<EventTrigger> triggers, Location warpLocation) {
        return new WorldEvent(name, type, enabled, duration, announcement, displayName, description, weight,
                effectData, bossBarColor, bossBarStyle, symbol, hidden, conditions, startSound, endSound,
                ambientSound, ambientVolume, ambientPitch, triggers, warpLocation);
    }

    /**
     * Rejects a definition that cannot run. The weight is not checked: parseEvent already corrects it.
     *
     * @throws IllegalArgumentException naming the first problem found
     */
    public void validate() {
        // isBlank also rejects names made only of whitespace.
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Event name cannot be empty");
        }
        if (type == null) {
            throw new IllegalArgumentException("Event type cannot be null");
        }
        // The duration is in seconds and must be at least 1.
        if (duration <= 0) {
            throw new IllegalArgumentException("Duration must be positive, got " + duration);
        }
    }

    public String getName() {
        return name;
    }

    public EventType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDuration() {
        return duration;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getDisplayName() {
        // A blank display name falls back to the name just as a missing one does.
        return displayName != null && !displayName.isBlank() ? displayName : name;
    }

    public String getDescription() {
        return description;
    }

    public int getWeight() {
        return weight;
    }

    /** Read-only; copy it before editing. */
    public Map<String, Object> getEffectData() {
        return effectData;
    }

    public BossBar.Color getBossBarColor() {
        return bossBarColor;
    }

    public BossBar.Overlay getBossBarStyle() {
        return bossBarStyle;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isHidden() {
        return hidden;
    }

    public EventConditions getConditions() {
        return conditions;
    }

    public String getStartSound() {
        return startSound;
    }

    public String getEndSound() {
        return endSound;
    }

    public String getAmbientSound() {
        return ambientSound;
    }

    public float getAmbientVolume() {
        return ambientVolume;
    }

    public float getAmbientPitch() {
        return ambientPitch;
    }

    /** Null when the event was built without triggers. */
    public List<EventTrigger> getTriggers() {
        return triggers;
    }

    public Location getWarpLocation() {
        return warpLocation;
    }

    /**
     * Follows {@code conditions.worlds}, any case; no conditions or an empty list means every world.
     */
    public boolean appliesToWorld(String worldName) {
        return conditions == null || conditions.appliesToWorld(worldName);
    }

    /**
     * World check, then the region allow/deny filter through HookManager. A region filter fails
     * closed when it cannot be evaluated (no plug-in, no hook manager, no WorldGuard).
     */
    public boolean appliesToLocation(Location location) {
        // A null location or one without a world never matches. The world check runs first, so
        // regions are only looked up in matching worlds.
        if (location == null || location.getWorld() == null || !appliesToWorld(location.getWorld().getName())) {
            return false;
        }
        if (conditions == null || !conditions.hasRegionFilter()) {
            return true;
        }
        // A model holds no plug-in reference, so the running plug-in is reached through the server.
        if (!(Bukkit.getPluginManager().getPlugin("WorldEvents") instanceof WorldEventsPlugin plugin)) {
            return false;
        }
        HookManager hooks = plugin.getHookManager();
        // Without a hook manager the region filter cannot be evaluated and the check fails.
        return hooks != null && hooks.matchesRegionFilter(location, conditions.getRegions(), conditions.getDeniedRegions());
    }

    public boolean appliesToPlayer(Player player) {
        // The player's current location is read on every call, so the answer follows the player.
        return player != null && appliesToLocation(player.getLocation());
    }

    // create() builds global events only, so nothing here is localized.

    public boolean isLocalized() {
        return false;
    }

    /** Null when not localized. */
    public Location getLocalizedCenter() {
        return null;
    }

    /**
     * Always 0 with a null centre, since no event is localized; check isLocalized before using
     * these.
     */
    public double getLocalizedRadius() {
        return 0;
    }

    public String getLocalizedCenterWorldName() {
        return null;
    }
}
