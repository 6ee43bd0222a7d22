package com.pelsatia.models;

import com.pelsatia.managers.ItemManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Represents a pool of loot items that can be awarded to players through event rewards.
 * Each pool contains a collection of loot entries with items, probabilities, and quantity ranges.
 */
public class LootPool {
    
    /**
     * Represents a single entry in a loot pool
     */
    public static class LootEntry {
        private final String itemId;
        private final int minAmount;
        private final int maxAmount;
        private final double chance;
        private final double weight;
        private final Map<String, Object> customData;
        
        // Cached ItemManager for creating items
        private ItemManager itemManager;
        
        /**
         * Creates a new LootEntry
         * 
         * @param itemId The item ID (can be custom item or vanilla material)
         * @param minAmount Minimum quantity to award
         * @param maxAmount Maximum quantity to award
         * @param chance Probability that this entry is selected (0.0-1.0)
         * @param weight Weight for probability calculations
         */
        public LootEntry(String itemId, int minAmount, int maxAmount, double chance, double weight) {
            this(itemId, minAmount, maxAmount, chance, weight, null);
        }
        
        /**
         * Creates a new LootEntry with custom data
         * 
         * @param itemId The item ID (can be custom item or vanilla material)
         * @param minAmount Minimum quantity to award
         * @param maxAmount Maximum quantity to award
         * @param chance Probability that this entry is selected (0.0-1.0)
         * @param weight Weight for probability calculations
         * @param customData Additional metadata for the loot entry
         */
        public LootEntry(String itemId, int minAmount, int maxAmount, double chance, double weight, Map<String, Object> customData) {
            this.itemId = itemId;
            // Amounts are at least 1. A min of 0 or -3 becomes 1.
            this.minAmount = Math.max(1, minAmount);
            // If max is below min it is raised to min. For example, (5, 2) gives a fixed amount of
            // 5.
            this.maxAmount = Math.max(this.minAmount, maxAmount);
            // The chance is clamped to the range 0.0 to 1.0, so 1.5 becomes 1.0 and -0.2 becomes
            // 0.0.
            this.chance = Math.max(0.0, Math.min(1.0, chance));
            // The weight floor of 0.01 keeps every entry selectable and keeps the pool's total
            // weight above zero.
            this.weight = Math.max(0.01, weight);
            // The map is copied so later changes to the caller's map do not affect this entry.
            this.customData = customData != null ? new HashMap<>(customData) : new HashMap<>();
        }
        
        public void setItemManager(ItemManager itemManager) {
            this.itemManager = itemManager;
        }
        
        public String getItemId() {
            return itemId;
        }
        
        public int getMinAmount() {
            return minAmount;
        }
        
        public int getMaxAmount() {
            return maxAmount;
        }
        
        public double getChance() {
            return chance;
        }
        
        public double getWeight() {
            return weight;
        }
        
        public Map<String, Object> getCustomData() {
            // Callers get a read-only view of the map, not a copy.
            return Collections.unmodifiableMap(customData);
        }
        
        /**
         * Creates an ItemStack from this entry with a random amount in the specified range
         * 
         * @return ItemStack or null if item creation fails
         */
        public ItemStack createItem() {
            ItemStack item = null;
            
            // Use the item manager when available, otherwise a vanilla material
            if (itemManager != null) {
                // When an ItemManager is set, it handles every lookup, and vanilla material lookup
                // is skipped even if it returns null.
                item = itemManager.getItem(itemId);
            } else {
                try {
                    // matchMaterial returns null for unknown names. Exceptions are also swallowed,
                    // so a bad ID only produces a null item.
                    Material material = Material.matchMaterial(itemId);
                    if (material != null) {
                        item = new ItemStack(material);
                    }
                } catch (Exception e) {
                    // Invalid material
                }
            }
            
            if (item != null) {
                // Set random amount
                int amount = minAmount;
                if (maxAmount > minAmount) {
                    // The bound is inclusive. For min 2 and max 5, nextInt(4) gives 0 to 3, so the
                    // amount is 2 to 5.
                    amount = minAmount + new Random().nextInt(maxAmount - minAmount + 1);
                }
                item.setAmount(amount);
            }
            
            return item;
        }
    }
    
    private final String name;
    private final String displayName;
    private final String description;
    private final List<LootEntry> entries;
    
    /**
     * Creates a new LootPool
     * 
     * @param name Unique identifier
     * @param displayName Display name for GUI
     * @param description Description of the pool
     * @param entries List of loot entries
     */
    public LootPool(String name, String displayName, String description, List<LootEntry> entries) {
        this.name = name;
        // If no display name is given, the internal name is used.
        this.displayName = displayName != null ? displayName : name;
        this.description = description != null ? description : "A custom loot pool";
        // The entries list is copied, and its order matters, because weighted selection walks
        // entries in this order.
        this.entries = entries != null ? new ArrayList<>(entries) : new ArrayList<>();
    }
    
    public String getName() {
        return name;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public String getDescription() {
        return description;
    }
    
    public List<LootEntry> getEntries() {
        // Callers get a read-only view, not a copy.
        return Collections.unmodifiableList(entries);
    }
    
    /**
     * Generates a random list of items based on the pool's configuration
     * 
     * @param rolls Number of times to roll for items
     * @param rollChance Chance that a roll awards an item (0.0-1.0)
     * @param random Random number generator
     * @return List of generated ItemStacks
     */
    public List<ItemStack> generateLoot(int rolls, double rollChance, Random random) {
        List<ItemStack> result = new ArrayList<>();
        
        if (entries.isEmpty()) {
            return result;
        }
        
        // Calculate total weight
        double totalWeight = 0.0;
        for (LootEntry entry : entries) {
            totalWeight += entry.getWeight();
        }
        
        // Weights are at least 0.01 each, so this only triggers if an entry reports no weight.
        if (totalWeight <= 0) {
            return result;
        }
        
        // Perform rolls
        for (int i = 0; i < rolls; i++) {
            // Check if this roll awards an item
            if (random.nextDouble() <= rollChance) {
                // Weighted random selection
                double randomValue = random.nextDouble() * totalWeight;
                double currentWeight = 0.0;
                
                for (LootEntry entry : entries) {
                    currentWeight += entry.getWeight();
                    if (randomValue <= currentWeight) {
                        // Check if this specific entry is rolled
                        if (random.nextDouble() <= entry.getChance()) {
                            ItemStack item = entry.createItem();
                            if (item != null) {
                                result.add(item);
                            }
                        }
                        // The loop stops at the first entry whose cumulative weight covers the
                        // value, so only one entry is considered per roll.
                        break;
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Generates a map of equipment slots to items
     * 
     * @param rolls Number of times to roll for items
     * @param rollChance Chance that a roll awards an item
     * @param random Random number generator
     * @return Map of equipment slot names to ItemStacks
     */
    public Map<String, ItemStack> generateEquipment(int rolls, double rollChance, Random random) {
        // Each slot keeps the first fitting item rolled. Later items for the same slot, and items
        // with no slot, are dropped.
        Map<String, ItemStack> equipment = new HashMap<>();
        List<ItemStack> loot = generateLoot(rolls, rollChance, random);
        
        // Try to place items in appropriate slots
        for (ItemStack item : loot) {
            if (item == null) {
                continue;
            }
            
            String slot = getEquipmentSlot(item.getType());
            if (slot != null && !equipment.containsKey(slot)) {
                equipment.put(slot, item);
            }
        }
        
        return equipment;
    }
    
    /**
     * Determines the equipment slot for an item type
     * 
     * @param material The material type
     * @return Equipment slot name or null if not equipment
     */
    private String getEquipmentSlot(Material material) {
        String name = material.name();
        
        // Head armor (including head items)
        if (name.endsWith("_HELMET") || name.equals("CARVED_PUMPKIN") || 
            name.endsWith("_HEAD") || name.endsWith("_SKULL")) {
            return "helmet";
        }
        
        // Body armor
        if (name.endsWith("_CHESTPLATE") || name.equals("ELYTRA")) {
            return "chestplate";
        }
        
        // Leg armor
        if (name.endsWith("_LEGGINGS")) {
            return "leggings";
        }
        
        // Boots
        if (name.endsWith("_BOOTS")) {
            return "boots";
        }
        
        // Weapons and tools go in main hand
        if (name.endsWith("_SWORD") || name.endsWith("_AXE") || name.equals("TRIDENT") ||
            name.equals("BOW") || name.equals("CROSSBOW") || name.endsWith("_HOE") ||
            name.endsWith("_PICKAXE") || name.endsWith("_SHOVEL")) {
            return "mainhand";
        }
        
        // Off-hand items
        if (name.equals("SHIELD") || name.equals("TOTEM_OF_UNDYING")) {
            return "offhand";
        }
        
        return null;
    }
}
