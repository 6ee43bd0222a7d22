package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.ItemManager;
import com.pelsatia.managers.LootPoolManager;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;
import com.pelsatia.utils.PotionEffectTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Handler for buffing spawned mobs with potion effects, equipment, and attributes.
 * 
 * This handler applies configured buffs to mobs when they spawn during an event.
 * It supports:
 * - Potion effects with configurable amplifier and duration
 * - Equipment (armor and weapons) with configurable drop chances
 * - Attribute modifications (health, damage, speed, etc.)
 * - Target mob filtering (apply buffs to specific mob types only)
 * 
 * Thread Safety:
 * - Buffs are applied 1 tick after spawn to ensure mob is fully initialized
 * - All operations are wrapped in try-catch to prevent cascade failures
 * 
 * Configuration Example:
 * <pre>
 * effect:
 *   type: BUFF_SPAWNED_MOBS
 *   target-mobs: ["ZOMBIE", "SKELETON", "SPIDER"]  # Only buff these mobs
 *   potion-effects:
 *     - type: STRENGTH
 *       amplifier: 1
 *       duration: 999999
 *     - type: RESISTANCE
 *       amplifier: 0
 *       duration: 999999
 *   equipment:
 *     helmet: DIAMOND_HELMET
 *     chestplate: DIAMOND_CHESTPLATE
 *     weapon: DIAMOND_SWORD
 *   equipment-drop-chance: 0.15  # 0.0-1.0 (default: 0.1)
 * </pre>
 * 
 * All errors are logged but do not prevent other mobs from being buffed.
 */
public class MobBuffsHandler implements EventEffectHandler, Listener {
    private static final Logger LOGGER = Logger.getLogger(MobBuffsHandler.class.getName());

    /** Default duration for potion effects (very long, effectively infinite) */
    private static final int DEFAULT_MOB_EFFECT_DURATION = 999999;
    /** Default drop chance when equipment-drop-chance is omitted or invalid. */
    private static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.1f;
    /** Maximum existing mobs to buff when an event starts (prevents TPS spikes). */
    private static final int MAX_EXISTING_MOBS_TO_BUFF = 500;
    /** Ticks to wait before applying buffs to the mob (1 tick = 50ms) */
    private static final long BUFF_APPLY_DELAY_TICKS = 1L;

    /** Short attribute names mapped to {@code generic.*} names and back. */
    private static final Map<String, String> ATTRIBUTE_FALLBACKS = Map.ofEntries(
            Map.entry("max_health", "generic.max_health"),
            Map.entry("attack_damage", "generic.attack_damage"),
            Map.entry("movement_speed", "generic.movement_speed"),
            Map.entry("knockback_resistance", "generic.knockback_resistance"),
            Map.entry("armor", "generic.armor"),
            Map.entry("armor_toughness", "generic.armor_toughness"),
            Map.entry("attack_knockback", "generic.attack_knockback"),
            Map.entry("attack_speed", "generic.attack_speed"),
            Map.entry("luck", "generic.luck"),
            Map.entry("generic.max_health", "max_health"),
            Map.entry("generic.attack_damage", "attack_damage"),
            Map.entry("generic.movement_speed", "movement_speed"),
            Map.entry("generic.knockback_resistance", "knockback_resistance"),
            Map.entry("generic.armor", "armor"),
            Map.entry("generic.armor_toughness", "armor_toughness"),
            Map.entry("generic.attack_knockback", "attack_knockback"),
            Map.entry("generic.attack_speed", "attack_speed"),
            Map.entry("generic.luck", "luck")
    );

    private final Plugin plugin;
    // All active event configs stored here
    private final Map<String, EventConfig> activeEvents = new HashMap<>();
    
    /**
     * Configuration for an active mob buffs event.
     * All event configuration (target mobs, effects, equipment, etc.) is stored here.
     */
    private static class EventConfig {
        final WorldEvent event;
        final Set<EntityType> targetMobs;
        final List<MobPotionEffect> potionEffects;
        final Map<String, ItemStack> equipment;
        final List<String> lootPoolReferences;
        final Set<CreatureSpawnEvent.SpawnReason> allowedSpawnReasons;
        final Set<CreatureSpawnEvent.SpawnReason> blockedSpawnReasons;
        final float equipmentDropChance;
        final float applicationChance;
        final Map<Attribute, Double> attributes;
        final boolean glowing;
        
        EventConfig(WorldEvent event, Set<EntityType> targetMobs, List<MobPotionEffect> potionEffects, 
                   Map<String, ItemStack> equipment, List<String> lootPoolReferences,
                   Set<CreatureSpawnEvent.SpawnReason> allowedSpawnReasons,
                   Set<CreatureSpawnEvent.SpawnReason> blockedSpawnReasons,
                   float equipmentDropChance, float applicationChance,
                   Map<Attribute, Double> attributes, boolean glowing) {
            this.event = event;
            this.targetMobs = targetMobs;
            this.potionEffects = potionEffects;
            this.equipment = equipment;
            this.lootPoolReferences = lootPoolReferences;
            this.allowedSpawnReasons = allowedSpawnReasons;
            this.blockedSpawnReasons = blockedSpawnReasons;
            this.equipmentDropChance = equipmentDropChance;
            this.applicationChance = applicationChance;
            this.attributes = attributes;
            this.glowing = glowing;
        }
    }

    /**
     * Helper class to store potion effect configurations.
     */
    private static class MobPotionEffect {
        final PotionEffectType type;
        final int amplifier;
        final int duration;

        MobPotionEffect(PotionEffectType type, int amplifier, int duration) {
            this.type = type;
            this.amplifier = amplifier;
            this.duration = duration;
        }
    }

    /**
     * Creates a new MobBuffsHandler.
     * 
     * @param plugin The plugin instance
     */
    public MobBuffsHandler(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        if (event == null) {
            LOGGER.warning("Cannot activate MobBuffsHandler with null event");
            return;
        }
        
        if (event.getType() != EventType.BUFF_SPAWNED_MOBS) {
            LOGGER.warning("Cannot activate MobBuffsHandler with wrong event type: " 
                + event.getType() + " (expected BUFF_SPAWNED_MOBS)");
            return;
        }
        
        try {
            LOGGER.info("Activating mob buffs handler for event: " + event.getName());
            
            // Parse configuration
            Set<EntityType> targetMobs = new HashSet<>();
            List<MobPotionEffect> potionEffects = new ArrayList<>();
            Map<String, ItemStack> equipment = new HashMap<>();
            
            parseConfiguration(event, targetMobs, potionEffects, equipment);

            // An empty target set, whether from no key, a non-list value or only invalid names,
            // widens the buff to every Monster type instead of disabling it.
            if (targetMobs.isEmpty()) {
                targetMobs.addAll(defaultHostileMobTypes());
                LOGGER.fine("No target-mobs configured for " + event.getName()
                        + ", defaulting to all hostile mobs");
            }

            // This is only a warning. The event still activates and matching mobs may still get
            // glowing or other fields even with no buffs configured.
            if (potionEffects.isEmpty()
                    && !event.getEffectData().containsKey("attributes")
                    && !event.getEffectData().containsKey("equipment")
                    && !event.getEffectData().containsKey("loot-pool")) {
                LOGGER.warning("Event '" + event.getName()
                        + "' has no potion-effects or effects configured for BUFF_SPAWNED_MOBS.");
            }

            // Parse equipment drop chance (equipment only — separate from chance).
            float equipmentDropChance = DEFAULT_EQUIPMENT_DROP_CHANCE;
            Object dropChanceObj = event.getEffectData().get("equipment-drop-chance");
            if (dropChanceObj != null) {
                try {
                    // A non-numeric value throws ClassCastException at the cast and is caught
                    // below, so the default is kept.
                    equipmentDropChance = ((Number) dropChanceObj).floatValue();
                    if (equipmentDropChance < 0.0f || equipmentDropChance > 1.0f) {
                        LOGGER.warning("Invalid equipment-drop-chance for event: " + event.getName() +
                                      " (" + equipmentDropChance + "). Must be between 0.0 and 1.0. Using default: " + DEFAULT_EQUIPMENT_DROP_CHANCE);
                        equipmentDropChance = DEFAULT_EQUIPMENT_DROP_CHANCE;
                    }
                } catch (Exception e) {
                    LOGGER.warning("Invalid equipment-drop-chance format for event: " + event.getName() +
                                  ". Using default: " + DEFAULT_EQUIPMENT_DROP_CHANCE);
                    equipmentDropChance = DEFAULT_EQUIPMENT_DROP_CHANCE;
                }
            }

            // Parse application chance (standard event field, separate from equipment-drop-chance).
            float applicationChance = 1.0f;
            Object chanceObj = event.getEffectData().get("chance");
            if (chanceObj != null) {
                try {
                    applicationChance = ((Number) chanceObj).floatValue();
                    // Out-of-range chance values are clamped here, unlike equipment-drop-chance,
                    // which is reset to its default. For example, 1.5 becomes 1.0 and -0.2 becomes
                    // 0.0.
                    if (applicationChance < 0f) applicationChance = 0f;
                    if (applicationChance > 1f) applicationChance = 1f;
                } catch (Exception e) {
                    // A non-numeric chance leaves applicationChance at 1.0, because the cast fails
                    // before the value is assigned.
                    LOGGER.warning("Invalid chance format for event: " + event.getName() + ". Using default: 1.0");
                }
            }

            // Parse vanilla attribute modifiers.
            Map<Attribute, Double> attributes = new HashMap<>();
            if (event.getEffectData().get("attributes") instanceof Map) {
                Map<?, ?> attrMap = (Map<?, ?>) event.getEffectData().get("attributes");
                for (Map.Entry<?, ?> entry : attrMap.entrySet()) {
                    try {
                        Attribute attr = resolveAttribute((String) entry.getKey());
                        if (attr == null) {
                            LOGGER.warning("Unknown attribute '" + entry.getKey() + "' in event: " + event.getName());
                            continue;
                        }
                        // A later key that resolves to the same attribute, such as "max_health"
                        // and "generic.max_health", overwrites the earlier value.
                        attributes.put(attr, ((Number) entry.getValue()).doubleValue());
                    } catch (Exception e) {
                        LOGGER.warning("Error parsing attribute '" + entry.getKey() + "' in event: " + event.getName() + ": " + e.getMessage());
                    }
                }
            }

            // Parse glowing flag.
            boolean glowing = false;
            Object glowingObj = event.getEffectData().get("glowing");
            if (glowingObj instanceof Boolean) glowing = (Boolean) glowingObj;

            // Parse loot pool references for equipment
            List<String> lootPoolReferences = new ArrayList<>();
            Object lootPool = event.getEffectData().get("loot-pool");
            if (lootPool instanceof List) {
                // The list is not checked element by element. A non-string entry in loot-pool is
                // passed on as it stands to the LootPoolManager.
                lootPoolReferences.addAll((List<String>) lootPool);
            } else if (lootPool instanceof String) {
                lootPoolReferences.add((String) lootPool);
            }
            
            if (!lootPoolReferences.isEmpty()) {
                LOGGER.info("Event '" + event.getName() + "' using loot pool(s): " + lootPoolReferences);
            }
            
            // Parse spawn reason filters
            Set<CreatureSpawnEvent.SpawnReason> allowedSpawnReasons = new HashSet<>();
            Set<CreatureSpawnEvent.SpawnReason> blockedSpawnReasons = new HashSet<>();
            
            // Check for allowed spawn reasons
            if (event.getEffectData().get("allowed-spawn-reasons") instanceof List) {
                List<String> allowedReasons = (List<String>) event.getEffectData().get("allowed-spawn-reasons");
                for (String reasonStr : allowedReasons) {
                    try {
                        // valueOf matches the enum name exactly after upper-casing, so
                        // "spawner_egg" is accepted but "spawner egg" is not.
                        allowedSpawnReasons.add(CreatureSpawnEvent.SpawnReason.valueOf(reasonStr.toUpperCase()));
                    } catch (IllegalArgumentException e) {
                        LOGGER.warning("Unknown spawn reason '" + reasonStr + "' in event: " + event.getName());
                    }
                }
            }
            
            // Check for blocked spawn reasons
            if (event.getEffectData().get("blocked-spawn-reasons") instanceof List) {
                List<String> blockedReasons = (List<String>) event.getEffectData().get("blocked-spawn-reasons");
                for (String reasonStr : blockedReasons) {
                    try {
                        blockedSpawnReasons.add(CreatureSpawnEvent.SpawnReason.valueOf(reasonStr.toUpperCase()));
                    } catch (IllegalArgumentException e) {
                        LOGGER.warning("Unknown spawn reason '" + reasonStr + "' in event: " + event.getName());
                    }
                }
            }
            
            // The defaults apply only when neither list parsed to at least one valid reason.
            // Listing only unknown reason names therefore also brings back the spawner and
            // spawn-egg block.
            if (allowedSpawnReasons.isEmpty() && blockedSpawnReasons.isEmpty()) {
                // Default: block spawner and spawn-egg mobs
                blockedSpawnReasons.add(CreatureSpawnEvent.SpawnReason.SPAWNER);
                blockedSpawnReasons.add(CreatureSpawnEvent.SpawnReason.SPAWNER_EGG);
            }
            
            if (!allowedSpawnReasons.isEmpty()) {
                LOGGER.info("Event '" + event.getName() + "' allowing spawn reasons: " + allowedSpawnReasons);
            }
            if (!blockedSpawnReasons.isEmpty()) {
                LOGGER.fine("Event '" + event.getName() + "' blocking spawn reasons: " + blockedSpawnReasons);
            }
            
            // Store complete config
            EventConfig config = new EventConfig(event, targetMobs, potionEffects, equipment, lootPoolReferences, allowedSpawnReasons, blockedSpawnReasons, equipmentDropChance, applicationChance, attributes, glowing);
            // Configs are keyed by event name, so activating a second event with the same name
            // replaces the first config. Deactivating either one then removes that single entry.
            activeEvents.put(event.getName(), config);
            
            LOGGER.info("Activated MobBuffsHandler for event: " + event.getName() + 
                       " with " + targetMobs.size() + " target mob(s)" +
                       ", " + potionEffects.size() + " potion effect(s)" +
                       ", and " + equipment.size() + " equipment item(s)" +
                       " (active mob buff events: " + activeEvents.size() + ")");

            // Existing mobs are scanned only after the config is stored. Spawn-reason filters and
            // the application chance do not apply to them.
            buffExistingMobs(config);
        } catch (ClassCastException e) {
            LOGGER.log(Level.SEVERE, "Invalid configuration format for mob buffs in event: " + event.getName(), e);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected error activating mob buffs for event: " + event.getName(), e);
        }
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        try {
            if (event == null) {
                LOGGER.warning("Cannot deactivate MobBuffsHandler with null event");
                return;
            }
            
            if (activeEvents.containsKey(event.getName())) {
                LOGGER.info("Deactivating MobBuffsHandler for event: " + event.getName());
                // Removing the config stops future buffs only. Mobs already buffed keep their
                // effects, equipment and attributes.
                activeEvents.remove(event.getName());
                LOGGER.fine("Remaining active mob buff events: " + activeEvents.size());
            } else {
                LOGGER.fine("Event not found in active events: " + event.getName());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error during mob buffs handler deactivation for event: " + 
                (event != null ? event.getName() : "null"), e);
        }
    }
    
    @Override
    @Deprecated
    public void deactivateEffect() {
        // Clears all active events
        try {
            if (!activeEvents.isEmpty()) {
                LOGGER.info("Deactivating all mob buff events (" + activeEvents.size() + ")");
                // This clears configs only. Buffs already applied to living mobs stay on them.
                activeEvents.clear();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error during mob buffs handler deactivation", e);
        }
    }

    @Override
    public EventType getHandledType() {
        return EventType.BUFF_SPAWNED_MOBS;
    }

    @Override
    public boolean isActive() {
        return !activeEvents.isEmpty();
    }

    /**
     * Handles mob spawning to apply buffs.
     * Checks activeEvents for mob filtering and effects.
     * 
     * @param event The creature spawn event
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Returning early here costs nothing when no event is active, which is the usual state.
        // Cancelled spawns are ignored so that no task is scheduled for an entity that will never
        // exist.
        if (activeEvents.isEmpty() || event.isCancelled()) {
            return;
        }
        
        try {
            EntityType spawnedType = event.getEntityType();
            LivingEntity entity = event.getEntity();
            CreatureSpawnEvent.SpawnReason reason = event.getSpawnReason();
            
            // Check all active events
            for (EventConfig config : activeEvents.values()) {
                // Check if this mob is a target for this event
                if (!config.targetMobs.contains(spawnedType)) {
                    continue; // This mob is not a target for this event
                }

                // If the plugin is not a WorldEventsPlugin, no audience check can be made and the
                // event is skipped for every mob. The handler then never buffs anything.
                if (!(plugin instanceof WorldEventsPlugin)
                        || !((WorldEventsPlugin) plugin).getConfigManager()
                                .isLocationInEventAudience(entity.getLocation(), config.event)) {
                    continue;
                }
                
                // Check spawn reason filters
                // Blocked reasons take precedence over allowed reasons
                if (!config.allowedSpawnReasons.isEmpty() && 
                    !config.allowedSpawnReasons.contains(reason)) {
                    LOGGER.fine("Skipping mob " + spawnedType + " - spawn reason " + reason + 
                        " not in allowed list for event: " + config.event.getName());
                    continue;
                }
                
                if (!config.blockedSpawnReasons.isEmpty() && 
                    config.blockedSpawnReasons.contains(reason)) {
                    LOGGER.fine("Skipping mob " + spawnedType + " - spawn reason " + reason + 
                        " blocked for event: " + config.event.getName());
                    continue;
                }

                // Apply optional application chance (separate from equipment-drop chance).
                if (Math.random() > config.applicationChance) continue;

                LOGGER.fine("Scheduling buffs for spawned mob: " + spawnedType + " (spawn reason: " + reason + ") from event: " + config.event.getName() + 
                           " at " + entity.getLocation());
                
                // Apply buffs after BUFF_APPLY_DELAY_TICKS to ensure mob is fully initialized
                // Each matching event schedules its own delayed task, so a mob that matches two
                // events gets both configs applied in map iteration order. Where the two events
                // overlap, the later task's equipment and attribute values overwrite the earlier
                // one's.
                FoliaTaskScheduler.runTaskForEntity(plugin, entity, () -> {
                    // The mob can despawn, die or be removed within the delay tick. The validity
                    // check keeps buffs from being applied to an entity that no longer exists.
                    if (entity.isValid() && !entity.isDead()) {
                        applyBuffs(entity, config);
                    }
                }, BUFF_APPLY_DELAY_TICKS);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error processing creature spawn event for mob buffs", e);
        }
    }

    /**
     * Applies configured buffs to a spawned mob.
     * Uses values from EventConfig.
     * 
     * @param entity The mob to buff
     * @param config The event configuration
     */
    private void applyBuffs(LivingEntity entity, EventConfig config) {
        EntityType mobType = entity.getType();
        int effectsApplied = 0;
        int equipmentApplied = 0;
        
        // Apply potion effects
        for (MobPotionEffect mobEffect : config.potionEffects) {
            try {
                entity.addPotionEffect(new PotionEffect(
                    mobEffect.type,
                    mobEffect.duration,
                    mobEffect.amplifier,
                    false,
                    true,
                    true
                ), true);
                effectsApplied++;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Failed to apply potion effect " + mobEffect.type.getKey().toString() +
                    " to mob " + mobType, e);
            }
        }

        // Apply equipment - loot pool takes precedence over static config
        int attributesApplied = 0;
        Map<String, ItemStack> resolvedEquipment = new HashMap<>();

        // Generate from loot pool if configured
        if (!config.lootPoolReferences.isEmpty() && plugin instanceof WorldEventsPlugin) {
            LootPoolManager lootPoolManager = ((WorldEventsPlugin) plugin).getLootPoolManager();
            if (lootPoolManager != null) {
                resolvedEquipment = lootPoolManager.generateEquipmentFromReferences(config.lootPoolReferences);
            }
        }

        // Fall back to static equipment if no loot pool or pool returned empty
        if (resolvedEquipment.isEmpty() && !config.equipment.isEmpty()) {
            for (Map.Entry<String, ItemStack> e : config.equipment.entrySet()) {
                // Each stored ItemStack is shared across every mob buffed by this config. Cloning
                // keeps one mob's changes from showing on another mob.
                resolvedEquipment.put(e.getKey(), e.getValue().clone());
            }
        }

        if (!resolvedEquipment.isEmpty()) {
            EntityEquipment equipment = entity.getEquipment();
            if (equipment != null) {
                for (Map.Entry<String, ItemStack> entry : resolvedEquipment.entrySet()) {
                    try {
                        ItemStack item = entry.getValue().clone(); // Clone to avoid shared references
                        float dropChance = config.equipmentDropChance;
                        switch (entry.getKey().toLowerCase()) {
                            case "helmet":
                                equipment.setHelmet(item);
                                equipment.setHelmetDropChance(dropChance);
                                equipmentApplied++;
                                break;
                            case "chestplate":
                                equipment.setChestplate(item);
                                equipment.setChestplateDropChance(dropChance);
                                equipmentApplied++;
                                break;
                            case "leggings":
                                equipment.setLeggings(item);
                                equipment.setLeggingsDropChance(dropChance);
                                equipmentApplied++;
                                break;
                            case "boots":
                                equipment.setBoots(item);
                                equipment.setBootsDropChance(dropChance);
                                equipmentApplied++;
                                break;
                            case "weapon":
                            case "mainhand":
                            case "hand":
                                equipment.setItemInMainHand(item);
                                equipment.setItemInMainHandDropChance(dropChance);
                                equipmentApplied++;
                                break;
                            case "offhand":
                                equipment.setItemInOffHand(item);
                                equipment.setItemInOffHandDropChance(dropChance);
                                equipmentApplied++;
                                break;
                            default:
                                LOGGER.warning("Unknown equipment slot '" + entry.getKey() + "' in event: " + config.event.getName());
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Failed to equip item to slot " + entry.getKey() +
                            " on mob " + mobType, e);
                    }
                }
            } else {
                LOGGER.fine("Mob " + mobType + " has no equipment slots");
            }
        }

        // Apply vanilla attribute modifiers
        for (Map.Entry<Attribute, Double> attrEntry : config.attributes.entrySet()) {
            try {
                AttributeInstance inst = entity.getAttribute(attrEntry.getKey());
                // Mob types that lack the attribute return null and are skipped without any
                // warning.
                if (inst != null) {
                    // Sets the base value, so the configured number is the new base, not an
                    // addition to it. For example, max_health: 40 gives a 40-point base, and the
                    // mob's health is set to its new maximum.
                    inst.setBaseValue(attrEntry.getValue());
                    if (attrEntry.getKey() == Attribute.MAX_HEALTH) entity.setHealth(inst.getValue());
                    attributesApplied++;
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Failed to set attribute " + attrEntry.getKey() + " on mob " + mobType, e);
            }
        }

        // Apply glowing after attributes
        if (config.glowing) {
            entity.setGlowing(true);
        }

        LOGGER.fine("Applied " + effectsApplied + " potion effect(s), " +
            equipmentApplied + " equipment item(s), and " +
            attributesApplied + " attribute(s) to mob: " +
            mobType + " from event: " + config.event.getName());
    }

    /**
     * Buffs mobs already in the world when an event with BUFF_SPAWNED_MOBS activates.
     * Spawn-reason filters and the application chance are not applied to them.
     */
    private void buffExistingMobs(EventConfig config) {
        if (!(plugin instanceof WorldEventsPlugin)) {
            return;
        }
        WorldEventsPlugin worldEventsPlugin = (WorldEventsPlugin) plugin;

        List<LivingEntity> targets = new ArrayList<>();
        try {
            for (World world : Bukkit.getWorlds()) {
                for (LivingEntity entity : world.getLivingEntities()) {
                    // The cap counts mobs across all worlds together. Once 500 are collected,
                    // later worlds are not scanned at all.
                    if (targets.size() >= MAX_EXISTING_MOBS_TO_BUFF) {
                        break;
                    }
                    if (!config.targetMobs.contains(entity.getType())) {
                        continue;
                    }
                    if (!worldEventsPlugin.getConfigManager()
                            .isLocationInEventAudience(entity.getLocation(), config.event)) {
                        continue;
                    }
                    targets.add(entity);
                }
                if (targets.size() >= MAX_EXISTING_MOBS_TO_BUFF) {
                    LOGGER.info("Reached existing-mob buff cap (" + MAX_EXISTING_MOBS_TO_BUFF +
                            ") for event: " + config.event.getName());
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error scanning existing mobs for event: " + config.event.getName(), e);
            return;
        }

        if (targets.isEmpty()) {
            return;
        }

        // Mobs are scheduled 25 at a time, one batch per tick. For example, 500 mobs take 20
        // ticks, which spreads the task scheduling cost over about a second.
        applyBuffChunk(config, targets, 0, 25);
    }

    /**
     * Schedules buffs for one chunk of mobs, then queues the next chunk a tick later.
     */
    private void applyBuffChunk(EventConfig config, List<LivingEntity> mobs, int start, int chunkSize) {
        int end = Math.min(start + chunkSize, mobs.size());
        for (int i = start; i < end; i++) {
            LivingEntity mob = mobs.get(i);
            // Mobs gathered at activation may be gone by the time a later batch runs. Those mobs
            // are skipped, but they still count in the final "Buffed" total.
            if (mob == null || !mob.isValid()) {
                continue;
            }
            // Unlike the spawn path, the task checks only validity at scheduling time, not when it
            // runs.
            FoliaTaskScheduler.runTaskForEntity(plugin, mob, () -> applyBuffs(mob, config), BUFF_APPLY_DELAY_TICKS);
        }
        if (end < mobs.size()) {
            FoliaTaskScheduler.runTaskLater(plugin, () -> applyBuffChunk(config, mobs, end, chunkSize), 1L);
        } else {
            LOGGER.info("Buffed " + mobs.size() + " existing mob(s) for event: " + config.event.getName());
        }
    }

    /**
     * Parses configuration from event effect data.
     */
    private void parseConfiguration(WorldEvent event, Set<EntityType> targetMobs, 
                                   List<MobPotionEffect> potionEffects, 
                                   Map<String, ItemStack> equipment) {
        Map<String, Object> effectData = event.getEffectData();

        // Parse target mobs
        Object targetMobsObj = effectData.get("target-mobs");
        if (targetMobsObj instanceof List) {
            for (String mob : (List<String>) targetMobsObj) {
                try {
                    EntityType entityType = EntityType.valueOf(mob.toUpperCase());
                    targetMobs.add(entityType);
                } catch (IllegalArgumentException e) {
                    LOGGER.warning("Invalid mob type '" + mob + "' in event: " + event.getName());
                }
            }
        } else if (targetMobsObj != null) {
            LOGGER.warning("Invalid target-mobs configuration for event: " + event.getName() +
                " - 'target-mobs' must be a list");
        }

        // Parse potion effects; 'effects' is used when 'potion-effects' is not a list.
        for (Map<String, Object> effectConfig : resolvePotionEffectConfigs(effectData)) {
            try {
                MobPotionEffect effect = parsePotionEffect(effectConfig, event.getName());
                if (effect != null) {
                    potionEffects.add(effect);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Failed to parse potion effect in event: " + event.getName(), e);
            }
        }

        // Parse equipment.
        if (effectData.get("equipment") instanceof Map) {
            Map<?, ?> equipmentMap = (Map<?, ?>) effectData.get("equipment");
            ItemManager itemManager = null;
            
            // Try to get ItemManager if available
            if (plugin instanceof WorldEventsPlugin) {
                itemManager = ((WorldEventsPlugin) plugin).getItemManager();
            }
            
            for (Map.Entry<?, ?> entry : equipmentMap.entrySet()) {
                try {
                    String slot = (String) entry.getKey();
                    // toString is used so that non-string YAML values still produce a name. A null
                    // value throws and is reported by the catch block below.
                    String itemName = entry.getValue().toString();
                    ItemStack item = null;
                    
                    // Try ItemManager first
                    if (itemManager != null) {
                        item = itemManager.getItem(itemName);
                    } else {
                        // Fallback to vanilla material
                        Material material = Material.matchMaterial(itemName);
                        if (material != null) {
                            item = new ItemStack(material);
                        }
                    }
                    
                    if (item != null) {
                        equipment.put(slot, item);
                    } else {
                        LOGGER.warning("Invalid equipment '" + itemName + "' for slot '" + slot + "' in event: " + event.getName());
                    }
                } catch (Exception e) {
                    LOGGER.warning("Error parsing equipment '" + entry.getValue() + "' for slot '" + entry.getKey() + "' in event: " + event.getName());
                }
            }
        }
    }

    /**
     * Every mob type whose entity class is a {@link Monster}.
     */
    static Set<EntityType> defaultHostileMobTypes() {
        Set<EntityType> types = new HashSet<>();
        for (EntityType type : EntityType.values()) {
            Class<?> entityClass = type.getEntityClass();
            // Only EntityType entries that have an entity class are checked. Types whose class is
            // not a Monster subtype, such as some hostile non-Monster mobs, are left out of the
            // default set.
            if (entityClass != null && Monster.class.isAssignableFrom(entityClass)) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * Extracts the effect-entry maps from a handler effect-data map. Reads {@code potion-effects},
     * falling back to {@code effects} when that is not a list; returns an empty (non-null) list
     * when neither key holds a list, and skips any non-map entries.
     */
    static List<Map<String, Object>> resolvePotionEffectConfigs(Map<String, Object> effectData) {
        Object raw = effectData.get("potion-effects");
        // potion-effects wins whenever it is a list, even an empty one. The effects key is read
        // only when potion-effects is missing or not a list.
        if (!(raw instanceof List)) {
            raw = effectData.get("effects");
        }
        if (!(raw instanceof List)) {
            return List.of();
        }
        List<Map<String, Object>> effects = new ArrayList<>();
        for (Object item : (List<?>) raw) {
            if (item instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) item;
                effects.add(m);
            }
        }
        return effects;
    }

    /**
     * Resolves the potion-effect amplifier from a parsed effect-entry map. Reads
     * {@code amplifier}, with {@code level} accepted as a fallback; missing or
     * non-numeric entries default to 0; negative values clamp to 0.
     */
    static int resolveAmplifier(Map<String, Object> effectConfig) {
        Object raw = effectConfig.get("amplifier");
        if (raw == null) {
            raw = effectConfig.get("level");
        }
        if (!(raw instanceof Number)) {
            return 0;
        }
        // intValue truncates fractional amplifiers, so 1.9 becomes 1.
        int amplifier = ((Number) raw).intValue();
        return amplifier < 0 ? 0 : amplifier;
    }

    /**
     * Parses a single potion effect configuration.
     */
    private MobPotionEffect parsePotionEffect(Map<String, Object> effectConfig, String eventName) {
        Object typeObj = effectConfig.get("type");
        if (typeObj == null) {
            LOGGER.warning("Missing 'type' in potion effect configuration for event: " + eventName);
            return null;
        }
        
        PotionEffectType effectType = PotionEffectTypes.resolve(typeObj.toString());
        if (effectType == null) {
            LOGGER.warning("Invalid potion effect type '" + typeObj + "' in event: " + eventName);
            return null;
        }
        
        // This lookup repeats the one inside resolveAmplifier. It is done only to decide whether
        // to warn, and the value itself comes from resolveAmplifier.
        int amplifier = resolveAmplifier(effectConfig);
        Object ampObj = effectConfig.get("amplifier");
        if (ampObj == null) {
            ampObj = effectConfig.get("level");
        }
        if (ampObj != null && !(ampObj instanceof Number)) {
            LOGGER.warning("Invalid amplifier value in event: " + eventName + " - using default 0");
        } else if (ampObj instanceof Number && ((Number) ampObj).intValue() < 0) {
            LOGGER.warning("Invalid amplifier value in event: " + eventName + " - using default 0");
        }
        
        int duration = DEFAULT_MOB_EFFECT_DURATION;
        Object durObj = effectConfig.get("duration");
        if (durObj != null) {
            try {
                // Durations are in ticks, so the default of 999999 lasts about 13.9 hours at 20
                // ticks per second. Zero and negative values fall back to that default.
                duration = ((Number) durObj).intValue();
                if (duration <= 0) {
                    LOGGER.warning("Invalid duration value in event: " + eventName + " - using default " + DEFAULT_MOB_EFFECT_DURATION);
                    duration = DEFAULT_MOB_EFFECT_DURATION;
                }
            } catch (Exception e) {
                // A non-numeric duration fails at the cast, so duration still holds the default
                // when the warning is logged.
                LOGGER.warning("Invalid duration value in event: " + eventName + " - using default " + DEFAULT_MOB_EFFECT_DURATION);
            }
        }
        
        return new MobPotionEffect(effectType, amplifier, duration);
    }

    /**
     * Resolves a vanilla attribute by name. Accepts short {@code snake_case} keys as well as
     * {@code generic.*} names.
     */
    private Attribute resolveAttribute(String rawName) {
        if (rawName == null || rawName.isEmpty()) {
            return null;
        }
        // Dots become underscores, so "generic.max_health" is tried first as "generic_max_health".
        // That name is likely absent, and the direct and fallback lookups below handle it.
        String normalized = rawName.toLowerCase().replace(".", "_");
        try {
            // NamespacedKey.minecraft may throw on characters not allowed in a key. The catch
            // turns that into an unknown attribute instead of an error.
            Attribute resolved = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(normalized));
            if (resolved != null) {
                return resolved;
            }
            // This lookup tries the name as given, lower-cased. A dotted key is valid here, so
            // "generic.max_health" may resolve directly on registries that still use that form.
            resolved = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(rawName.toLowerCase()));
            if (resolved != null) {
                return resolved;
            }
            // The fallback map goes both ways, so a short name is retried in its generic form and
            // a generic name in its short form. Each is looked up as written, so the dotted
            // generic key is found on registries that use that form.
            String fallback = ATTRIBUTE_FALLBACKS.get(rawName.toLowerCase());
            if (fallback == null) {
                return null;
            }
            resolved = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(fallback));
            if (resolved != null) {
                LOGGER.fine("Resolved attribute '" + rawName + "' via fallback to '" + fallback + "'");
            }
            return resolved;
        } catch (Exception e) {
            LOGGER.fine("Exception resolving attribute '" + rawName + "': " + e.getMessage());
            return null;
        }
    }

}
