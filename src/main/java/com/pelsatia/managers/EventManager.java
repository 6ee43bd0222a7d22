package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.events.WorldEventEndEvent;
import com.pelsatia.events.WorldEventStartEvent;
import com.pelsatia.handlers.EventEffectHandler;
import com.pelsatia.models.EventTrigger;
import com.pelsatia.models.EventType;
import com.pelsatia.models.SchedulingConfig;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.ConditionChecker;
import com.pelsatia.utils.FoliaTaskScheduler;
import com.pelsatia.utils.MessageFormatter;
import com.pelsatia.utils.SoundTypes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Random;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Runs the event lifecycle: starts and ends events through their effect handlers, with
 * announcements, sounds, boss bars, countdown warnings, cooldowns, rewards and follow-up triggers.
 * Everything runs on the main (global region) thread.
 */
public class EventManager implements Listener {

    /**
     * Bars are named event-0, event-1 and so on; removeBars relies on slots in use being numbered
     * from 0 with no gap.
     */
    private static final String BAR_ID_PREFIX = "event-";

    private final WorldEventsPlugin plugin;
    private final ConfigManager configManager;
    private final PlayerPreferenceManager preferenceManager;
    private final CooldownTracker cooldownTracker = new CooldownTracker();
    private final BossBarManager bossBarManager;
    /**
     * One handler per type; registering another for the same type replaces this entry, though both
     * stay registered with Bukkit.
     */
    private final Map<EventType, EventEffectHandler> effectHandlers = new EnumMap<>(EventType.class);
    /** Running events by runtime id, in start order. */
    private final Map<String, ActiveEvent> activeEvents = new LinkedHashMap<>();
    private final Random random = new Random();
    private SchedulingConfig schedulingConfig;
    private Object tickTask;
    /**
     * Only grows, so no two runs of this manager share an id.
     */
    private int runCounter;
    /**
     * Only grows; updateBars takes it modulo the number of events shown.
     */
    private int carouselIndex;
    private int carouselTicks;

    /** One run of an event; its seconds count down on the once-a-second tick. */
    private static final class ActiveEvent {
        private final String id;
        private final WorldEvent event;
        private int totalSeconds;
        private int remainingSeconds;

        private ActiveEvent(String id, WorldEvent event) {
            this.id = id;
            this.event = event;
            // Kept apart from remainingSeconds so extendEvent can raise both and the bar fraction
            // stays at 1 or below.
            this.totalSeconds = event.getDuration();
            this.remainingSeconds = event.getDuration();
        }
    }

    public EventManager(WorldEventsPlugin plugin, ConfigManager configManager,
            PlayerPreferenceManager preferenceManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.preferenceManager = preferenceManager;
        this.bossBarManager = new BossBarManager(plugin);
    }

    public void setSchedulingConfig(SchedulingConfig schedulingConfig) {
        this.schedulingConfig = schedulingConfig;
    }

    /**
     * Keeps the handler for its event type and registers it with Bukkit, so its @EventHandler
     * methods run.
     */
    public void registerEffectHandler(EventEffectHandler handler) {
        effectHandlers.put(handler.getHandledType(), handler);
        Bukkit.getPluginManager().registerEvents(handler, plugin);
    }

    /** The registered handler for the type, or null. */
    public EventEffectHandler getEffectHandler(EventType type) {
        return effectHandlers.get(type);
    }

    public CooldownTracker getCooldownTracker() {
        return cooldownTracker;
    }

    public int getMaxSimultaneousEvents() {
        // setSchedulingConfig must have been called before any event starts or is picked.
        return schedulingConfig.getMaxConcurrentEvents();
    }

    // --- Starting ---

    /**
     * Starts an event by hand, whatever its enabled state, cooldown or conditions. False when the
     * event is already running, the maximum of running events is reached or the name is unknown.
     */
    public boolean startSpecificEvent(String eventName) {
        WorldEvent event = configManager.getEventByName(eventName);
        if (event == null) {
            plugin.getLogger().warning("Cannot start unknown event: " + eventName);
            return false;
        }
        // The running check and the cap apply even to manual starts.
        if (isEventActive(event.getName()) || activeEvents.size() >= getMaxSimultaneousEvents()) {
            return false;
        }
        startEvent(event);
        return true;
    }

    /**
     * Starts an event the scheduler picked earlier. Its current definition is checked again, since
     * a pre-start announcement may have passed since; false when it is no longer valid.
     */
    public boolean startScheduledEvent(WorldEvent scheduled) {
        // Looked up again by name, so a reloaded definition is the one that starts.
        WorldEvent event = configManager.getEventByName(scheduled.getName());
        if (event == null || !isEligible(event) || activeEvents.size() >= getMaxSimultaneousEvents()) {
            return false;
        }
        startEvent(event);
        return true;
    }

    public boolean startRandomEventWithConditions() {
        WorldEvent event = selectRandomEventWithConditions();
        return event != null && startScheduledEvent(event);
    }

    /**
     * Picks one eligible event by weight, with no side effects. Null when none is eligible or the
     * maximum of running events is reached.
     */
    public WorldEvent selectRandomEventWithConditions() {
        if (activeEvents.size() >= getMaxSimultaneousEvents()) {
            return null;
        }
        List<WorldEvent> candidates = new ArrayList<>();
        // Only eligible events add weight, so a disabled or cooling event never takes a share.
        int totalWeight = 0;
        for (WorldEvent event : configManager.getEnabledEvents()) {
            if (isEligible(event)) {
                candidates.add(event);
                totalWeight += event.getWeight();
            }
        }
        // All weights zero, or nothing eligible, gives null.
        if (totalWeight <= 0) {
            return null;
        }
        // For example weights 10 and 30 give the second event 3 chances in 4.
        int roll = random.nextInt(totalWeight);
        for (WorldEvent event : candidates) {
            roll -= event.getWeight();
            // The roll lies in [0, total); the first event that takes it below zero wins: weights
            // 10 and 30 with roll 25 give 15, then -15, so the second.
            if (roll < 0) {
                return event;
            }
        }
        return null;
    }

    private boolean isEligible(WorldEvent event) {
        // Used by both the random pick and the scheduled start, so both apply the same checks.
        return event.isEnabled()
                && !isEventActive(event.getName())
                && !cooldownTracker.isOnCooldown(event.getName())
                && ConditionChecker.checkConditions(event, plugin.getHookManager());
    }

    /** The scheduler's pre-start message, with %event% and %time% (seconds). */
    public void sendScheduledEventAnnouncement(WorldEvent event, int seconds) {
        notifyAudience(event, schedulingConfig.getPreStartAnnouncementMessage(),
                Map.of("time", String.valueOf(seconds)));
    }

    private void startEvent(WorldEvent event) {
        // The name plus a counter, so a later run of the same event gets its own id.
        ActiveEvent active = new ActiveEvent(event.getName() + "#" + (++runCounter), event);
        // Stored before activation, so isEventActive is true while the handler activates, and the
        // run counts even if activation throws.
        activeEvents.put(active.id, active);

        EventEffectHandler handler = effectHandlers.get(event.getType());
        if (handler == null) {
            // SCRIPTED, or TEMPORARY_PERMISSION without LuckPerms: the event runs with no effect.
            plugin.getLogger().warning("No effect handler for type " + event.getType() + "; event '"
                    + event.getName() + "' runs without an effect.");
        } else {
            // A failing handler is logged; the run still keeps its timer, messages and bars.
            try {
                handler.activateEffect(event);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to activate event '" + event.getName() + "'", e);
            }
        }

        notifyAudience(event, event.getAnnouncement(), Map.of());
        playSound(event, event.getStartSound(), 1f, 1f);
        // The runtime id goes out with the event so listeners can tell runs of one event apart.
        Bukkit.getPluginManager().callEvent(new WorldEventStartEvent(event, active.id));
        refreshBars();
        playSound(event, event.getAmbientSound(), event.getAmbientVolume(), event.getAmbientPitch());

        // One timer serves all runs: the first start creates it and endEvent cancels it when the
        // last run ends.
        if (tickTask == null) {
            // 20 ticks of delay and period, so the first countdown step is one second after the
            // start.
            tickTask = FoliaTaskScheduler.runTaskTimer(plugin, this::tick, 20L, 20L);
        }
        plugin.getLogger().info("Started event " + active.id + " for " + event.getDuration() + "s");
    }

    /**
     * Runs once a second: counts down, ends the events whose time is up, sends the countdown
     * warnings and updates the bars.
     */
    private void tick() {
        // A copy, because endEvent removes runs and follow-up triggers add them during the loop;
        // runs added here are first counted on the next tick.
        for (ActiveEvent active : new ArrayList<>(activeEvents.values())) {
            // Decremented first: a 60-second event ends on the 60th tick, and a duration of 0 or
            // less ends on the first.
            if (--active.remainingSeconds <= 0) {
                endEvent(active, true);
            } else if (configManager.isCountdownWarningsEnabled()
                    && configManager.getCountdownWarningTimes().contains(active.remainingSeconds)) {
                notifyAudience(active.event, configManager.getCountdownWarningMessage(),
                        Map.of("time", String.valueOf(active.remainingSeconds)));
            }
        }
        // The carousel moves on every rotation-interval-ticks, counted here in whole seconds.
        carouselTicks += 20;
        // An interval of 100 ticks moves on every 5 seconds; one not a multiple of 20 rounds up,
        // so 30 ticks moves every 2 seconds.
        if (carouselTicks >= configManager.getBossBarRotationTicks()) {
            carouselTicks = 0;
            carouselIndex++;
        }
        refreshBars();
    }

    // --- Ending ---

    /** Ends one run by its runtime id; false when no such run is active. */
    public boolean stopEvent(String runtimeId) {
        ActiveEvent active = activeEvents.get(runtimeId);
        if (active == null) {
            return false;
        }
        // A manual stop still runs follow-up triggers.
        endEvent(active, true);
        return true;
    }

    /**
     * Ends every running event. Follow-up triggers are not started, so nothing is left running
     * (this also runs when the plug-in is disabled).
     */
    public void stopAllEvents() {
        for (ActiveEvent active : new ArrayList<>(activeEvents.values())) {
            endEvent(active, false);
        }
        // Removes any bars left once every run has ended.
        bossBarManager.cleanup();
    }

    private void endEvent(ActiveEvent active, boolean runTriggers) {
        // Removing first makes a second end of the same run a no-op, and triggered starts below
        // already see it gone.
        if (activeEvents.remove(active.id) == null) {
            return;
        }
        WorldEvent event = active.event;
        EventEffectHandler handler = effectHandlers.get(event.getType());
        if (handler != null) {
            try {
                // The handler gets the event that is ending; an exception is logged and the ending
                // goes on.
                handler.deactivateEffect(event);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to deactivate event '" + event.getName() + "'", e);
            }
        }
        // When the last run ends the timer stops; a follow-up started below makes startEvent
        // create it again.
        if (activeEvents.isEmpty()) {
            FoliaTaskScheduler.cancelTask(tickTask);
            tickTask = null;
        }
        refreshBars();
        playSound(event, event.getEndSound(), 1f, 1f);
        Bukkit.getPluginManager().callEvent(new WorldEventEndEvent(event, active.id));
        // The cooldown starts when the event ends, not when it starts.
        cooldownTracker.recordEventEnd(event.getName(), schedulingConfig.getCooldownMillis());
        // TREASURE_HUNT's handler pays its rewards to the player who claims the chest.
        if (event.getType() != EventType.TREASURE_HUNT) {
            plugin.getRewardManager().distributeRewards(event, true);
        }
        plugin.getLogger().info("Ended event " + active.id);

        if (runTriggers && event.getTriggers() != null) {
            for (EventTrigger trigger : event.getTriggers()) {
                // nextDouble is in [0, 1): a chance of 0.25 fires about one time in four, 1 or
                // more always, 0 or less never.
                if (random.nextDouble() < trigger.getChance()) {
                    // Triggered events skip the enabled, cooldown and condition checks but keep
                    // the cap and the already-running check; an event may trigger itself, since it
                    // was removed above.
                    startSpecificEvent(trigger.getEventName());
                }
            }
        }
    }

    // --- Queries ---

    public List<WorldEvent> getActiveEvents() {
        // A new list each call, so callers may keep or change it.
        List<WorldEvent> events = new ArrayList<>();
        for (ActiveEvent active : activeEvents.values()) {
            events.add(active.event);
        }
        return events;
    }

    /** Runtime ids of the running instances of an event, the name resolved as in ConfigManager. */
    public List<String> getActiveEventIdsByName(String eventName) {
        String name = resolveName(eventName);
        List<String> ids = new ArrayList<>();
        for (ActiveEvent active : activeEvents.values()) {
            // Exact match on the configured name after resolving.
            if (active.event.getName().equals(name)) {
                ids.add(active.id);
            }
        }
        return ids;
    }

    public boolean isEventActive(String eventName) {
        return !getActiveEventIdsByName(eventName).isEmpty();
    }

    /** Time left of the first running instance as mm:ss, or null when the event is not running. */
    public String getEventTimeRemaining(String eventName) {
        List<String> ids = getActiveEventIdsByName(eventName);
        // The first run in start order.
        return ids.isEmpty() ? null : formatTime(activeEvents.get(ids.get(0)).remainingSeconds);
    }

    /** Adds time to every running instance of the event; false when none runs. */
    public boolean extendEvent(String eventName, int seconds) {
        List<String> ids = getActiveEventIdsByName(eventName);
        for (String id : ids) {
            ActiveEvent active = activeEvents.get(id);
            // A negative value shortens the run; at zero or below it ends on the next tick.
            active.remainingSeconds += seconds;
            // Raised together, so 30 left of 60 plus 60 gives 90 of 120.
            active.totalSeconds += seconds;
        }
        refreshBars();
        return !ids.isEmpty();
    }

    // Placeholder values; hidden events are left out, and null means none is running.

    public String getNearestEventTimeRemaining() {
        OptionalInt nearest = visibleEvents().stream().mapToInt(active -> active.remainingSeconds).min();
        return nearest.isPresent() ? formatTime(nearest.getAsInt()) : null;
    }

    public String getActiveEventDisplayNames() {
        return joinVisible(active -> MessageFormatter.formatDisplayNameForLegacy(active.event.getDisplayName()), "§r, ");
    }

    public String getActiveEventDisplayNamesPlain() {
        return joinVisible(active -> MessageFormatter.formatDisplayNamePlain(active.event.getDisplayName()), ", ");
    }

    public String getActiveEventTypes() {
        return joinVisible(active -> active.event.getType().name(), ", ");
    }

    private String joinVisible(Function<ActiveEvent, String> part, String separator) {
        // distinct lists repeats once, such as two runs of one event or two events of one type.
        String joined = visibleEvents().stream().map(part).distinct().collect(Collectors.joining(separator));
        // Empty becomes null, meaning none is running.
        return joined.isEmpty() ? null : joined;
    }

    /** Running events players are shown (not hidden), in start order. */
    private List<ActiveEvent> visibleEvents() {
        return activeEvents.values().stream().filter(active -> !active.event.isHidden()).toList();
    }

    /** Maps user input to the configured name (gold-rush finds gold_rush); unknown names stay as given. */
    private String resolveName(String eventName) {
        WorldEvent event = configManager.getEventByName(eventName);
        return event != null ? event.getName() : eventName;
    }

    private static String formatTime(int seconds) {
        // 125 gives "02:05"; minutes are not capped, so 3600 gives "60:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    // --- Players: messages, sounds, boss bars ---

    /**
     * Sends a template to the event's audience, skipping hidden events and players who turned
     * notifications off.
     */
    private void notifyAudience(WorldEvent event, String template, Map<String, String> tokens) {
        // Hidden events never send messages.
        if (event.isHidden() || template == null || template.isBlank()) {
            return;
        }
        Component message = MessageFormatter.deserializeEventTemplate(template, event, tokens);
        // The notification preference filters messages only; playSound reaches the whole audience.
        configManager.streamEventAudience(event)
                .filter(player -> preferenceManager.hasNotificationsEnabled(player.getUniqueId()))
                .forEach(player -> player.sendMessage(message));
    }

    private void playSound(WorldEvent event, String soundName, float volume, float pitch) {
        Sound sound = SoundTypes.resolve(soundName);
        // An unknown or missing sound name plays nothing.
        if (sound == null) {
            return;
        }
        configManager.streamEventAudience(event)
                .forEach(player -> player.playSound(player.getLocation(), sound, volume, pitch));
    }

    private void refreshBars() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            updateBars(player);
        }
    }

    /**
     * Shows the player a bar per running event of theirs, up to max-bars (STACKED), or one bar
     * rotating through them (CAROUSEL). Bars sit in numbered slots; slots past those in use are
     * removed.
     */
    private void updateBars(Player player) {
        List<ActiveEvent> events = new ArrayList<>();
        // With bars off, globally or for the player, the list stays empty and every bar of theirs
        // is removed.
        if (configManager.isBossBarEnabled() && preferenceManager.isBossBarEnabled(player.getUniqueId())) {
            for (ActiveEvent active : visibleEvents()) {
                if (configManager.isPlayerInEventAudience(player, active.event)) {
                    events.add(active);
                }
            }
        }
        boolean carousel = configManager.getBossBarMode() == ConfigManager.BossBarMode.CAROUSEL;
        // Stacked with max 3 and 5 events gives 3 bars, the last counting 2 more; carousel shows
        // 1, or 0 with no events.
        int used = Math.min(events.size(), carousel ? 1 : configManager.getBossBarMaxBars());
        for (int slot = 0; slot < used; slot++) {
            // carouselIndex only grows, so the modulo keeps it within the events shown.
            ActiveEvent shown = events.get(carousel ? carouselIndex % events.size() : slot);
            // The last bar carries the suffix counting the events left out.
            showBar(player, slot, shown, slot == used - 1 ? events.size() - used : 0);
        }
        removeBars(player, used);
    }

    private void showBar(Player player, int slot, ActiveEvent active, int others) {
        WorldEvent event = active.event;
        String symbol = event.getSymbol();
        // With use-simple-symbols set, a symbol drawn from a resource pack's private-use glyphs is
        // left out, since clients without the pack would show a box.
        boolean withSymbol = symbol != null && !symbol.isBlank() && !(configManager.isUseSimpleSymbols()
                && symbol.codePoints().anyMatch(c -> Character.getType(c) == Character.PRIVATE_USE));
        String title = (withSymbol ? symbol + " " : "") + toMiniMessage(event.getDisplayName())
                + toMiniMessage(plugin.getBossBarModifierText(event.getName()));
        if (others > 0) {
            title += toMiniMessage(configManager.getBossBarSuffix().replace("{count}", String.valueOf(others)));
        }
        // 45 of 60 seconds left gives 0.75; a total of 0 or less divides by 1, and the result is
        // capped at 1.
        float progress = Math.min(1f, (float) active.remainingSeconds / Math.max(1, active.totalSeconds));

        String id = BAR_ID_PREFIX + slot;
        BossBar bar = bossBarManager.getBar(player, id);
        if (bar == null) {
            bossBarManager.showBar(player, id, title, event.getBossBarColor(), event.getBossBarStyle(), progress);
        } else {
            // Updated in place, so the bar does not flicker each second.
            bossBarManager.setTitle(player, id, title);
            bossBarManager.setProgress(player, id, progress);
            // Colour and style are set again, since a slot can show a different event than last
            // time.
            bar.color(event.getBossBarColor());
            bar.overlay(event.getBossBarStyle());
        }
    }

    /** Removes the player's bars from the given slot on. */
    private void removeBars(Player player, int fromSlot) {
        // Stops at the first missing slot, so bars must sit in slots numbered from 0 with no gap.
        for (int slot = fromSlot; bossBarManager.getBar(player, BAR_ID_PREFIX + slot) != null; slot++) {
            bossBarManager.removeBar(player, BAR_ID_PREFIX + slot);
        }
    }

    /** Converts '&' legacy text to MiniMessage, so parts in either format can share one title. */
    private static String toMiniMessage(String text) {
        if (text == null) {
            return "";
        }
        // Text with MiniMessage tags is kept as is; '&' text is converted only when it has no
        // tags.
        return !MessageFormatter.containsMiniMessageTags(text) && text.contains("&")
                ? MessageFormatter.legacyToMiniMessage(text) : text;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The joining player gets bars at once instead of on the next tick.
        updateBars(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // From slot 0, so all of the player's event bars go.
        removeBars(event.getPlayer(), 0);
    }
}
