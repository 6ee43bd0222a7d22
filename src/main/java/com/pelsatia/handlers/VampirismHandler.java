package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Vampirism event handler that heals players by a share of the damage they deal.
 * configuration:
 * effect-data:
 * heal-percentage: 0.2  # Heal 20% of damage dealt (0.0 to 1.0)
 */
public class VampirismHandler implements EventEffectHandler, Listener {

    // Constants for configuration
    private static final double DEFAULT_HEAL_PERCENTAGE = 0.2; // 20%
    /**
     * Valid range for heal-percentage is 0.0 to 1.0; any value outside it falls back to the
     * default.
     */
    private static final double MIN_HEAL_PERCENTAGE = 0.0; // 0%
    private static final double MAX_HEAL_PERCENTAGE = 1.0; // 100%

    private final WorldEventsPlugin plugin;

    // Only track the active event; do not use a global active flag
    private WorldEvent activeEvent = null;

    // Cached configuration values
    private double cachedHealPercentage;

    public VampirismHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public EventType getHandledType() {
        return EventType.VAMPIRISM;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public void activateEffect(WorldEvent event) {

        // Set active event
        this.activeEvent = event;

        // Load configuration with defaults
        this.cachedHealPercentage = parseHealPercentage(event);
    }

    @Override
    public void deactivateEffect() {
        // Reset active event
        activeEvent = null;

        // Reset config cache
        cachedHealPercentage = DEFAULT_HEAL_PERCENTAGE;

    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        // Reset active event regardless of passed event
        activeEvent = null;
        // Clears the effect whichever event is passed, since only one event is tracked at a time.
        cachedHealPercentage = DEFAULT_HEAL_PERCENTAGE;
    }

    /**
     * Parses and validates heal percentage configuration
     */
    private double parseHealPercentage(WorldEvent event) {
        Object healPercentObj = event.getEffectData().get("heal-percentage");

        if (healPercentObj instanceof Number) {
            double healPercentage = ((Number) healPercentObj).doubleValue();

            // Validate range
            if (healPercentage < MIN_HEAL_PERCENTAGE || healPercentage > MAX_HEAL_PERCENTAGE) {
                plugin.getLogger().warning("Invalid heal-percentage " + healPercentage +
                        " in event '" + event.getName() + "'. Using default: " + DEFAULT_HEAL_PERCENTAGE);
                return DEFAULT_HEAL_PERCENTAGE;
            }

            return healPercentage;
        }

        return DEFAULT_HEAL_PERCENTAGE;
    }

    /**
     * Handles entity damage by entity events to implement vampirism healing. Runs last and skips
     * cancelled hits, so only damage that is dealt heals.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {

        if (activeEvent == null)
            return;

        // Check if damager is a player
        if (!(event.getDamager() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getDamager();

        // Check if world is enabled
        if (!plugin.getConfigManager().isWorldEnabled(player.getWorld())) {
            return;
        }

        // Participation filtering
        if (!activeEvent.appliesToPlayer(player)) {
            return;
        }

        // Calculate healing amount
        double damage = event.getFinalDamage();
        // Based on final damage after reductions; for example, 10 damage at 0.2 heals 2.
        double healAmount = damage * cachedHealPercentage;

        // Only heal if healing amount is significant
        if (healAmount <= 0) {
            // Zero damage or a zero percentage gives no heal, so setHealth is never called in
            // those cases.
            return;
        }

        // Heal the player up to their max health (using modern attribute API)
        Attribute maxHealthAttr = resolveMaxHealthAttribute();
        if (maxHealthAttr == null) {
            plugin.getLogger().warning("Could not resolve the max_health attribute on this server version.");
            return;
        }
        AttributeInstance attribute = player.getAttribute(maxHealthAttr);
        if (attribute != null) {
            double maxHealth = attribute.getValue();
            double currentHealth = player.getHealth();
            // Capped at the current max health; setHealth rejects values above the maximum.
            double newHealth = Math.min(maxHealth, currentHealth + healAmount);
            player.setHealth(newHealth);

        } else {
            plugin.getLogger().warning("Player " + player.getName() + " has no max_health attribute!");
        }
    }

    /**
     * Returns the running server's max_health attribute, looked up by key. Tries the keys
     * "max_health", "generic.max_health" and "generic_max_health" in turn.
     */
    private Attribute resolveMaxHealthAttribute() {
        // Key names differ between server versions, so each known spelling is tried in turn.
        Attribute attr = Registry.ATTRIBUTE.get(NamespacedKey.minecraft("max_health"));
        if (attr != null) return attr;
        attr = Registry.ATTRIBUTE.get(NamespacedKey.minecraft("generic.max_health"));
        if (attr != null) return attr;
        return Registry.ATTRIBUTE.get(NamespacedKey.minecraft("generic_max_health"));
    }
}
