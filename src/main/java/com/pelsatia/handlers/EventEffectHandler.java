package com.pelsatia.handlers;

import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Interface for handling specific event effects
 */
public interface EventEffectHandler extends Listener {

    /**
     * Activate an event effect
     * @param event The event to activate
     */
    void activateEffect(WorldEvent event);

    /**
     * Deactivate an event effect
     * @deprecated Handlers that need to know which event ended should implement
     *             {@link #deactivateEffect(WorldEvent)}.
     */
    @Deprecated
    void deactivateEffect();

    /**
     * Deactivate an event effect.
     *
     * <p>Default delegates to {@link #deactivateEffect()}. Handlers that need the ending
     * {@link WorldEvent} should override this.
     *
     * @param event The event that is ending
     */
    default void deactivateEffect(WorldEvent event) {
        // Lets handlers that only implement the no-argument form still be ended through the
        // per-event call.
        deactivateEffect();
    }

    /**
     * Check if this handler manages the given event type
     * @return The event type this handler manages
     */
    EventType getHandledType();

    /**
     * Check if effect is currently active
     * @return true if active
     */
    boolean isActive();

    /**
     * Clear any per-player state held by this handler. The default is a no-op;
     * stateful handlers should override.
     *
     * @param player The player whose effects should be cleared
     */
    default void clearPlayerEffects(Player player) {
        // Default no-op. Handlers that track per-player state should override.
    }
}
