/*
 * Applies the potion effects listed in a potion event's configuration to its audience and removes
 * them when the event ends, keeping several such events active at once, keyed by name. The effect
 * list is parsed from the event's data on every call rather than stored, so activation, removal
 * and reapplication all read the current configuration. A type is not removed from a player while
 * another active event that applies to that player grants the same type, so overlapping events
 * don't strip each other's effects. isActive() stays true while any event remains recorded.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.PotionEffectTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Handler pour l'effet de potion - applique des effets de potion aux joueurs
 */
public class PotionEffectHandler implements EventEffectHandler, PlayerEffectReapplicable {

    private static final Logger LOGGER = Logger.getLogger(PotionEffectHandler.class.getName());

    private static final int TICKS_PER_SECOND = 20;
    private static final int DEFAULT_DURATION_SECONDS = 30;
    private static final int DEFAULT_AMPLIFIER = 0;

    private final WorldEventsPlugin plugin;
    /**
     * Keyed by event name, so activating a second event with the same name replaces the first
     * entry.
     */
    private final Map<String, WorldEvent> activeEvents = new HashMap<>();

    public PotionEffectHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        if (event == null) {
            LOGGER.warning("Cannot activate PotionEffectHandler with null event");
            return;
        }

        if (event.getType() != EventType.POTION_EFFECT) {
            LOGGER.warning("Cannot activate PotionEffectHandler with wrong event type: " +
                    event.getType() + " (expected POTION_EFFECT)");
            return;
        }

        try {
            LOGGER.info("Activating potion effect handler for event: " + event.getName());

            List<PotionEffect> effects = parsePotionEffects(event);
            // When no entry parses, nothing is applied and the event is not recorded, so a later
            // deactivation finds nothing to remove.
            if (effects.isEmpty()) {
                LOGGER.warning("No valid potion effects found in event: " + event.getName() +
                        ". Check your configuration.");
                return;
            }

            int appliedToPlayers = 0;
            int totalAudience = 0;
            for (Player player : plugin.getConfigManager().getEnabledWorldPlayers()) {
                if (!event.appliesToPlayer(player)) {
                    continue;
                }
                // totalAudience counts every player the event applies to, while appliedToPlayers
                // counts only those whose effects all went on. A player that throws part way may
                // keep some effects yet count as failed.
                totalAudience++;

                try {
                    for (PotionEffect effect : effects) {
                        player.addPotionEffect(effect);
                    }
                    appliedToPlayers++;
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING,
                            "Failed to apply potion effects to player " + player.getName(), e);
                }
            }

            // Recorded even if every player failed, so deactivation and reapplication still treat
            // the event as active.
            activeEvents.put(event.getName(), event);
            LOGGER.info("Applied " + effects.size() + " potion effect(s) to " +
                    appliedToPlayers + "/" + totalAudience + " player(s) for event: " + event.getName() +
                    " (active potion events: " + activeEvents.size() + ")");

        } catch (ClassCastException e) {
            LOGGER.log(Level.SEVERE,
                    "Invalid configuration format for potion effects in event: " + event.getName(), e);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "Unexpected error activating potion effect for event: " + event.getName(), e);
        }
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        try {
            if (event == null) {
                LOGGER.warning("Cannot deactivate PotionEffectHandler with null event");
                return;
            }

            // Only events recorded at activation are cleaned; an unknown name is logged at fine
            // level and left alone.
            if (activeEvents.containsKey(event.getName())) {
                LOGGER.info("Deactivating potion effect handler for event: " + event.getName());

                List<PotionEffect> effects = parsePotionEffects(event);
                // If the configuration now parses to nothing, no player is cleaned, but the event
                // is still dropped from the map below.
                if (!effects.isEmpty()) {
                    int cleanedPlayers = 0;
                    for (Player player : plugin.getConfigManager().getEnabledWorldPlayers()) {
                        if (!event.appliesToPlayer(player)) {
                            continue;
                        }

                        removeEventEffectsFromPlayer(player, event);
                        // Counts players visited, not effects actually removed.
                        cleanedPlayers++;
                    }

                    if (plugin.getConfigManager().isVerboseCleanupLogs()) {
                        LOGGER.info("Removed potion effects from " + cleanedPlayers + " player(s) for event: "
                                + event.getName() + ".");
                    }
                }

                // shouldRemovePotionType skips this event by name, so removing the entry after
                // cleaning does not change which types are removed.
                activeEvents.remove(event.getName());
                LOGGER.fine("Remaining active potion events: " + activeEvents.size());
            } else {
                LOGGER.fine("Event not found in active events: " + event.getName());
            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING,
                    "Error during potion effect handler deactivation for event: " +
                            (event != null ? event.getName() : "null"),
                    e);
        }
    }

    @Override
    @Deprecated
    public void deactivateEffect() {
        try {
            if (!activeEvents.isEmpty()) {
                LOGGER.info("Deactivating all potion effect events (" + activeEvents.size() + ")");
                // Each event is ended as on its own, so the players lose its effects too.
                for (WorldEvent event : new ArrayList<>(activeEvents.values())) {
                    deactivateEffect(event);
                }
                // deactivateEffect(event) catches its own errors, so an event that failed before
                // its removal would stay in the map; this clear empties it regardless.
                activeEvents.clear();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,
                    "Error during potion effect handler deactivation", e);
            activeEvents.clear();
        }
    }

    @Override
    public EventType getHandledType() {
        return EventType.POTION_EFFECT;
    }

    @Override
    public boolean isActive() {
        return !activeEvents.isEmpty();
    }

    /**
     * Clear all potion effects applied by the active potion events from a player
     * 
     * @param player The player to clear effects from
     */
    @Override
    public void clearPlayerEffects(Player player) {
        if (player == null) {
            return;
        }

        // Remove effects for all active events. Every event's types go, so a type two events share
        // is not kept by each deferring to the other.
        for (WorldEvent event : activeEvents.values()) {
            for (PotionEffect effect : parsePotionEffects(event)) {
                player.removePotionEffect(effect.getType());
            }
        }
    }

    @Override
    public void clearEffectFromPlayer(Player player, WorldEvent event) {
        // Acts only for events this handler recorded; a null player or event does nothing.
        if (player == null || event == null || !activeEvents.containsKey(event.getName())) {
            return;
        }

        try {
            removeEventEffectsFromPlayer(player, event);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,
                    "Error clearing potion effects from player " + player.getName() +
                            " for event " + event.getName(),
                    e);
        }
    }

    /**
     * Removes each configured type only if the player has it and no other applicable active event
     * grants it; removePotionEffect drops the whole type, whatever applied it.
     */
    private void removeEventEffectsFromPlayer(Player player, WorldEvent event) {
        List<PotionEffect> eventEffects = parsePotionEffects(event);
        for (PotionEffect effect : eventEffects) {
            if (shouldRemovePotionType(player, event, effect.getType()) && player.hasPotionEffect(effect.getType())) {
                player.removePotionEffect(effect.getType());
                LOGGER.fine("Cleared " + effect.getType().getKey().getKey() +
                        " from " + player.getName() + " for event " + event.getName());
            }
        }
    }

    /**
     * Returns false as soon as another active event, one with a different name that applies to
     * this player, lists the same type, and true otherwise. Events that do not apply to the player
     * never block removal.
     */
    private boolean shouldRemovePotionType(Player player, WorldEvent event, PotionEffectType type) {
        for (WorldEvent activeEvent : activeEvents.values()) {
            if (activeEvent.getName().equals(event.getName())) {
                continue;
            }
            if (!activeEvent.appliesToPlayer(player)) {
                continue;
            }

            for (PotionEffect effect : parsePotionEffects(activeEvent)) {
                if (effect.getType().equals(type)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Parse la configuration des effets de potion depuis l'événement avec gestion
     * d'erreur robuste
     * 
     * @param event L'événement à parser
     * @return Liste des effets de potion valides (jamais null, peut être vide)
     */
    private List<PotionEffect> parsePotionEffects(WorldEvent event) {
        List<PotionEffect> effects = new ArrayList<>();

        try {
            // Each early return below yields an empty list with a warning, so callers never
            // receive null.
            Map<String, Object> effectData = event.getEffectData();
            if (effectData == null || effectData.isEmpty()) {
                LOGGER.warning("No effect data found for event: " + event.getName());
                return effects;
            }

            Object effectsObj = effectData.get("effects");
            if (effectsObj == null) {
                LOGGER.warning("Missing 'effects' key in configuration for event: " +
                        event.getName());
                return effects;
            }

            if (!(effectsObj instanceof List<?>)) {
                LOGGER.warning("Invalid effects configuration for event: " + event.getName() +
                        " - 'effects' must be a list, found: " + effectsObj.getClass().getSimpleName());
                return effects;
            }

            List<?> effectsList = (List<?>) effectsObj;
            if (effectsList.isEmpty()) {
                LOGGER.warning("Empty effects list for event: " + event.getName());
                return effects;
            }

            LOGGER.fine("Parsing " + effectsList.size() + " potion effect(s) for event: " + event.getName());

            // Each entry is parsed on its own. A non-map entry fails the cast, and a map without a
            // usable type returns null; either case is logged and skipped while the rest still
            // parse, so a valid map followed by a plain string yields one effect.
            for (int i = 0; i < effectsList.size(); i++) {
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> effectConfig = (Map<String, Object>) effectsList.get(i);

                    PotionEffect effect = parseSingleEffect(effectConfig, event.getName());

                    if (effect != null) {
                        effects.add(effect);
                        LOGGER.fine("Successfully parsed potion effect " + (i + 1) +
                                ": " + effect.getType().getKey().getKey());
                    }

                } catch (ClassCastException e) {
                    LOGGER.log(Level.WARNING,
                            "Invalid format for potion effect #" + (i + 1) + " in event: " +
                                    event.getName(),
                            e);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING,
                            "Failed to parse potion effect #" + (i + 1) + " in event: " +
                                    event.getName(),
                            e);
                }
            }

        } catch (ClassCastException e) {
            LOGGER.log(Level.SEVERE,
                    "Invalid configuration structure for event: " + event.getName(), e);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "Unexpected error parsing potion effects for event: " + event.getName(), e);
        }

        return effects;
    }

    /**
     * Parse un effet de potion individuel depuis sa configuration
     * 
     * @param effectConfig La configuration de l'effet
     * @param eventName    Le nom de l'événement (pour les logs)
     * @return L'effet de potion parsé, ou null si invalide
     */
    private PotionEffect parseSingleEffect(Map<String, Object> effectConfig, String eventName) {
        // The type is read through toString, so any value is accepted here and
        // PotionEffectTypes.resolve decides which names are valid.
        Object typeObj = effectConfig.get("type");
        if (typeObj == null) {
            LOGGER.warning("Missing 'type' in potion effect configuration for event: " +
                    eventName);
            return null;
        }

        String typeName = typeObj.toString();

        PotionEffectType type = PotionEffectTypes.resolve(typeName);
        if (type == null) {
            LOGGER.warning("Invalid potion effect type '" + typeName + "' in event: " +
                    eventName);
            return null;
        }

        int amplifier = DEFAULT_AMPLIFIER;
        Object amplifierObj = effectConfig.get("amplifier");
        if (amplifierObj != null) {
            try {
                // A non-numeric amplifier fails the cast and keeps 0, the first level; fractional
                // numbers are truncated by intValue.
                amplifier = ((Number) amplifierObj).intValue();
            } catch (Exception e) {
                LOGGER.warning("Invalid amplifier value in event: " + eventName +
                        " - using default 0");
            }
        }

        int durationSeconds = DEFAULT_DURATION_SECONDS;
        Object durationObj = effectConfig.get("duration");
        if (durationObj != null) {
            try {
                durationSeconds = ((Number) durationObj).intValue();
            } catch (Exception e) {
                LOGGER.warning("Invalid duration value in event: " + eventName +
                        " - using default " + DEFAULT_DURATION_SECONDS + " seconds");
            }
        }

        // Seconds become ticks at 20 per second: the default 30 seconds gives 600 ticks.
        int durationTicks = durationSeconds * TICKS_PER_SECOND;

        // Flags are ambient off, particles shown and icon shown.
        return new PotionEffect(type, durationTicks, amplifier, false, true, true);
    }

    @Override
    public void reapplyEffectToPlayer(Player player, WorldEvent activeEvent) {
        if (player == null || activeEvent == null) {
            return;
        }

        // Reapplies only for events this handler still has recorded, and only when the config
        // manager counts the player in the event's audience; every configured effect is then added
        // again.
        if (!activeEvents.containsKey(activeEvent.getName())) {
            LOGGER.fine("Event " + activeEvent.getName() + " is not active in PotionEffectHandler");
            return;
        }

        if (!plugin.getConfigManager().isPlayerInEventAudience(player, activeEvent)) {
            return;
        }

        try {
            List<PotionEffect> effects = parsePotionEffects(activeEvent);
            if (effects.isEmpty()) {
                return;
            }

            for (PotionEffect effect : effects) {
                player.addPotionEffect(effect);
            }
            LOGGER.fine("Reapplied " + effects.size() + " potion effect(s) to " + player.getName()
                    + " for event: " + activeEvent.getName());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,
                    "Failed to reapply potion effects to player " + player.getName() +
                            " for event " + activeEvent.getName(),
                    e);
        }
    }
}
