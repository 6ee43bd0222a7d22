package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerExpChangeEvent;

/**
 * Handles XP_MULTIPLIER event type.
 * Multiplies XP gained by players during the event.
 * Also hooks AuraSkills XP gains if present; PlayerExpChangeEvent is handled in any case.
 * Multiplier can be configured per-event via effect_data: { multiplier: 2.0 }
 */
public class XPMultiplierHandler implements EventEffectHandler, Listener {

    private static final double DEFAULT_MULTIPLIER = 2.0;
    private static final double MIN_MULTIPLIER = 0.1;
    private static final double MAX_MULTIPLIER = 10.0;

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    private double cachedMultiplier;
    // Stored as a plain Listener so no AuraSkills type appears in a field type.
    private Listener auraSkillsListener;

    public XPMultiplierHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.XP_MULTIPLIER;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        this.activeEvent = event;
        // The multiplier is parsed once per activation so the XP listener does not read effect
        // data on each XP change.
        this.cachedMultiplier = parseMultiplier(event);
        registerAuraSkills(this.cachedMultiplier); // AuraSkills-specific hook
        // Basic PlayerExpChangeEvent is handled by the @EventHandler on this class — no manual registration needed
    }

    @Override
    public void deactivateEffect() {
        this.activeEvent = null;
        // With activeEvent null the XP listener returns early, so this reset value is never
        // applied to XP.
        this.cachedMultiplier = DEFAULT_MULTIPLIER;
        unregisterAuraSkills();
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        // All XP multiplier events share the same multiplier value in this implementation
        // If activeEvent is null already, this is a safe no-op.
        this.activeEvent = null;
        this.cachedMultiplier = DEFAULT_MULTIPLIER;
        unregisterAuraSkills();
    }

    // --- AuraSkills Integration via Reflection ---

    // All AuraSkills API references are confined to this single method and
    // resolved by name at runtime through Class.forName().
    private void registerAuraSkills(double multiplier) {
        // Only one AuraSkills hook exists at a time; a second activation keeps the first
        // multiplier until unregisterAuraSkills clears the field.
        if (auraSkillsListener != null) return;
        if (!Bukkit.getPluginManager().isPluginEnabled("AuraSkills")) return;

        // Try both possible class names to be version-safe
        Class<?> foundClass = null;
        // Tries both package locations in order and keeps the first class that loads, so whichever
        // AuraSkills layout is installed gets hooked.
        for (String name : new String[]{
                "dev.aurelium.auraskills.api.event.skill.XpGainEvent",
                "dev.aurelium.auraskills.api.event.user.XpGainEvent"}) {
            try { foundClass = Class.forName(name); break; } catch (ClassNotFoundException ignored) {}
        }

        if (foundClass == null) {
            plugin.getLogger().warning("AuraSkills enabled but class not found. Version mismatch?");
            return;
        }

        try {
            final Class<?> xpGainEventClass = foundClass;
            // The empty listener only serves as a handle for unregistering;
            // HandlerList.unregisterAll on it removes exactly this executor.
            auraSkillsListener = new Listener() {}; // plain anonymous stub — satisfies the Listener param of register()

            Bukkit.getPluginManager().registerEvent(
                    (Class) xpGainEventClass, // cast Class<capture#N> -> raw Class to satisfy the unbounded wildcard
                    auraSkillsListener,
                    EventPriority.NORMAL,
                    (listener, event) -> {
                        // Guard: only handle instances of the resolved XP gain event class.
                        if (!xpGainEventClass.isInstance(event)) return;
                        // Every call here goes through reflection, so a renamed method or a
                        // non-double getAmount fails into the warning below, and that one XP gain
                        // keeps its amount.
                        try {
                            // All XpGainEvent API interactions are reflection-only.
                            Method getPlayer = event.getClass().getMethod("getPlayer");
                            Player player = (Player) getPlayer.invoke(event);
                            // activeEvent is read when the event fires, so gains that arrive after
                            // deactivation pass through unchanged until the listener is removed.
                            if (player == null || activeEvent == null) return;
                            if (!plugin.getConfigManager().isWorldEnabled(player.getWorld())) return;
                            if (!activeEvent.appliesToPlayer(player)) return;

                            Method getAmount = event.getClass().getMethod("getAmount");
                            double amount = (double) getAmount.invoke(event);
                            Method setAmount = event.getClass().getMethod("setAmount", double.class);
                            // The multiplier is captured when the hook is registered; for example,
                            // an amount of 15.0 with a multiplier of 2.0 becomes 30.0.
                            setAmount.invoke(event, amount * multiplier);
                        } catch (Exception e) {
                            plugin.getLogger().warning("Error handling AuraSkills event: " + e.getMessage());
                        }
                    },
                    plugin
            );
            plugin.getLogger().info("Hooked into AuraSkills for XP Multiplier!");
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to hook into AuraSkills: " + e.getMessage());
        }
    }

    private void unregisterAuraSkills() {
        if (auraSkillsListener != null) {
            HandlerList.unregisterAll(auraSkillsListener);
            auraSkillsListener = null;
        }
    }

    // --- Multiplier parsing ---

    private double parseMultiplier(WorldEvent event) {
        // A missing or non-numeric value falls back to 2.0; numbers outside 0.1 to 10.0 also fall
        // back to 2.0, with a warning.
        Object multObj = event.getEffectData().get("multiplier");
        double value = DEFAULT_MULTIPLIER;
        if (multObj instanceof Number) {
            value = ((Number) multObj).doubleValue();
        }
        // Sanity-bound the multiplier
        if (value < MIN_MULTIPLIER || value > MAX_MULTIPLIER) {
            plugin.getLogger().warning("Invalid multiplier " + value + " in event '" + event.getName()
                    + "'. Using default: " + DEFAULT_MULTIPLIER);
            value = DEFAULT_MULTIPLIER;
        }
        return value;
    }

    /**
     * Basic XP multiplier hook using PlayerExpChangeEvent.
     * This handler is always active while an event runs, even when AuraSkills is present.
     */
    @EventHandler
    public void onPlayerExpChange(PlayerExpChangeEvent event) {
        if (activeEvent == null) return;
        if (!plugin.getConfigManager().isWorldEnabled(event.getPlayer().getWorld())) return;
        if (!activeEvent.appliesToPlayer(event.getPlayer())) return;

        int original = event.getAmount();
        // The cast truncates toward zero, so 3 XP at 1.5 gives 4 and 1 XP at 0.5 gives 0.
        event.setAmount((int)(original * cachedMultiplier));
    }

}
