/*
 * Keeps the plugin's named loot pools in memory, keyed by lowercase name, and mirrors each one to
 * a YAML file in a "loot-pools" folder under the plugin's data folder. initialize() seeds default
 * files the first time the folder is missing, then loadAllLootPools() parses every .yml file into
 * LootPool objects through loadLootPoolFromFile() and parseEntry(). Callers turn
 * "pool:rolls:percent" references into items or equipment through the cached pools and one shared
 * Random. The create, update and delete methods change the map first and then write or delete the
 * matching file with the same name-to-path rule.
 */
package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.LootPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Manager for loot pools.
 * Handles loading, saving, and managing custom loot pool YAML files.
 */
public class LootPoolManager {
    /**
     * Folder name used both under the data folder and as the prefix of bundled resource paths, so
     * default resources must sit under the same relative path inside the plugin jar.
     */
    private static final String LOOT_POOLS_FOLDER = "loot-pools";
    
    private final WorldEventsPlugin plugin;
    private final ItemManager itemManager;
    /**
     * Keys are lowercase pool names; ConcurrentHashMap lets lookups run while another thread
     * reloads or edits, but it rejects null keys and values.
     */
    private final Map<String, LootPool> lootPools;
    /**
     * One Random is shared by every generation call instead of creating one per roll.
     */
    private final Random random;
    
    public LootPoolManager(WorldEventsPlugin plugin, ItemManager itemManager) {
        this.plugin = plugin;
        this.itemManager = itemManager;
        this.lootPools = new ConcurrentHashMap<>();
        this.random = new Random();
    }
    
    /**
     * Initializes the loot pool manager.
     * Loads all loot pool files and creates defaults if needed.
     */
    public void initialize() {
        File lootPoolsDir = new File(plugin.getDataFolder(), LOOT_POOLS_FOLDER);
        
        // Defaults are seeded only when the whole folder is absent, so deleting one default file
        // while the folder exists does not bring it back on the next start.
        if (!lootPoolsDir.exists()) {
            lootPoolsDir.mkdirs();
            createDefaultLootPools();
        }
        
        // Runs after any seeding, so freshly copied or generated defaults are read back from disk
        // like user files.
        loadAllLootPools();
    }
    
    /**
     * Reloads all loot pools from disk.
     */
    public void reload() {
        // Between clear() and the end of loading, readers on other threads can see an empty or
        // partly filled map; reload does not re-create defaults.
        lootPools.clear();
        loadAllLootPools();
    }
    
    /**
     * Gets a loot pool by name.
     *
     * @param name the loot pool name (case-insensitive)
     * @return the loot pool, or null if not found
     */
    public LootPool getLootPool(String name) {
        // Lowercasing matches the keys written by loadAllLootPools and createLootPool, so "Iron"
        // and "iron" find the same pool.
        return lootPools.get(name.toLowerCase());
    }
    
    /**
     * Gets all loaded loot pools.
     *
     * @return unmodifiable map of loot pools
     */
    public Map<String, LootPool> getAllLootPools() {
        // Returns a read-only live view, so later reloads and edits show through it.
        return Collections.unmodifiableMap(lootPools);
    }
    
    /**
     * Gets all loot pool names.
     *
     * @return unmodifiable set of loot pool names
     */
    public Set<String> getLootPoolNames() {
        return Collections.unmodifiableSet(lootPools.keySet());
    }
    
    /**
     * Generates items from a loot pool reference.
     * Format: "poolName:count:chancePercent", "poolName:count" or "poolName"
     *
     * @param reference the loot pool reference string
     * @return list of generated items
     */
    public List<ItemStack> generateFromReference(String reference) {
        // Worked example: "treasure:3:25" splits into "treasure", "3" and "25", giving 3 rolls at
        // chance 0.25; "treasure" alone gives 1 roll at chance 1.0.
        String[] parts = reference.split(":");
        if (parts.length < 1) {
            return Collections.emptyList();
        }
        
        String poolName = parts[0].toLowerCase();
        int rolls = 1;
        double chance = 1.0;
        
        // Parse item count
        if (parts.length > 1) {
            // A non-numeric count such as "iron:x" falls back to 1 roll rather than failing.
            rolls = parseInt(parts[1], 1);
        }
        
        // Parse chance (given as a percentage)
        if (parts.length > 2) {
            // The percentage is divided by 100.0, so 25 becomes 0.25 and an unparsable value
            // becomes 1.0; the result is not clamped, so 150 passes through as 1.5.
            chance = parseInt(parts[2], 100) / 100.0;
        }
        
        // Unknown pools are logged and yield an empty list, so one bad reference does not stop the
        // caller.
        LootPool pool = lootPools.get(poolName);
        if (pool == null) {
            plugin.getLogger().warning("Unknown loot pool: " + poolName);
            return Collections.emptyList();
        }
        
        // How rolls and chance are applied is left entirely to LootPool.generateLoot.
        return pool.generateLoot(rolls, chance, random);
    }
    
    /**
     * Generates equipment from multiple loot pool references.
     *
     * @param references list of loot pool references
     * @return map of equipment slots to items
     */
    public Map<String, ItemStack> generateEquipmentFromReferences(List<String> references) {
        // Parses each reference with the same rules as generateFromReference and skips unknown
        // pools after logging them.
        Map<String, ItemStack> equipment = new HashMap<>();
        
        for (String reference : references) {
            String[] parts = reference.split(":");
            if (parts.length < 1) {
                continue;
            }
            
            String poolName = parts[0].toLowerCase();
            int rolls = 1;
            double chance = 1.0;
            
            if (parts.length > 1) {
                rolls = parseInt(parts[1], 1);
            }
            if (parts.length > 2) {
                chance = parseInt(parts[2], 100) / 100.0;
            }
            
            LootPool pool = lootPools.get(poolName);
            if (pool == null) {
                plugin.getLogger().warning("Unknown loot pool: " + poolName);
                continue;
            }
            
            // Each pool decides which slot keys it fills; this method only merges the returned
            // maps.
            Map<String, ItemStack> poolEquipment = pool.generateEquipment(rolls, chance, random);
            
            // Merge equipment, don't override already present slots
            for (Map.Entry<String, ItemStack> entry : poolEquipment.entrySet()) {
                // First come, first kept: with references ["diamond", "iron"], a slot filled by
                // diamond is never replaced by iron, so order in the list sets priority.
                if (!equipment.containsKey(entry.getKey())) {
                    equipment.put(entry.getKey(), entry.getValue());
                }
            }
        }
        
        return equipment;
    }
    
    /**
     * Creates a new loot pool.
     *
     * @param name the loot pool name
     * @param displayName the display name
     * @param description the description
     * @return true if created successfully
     */
    public boolean createLootPool(String name, String displayName, String description) {
        // The key is lowercased and every character outside a-z, 0-9, underscore and hyphen
        // becomes one underscore, so "My Pool!" becomes "my_pool_" and is also the file name.
        String key = name.toLowerCase().replaceAll("[^a-z0-9_-]", "_");
        
        // Returns false for a name that already exists after sanitising, so "Iron" and "iron!" can
        // both collide with existing keys.
        if (lootPools.containsKey(key)) {
            return false;
        }
        
        // A new pool starts with no entries and is written to disk at once, so it survives a
        // reload.
        LootPool pool = new LootPool(key, displayName, description, new ArrayList<>());
        lootPools.put(key, pool);
        
        saveLootPool(pool);
        return true;
    }
    
    /**
     * Deletes a loot pool.
     *
     * @param name the loot pool name
     * @return true if deleted successfully
     */
    public boolean deleteLootPool(String name) {
        String key = name.toLowerCase();
        
        if (!lootPools.containsKey(key)) {
            return false;
        }
        
        // The map entry goes first, so even when the file delete below fails the pool is gone from
        // memory until the next reload reads the file again.
        lootPools.remove(key);
        
        // Delete the file
        File file = new File(plugin.getDataFolder(), LOOT_POOLS_FOLDER + "/" + key + ".yml");
        // The result is file.delete()'s own success flag; a pool with no file still counts as
        // deleted.
        if (file.exists()) {
            return file.delete();
        }
        
        return true;
    }
    
    /**
     * Updates the items in a loot pool.
     *
     * @param name the loot pool name
     * @param items the new item list
     * @return true if updated successfully
     */
    public boolean updateLootPoolItems(String name, List<ItemStack> items) {
        String key = name.toLowerCase();
        LootPool pool = lootPools.get(key);
        
        if (pool == null) {
            return false;
        }
        
        // Create new entries from items
        List<LootPool.LootEntry> newEntries = new ArrayList<>();
        for (ItemStack item : items) {
            // Null slots are skipped so an inventory's contents array with empty slots can be
            // passed straight in.
            if (item == null) continue;
            
            // Only the material name and stack size are kept, with min and max both set to the
            // amount and chance and weight both 1.0; a stack of 16 arrows becomes an entry of
            // exactly 16 ARROW.
            LootPool.LootEntry entry = new LootPool.LootEntry(
                item.getType().name(),
                item.getAmount(),
                item.getAmount(),
                1.0,
                1.0
            );
            entry.setItemManager(itemManager);
            newEntries.add(entry);
        }
        
        // A new LootPool replaces the old one instead of being mutated, keeping the display name
        // and description and discarding all earlier entries.
        LootPool updatedPool = new LootPool(key, pool.getDisplayName(), pool.getDescription(), newEntries);
        lootPools.put(key, updatedPool);
        
        saveLootPool(updatedPool);
        return true;
    }
    
    /**
     * Registers or replaces a loot pool and saves it to disk.
     *
     * @param pool the loot pool to save
     */
    public void updateLootPool(LootPool pool) {
        // The pool's name is used as the key unchanged, while getLootPool and the reference
        // methods look keys up in lowercase.
        lootPools.put(pool.getName(), pool);
        saveLootPool(pool);
    }
    
    private void saveLootPool(LootPool pool) {
        // The file path is derived from the pool name exactly as deleteLootPool and loading derive
        // it, so a save overwrites that pool's earlier file.
        File file = new File(plugin.getDataFolder(), LOOT_POOLS_FOLDER + "/" + pool.getName() + ".yml");
        
        YamlConfiguration config = new YamlConfiguration();
        config.set("display-name", pool.getDisplayName());
        config.set("description", pool.getDescription());
        
        List<Map<String, Object>> itemsList = new ArrayList<>();
        for (LootPool.LootEntry entry : pool.getEntries()) {
            Map<String, Object> itemMap = new LinkedHashMap<>();
            itemMap.put("item", entry.getItemId());
            
            // Equal min and max collapse to a single "amount" key, and chance, weight and custom
            // data are written only when they differ from the 1.0 and empty defaults; parseEntry
            // applies the same defaults, so a save/load round trip keeps the values.
            if (entry.getMinAmount() == entry.getMaxAmount()) {
                itemMap.put("amount", entry.getMinAmount());
            } else {
                itemMap.put("min-amount", entry.getMinAmount());
                itemMap.put("max-amount", entry.getMaxAmount());
            }
            
            // Only chances below 1.0 are written; a missing key loads back as 1.0.
            if (entry.getChance() < 1.0) {
                itemMap.put("chance", entry.getChance());
            }
            
            if (entry.getWeight() != 1.0) {
                itemMap.put("weight", entry.getWeight());
            }
            
            // The custom data is copied into a new LinkedHashMap so the YAML gets a plain map with
            // its insertion order kept.
            if (!entry.getCustomData().isEmpty()) {
                itemMap.put("custom-data", new LinkedHashMap<>(entry.getCustomData()));
            }
            
            itemsList.add(itemMap);
        }
        
        config.set("items", itemsList);
        
        try {
            // A failed write is logged but not reported to callers, so the in-memory pool and the
            // file can differ afterwards.
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save loot pool: " + pool.getName(), e);
        }
    }
    
    private void loadAllLootPools() {
        File lootPoolsDir = new File(plugin.getDataFolder(), LOOT_POOLS_FOLDER);
        if (!lootPoolsDir.exists() || !lootPoolsDir.isDirectory()) {
            return;
        }
        
        // Only names ending in ".yml" are read; listFiles returns null on an I/O error, handled
        // below.
        File[] files = lootPoolsDir.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) {
            return;
        }
        
        int loaded = 0;
        for (File file : files) {
            try {
                // Each file loads in its own try so one broken file is logged and skipped while
                // the rest still load.
                LootPool pool = loadLootPoolFromFile(file);
                if (pool != null) {
                    // loadLootPoolFromFile already lowercases the name; the extra call keeps the
                    // key rule in one visible place.
                    lootPools.put(pool.getName().toLowerCase(), pool);
                    loaded++;
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to load loot pool from: " + file.getName(), e);
            }
        }
        
        plugin.getLogger().info("Loaded " + loaded + " loot pool(s)");
    }
    
    private LootPool loadLootPoolFromFile(File file) {
        // loadConfiguration does not throw on a missing or malformed file, so a bad file gives a
        // pool with default text and no items.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        
        // The pool's identity comes from the file name, not its contents: "Treasure.yml" becomes
        // "treasure", which also serves as the default display name.
        String name = file.getName().replace(".yml", "").toLowerCase();
        String displayName = config.getString("display-name", name);
        String description = config.getString("description", "A custom loot pool");
        
        List<LootPool.LootEntry> entries = new ArrayList<>();
        
        // If "items" is absent or not a list, the pool loads with an empty entry list.
        if (config.isList("items")) {
            List<Map<?, ?>> itemsList = config.getMapList("items");
            
            for (Map<?, ?> itemMap : itemsList) {
                try {
                    LootPool.LootEntry entry = parseEntry(itemMap);
                    if (entry != null) {
                        entries.add(entry);
                    }
                } catch (Exception e) {
                    // A bad entry, such as a non-number amount, is logged with its message and
                    // dropped while the other entries of the pool are kept.
                    plugin.getLogger().warning("Invalid item entry in loot pool " + name + ": " + e.getMessage());
                }
            }
        }
        
        return new LootPool(name, displayName, description, entries);
    }
    
    @SuppressWarnings("unchecked")
    private LootPool.LootEntry parseEntry(Map<?, ?> map) {
        // "item" wins over "material" when both are present; a non-string value throws
        // ClassCastException, which the caller catches and logs.
        String itemId = (String) map.get("item");
        if (itemId == null) {
            itemId = (String) map.get("material");
        }
        
        if (itemId == null) {
            return null;
        }
        
        // Parse amounts
        int minAmount = 1;
        int maxAmount = 1;
        
        // "amount" sets both bounds and overrides any min-amount or max-amount in the same map.
        if (map.containsKey("amount")) {
            int amount = ((Number) map.get("amount")).intValue();
            minAmount = amount;
            maxAmount = amount;
        } else {
            // Each bound defaults to 1 on its own, so "min-amount: 3" with no max-amount loads as
            // min 3 and max 1.
            if (map.containsKey("min-amount")) {
                minAmount = ((Number) map.get("min-amount")).intValue();
            }
            if (map.containsKey("max-amount")) {
                maxAmount = ((Number) map.get("max-amount")).intValue();
            }
        }
        
        // Parse chance and weight
        double chance = 1.0;
        if (map.containsKey("chance")) {
            chance = ((Number) map.get("chance")).doubleValue();
        }
        
        double weight = 1.0;
        if (map.containsKey("weight")) {
            weight = ((Number) map.get("weight")).doubleValue();
        }
        
        Map<String, Object> customData = null;
        if (map.containsKey("custom-data")) {
            // The cast is unchecked; the map's contents are passed to LootEntry as read from YAML.
            customData = (Map<String, Object>) map.get("custom-data");
        }
        
        LootPool.LootEntry entry = new LootPool.LootEntry(
            itemId, minAmount, maxAmount, chance, weight, customData
        );
        // Entries need the ItemManager set after construction; every path here that builds an
        // entry sets it.
        entry.setItemManager(itemManager);
        
        return entry;
    }
    
    private void createDefaultLootPools() {
        // Each name is tried as a bundled resource first, falling back to a built-in definition.
        copyDefaultLootPool("iron.yml");
        copyDefaultLootPool("diamond.yml");
        copyDefaultLootPool("misc.yml");
        copyDefaultLootPool("treasure.yml");
        copyDefaultLootPool("weapons.yml");
        copyDefaultLootPool("potions.yml");
    }

    private void copyDefaultLootPool(String filename) {
        File destFile = new File(plugin.getDataFolder(), LOOT_POOLS_FOLDER + "/" + filename);
        // An existing file is never overwritten, so user edits to a default pool are kept.
        if (destFile.exists()) {
            return;
        }

        // try-with-resources closes the resource stream on every path, including when it is null.
        try (InputStream in = plugin.getResource(LOOT_POOLS_FOLDER + "/" + filename)) {
            if (in != null) {
                destFile.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(destFile)) {
                    // Copies the resource bytes unchanged in 1 KB chunks until read returns -1 at
                    // end of stream.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                }
                plugin.getLogger().info("Created default loot pool: " + filename);
            } else {
                // Fallback to programmatic creation if resource not found
                createBasicLootPool(filename);
            }
        } catch (IOException e) {
            // On a copy error the fallback below rewrites the file with saveLootPool, replacing
            // any partial copy.
            plugin.getLogger().log(Level.WARNING, "Failed to copy default loot pool: " + filename, e);
            // Fallback to programmatic creation
            createBasicLootPool(filename);
        }
    }

    private void createBasicLootPool(String filename) {
        // Strips ".yml" so "iron.yml" selects the iron case; a name with no built-in definition
        // gets an empty pool with generic text.
        String poolName = filename.replace(".yml", "");
        LootPool pool;

        switch (poolName) {
            case "iron":
                pool = createIronPool();
                break;
            case "diamond":
                pool = createDiamondPool();
                break;
            case "misc":
                pool = createMiscPool();
                break;
            case "treasure":
                pool = createTreasurePool();
                break;
            case "weapons":
                pool = createWeaponsPool();
                break;
            case "potions":
                pool = createPotionsPool();
                break;
            default:
                pool = new LootPool(poolName, poolName, "A custom loot pool", new ArrayList<>());
        }

        // The pool is only written to disk, not put in the map; initialize's later
        // loadAllLootPools reads it like any other file.
        saveLootPool(pool);
    }

    private LootPool createIronPool() {
        // LootEntry arguments are item id, min amount, max amount, chance, weight; IRON_SWORD
        // saves as amount 1, chance 0.9, weight 1.5, while chance 1.0 entries such as WOODEN_SWORD
        // in the weapons pool save with no chance key.
        List<LootPool.LootEntry> entries = Arrays.asList(
            new LootPool.LootEntry("IRON_HELMET", 1, 1, 0.8, 1.0),
            new LootPool.LootEntry("IRON_CHESTPLATE", 1, 1, 0.8, 1.0),
            new LootPool.LootEntry("IRON_LEGGINGS", 1, 1, 0.8, 1.0),
            new LootPool.LootEntry("IRON_BOOTS", 1, 1, 0.8, 1.0),
            new LootPool.LootEntry("IRON_SWORD", 1, 1, 0.9, 1.5),
            new LootPool.LootEntry("IRON_AXE", 1, 1, 0.7, 0.8),
            new LootPool.LootEntry("SHIELD", 1, 1, 0.6, 0.7)
        );
        // Arrays.asList gives a fixed-size list, which is fine because the entries are only
        // iterated and saved, never added to.
        entries.forEach(e -> e.setItemManager(itemManager));
        return new LootPool("iron", "Iron Equipment", "Standard iron armor and weapons", entries);
    }
    
    private LootPool createDiamondPool() {
        List<LootPool.LootEntry> entries = Arrays.asList(
            new LootPool.LootEntry("DIAMOND_HELMET", 1, 1, 0.6, 1.0),
            new LootPool.LootEntry("DIAMOND_CHESTPLATE", 1, 1, 0.5, 1.0),
            new LootPool.LootEntry("DIAMOND_LEGGINGS", 1, 1, 0.5, 1.0),
            new LootPool.LootEntry("DIAMOND_BOOTS", 1, 1, 0.6, 1.0),
            new LootPool.LootEntry("DIAMOND_SWORD", 1, 1, 0.7, 1.5),
            new LootPool.LootEntry("DIAMOND_AXE", 1, 1, 0.5, 0.8)
        );
        entries.forEach(e -> e.setItemManager(itemManager));
        return new LootPool("diamond", "Diamond Equipment", "Premium diamond armor and weapons", entries);
    }
    
    private LootPool createMiscPool() {
        List<LootPool.LootEntry> entries = Arrays.asList(
            new LootPool.LootEntry("BOW", 1, 1, 0.9, 2.0),
            new LootPool.LootEntry("ARROW", 8, 32, 0.95, 3.0),
            new LootPool.LootEntry("CROSSBOW", 1, 1, 0.6, 1.0),
            new LootPool.LootEntry("TRIDENT", 1, 1, 0.3, 0.5),
            new LootPool.LootEntry("GOLDEN_APPLE", 1, 3, 0.5, 1.0),
            new LootPool.LootEntry("ENDER_PEARL", 1, 4, 0.4, 0.8),
            new LootPool.LootEntry("TOTEM_OF_UNDYING", 1, 1, 0.15, 0.3)
        );
        entries.forEach(e -> e.setItemManager(itemManager));
        return new LootPool("misc", "Miscellaneous Items", "Various useful items and weapons", entries);
    }
    
    private LootPool createTreasurePool() {
        List<LootPool.LootEntry> entries = Arrays.asList(
            new LootPool.LootEntry("DIAMOND", 1, 5, 0.9, 2.0),
            new LootPool.LootEntry("EMERALD", 2, 8, 0.85, 1.8),
            new LootPool.LootEntry("GOLD_INGOT", 3, 12, 0.95, 2.5),
            new LootPool.LootEntry("IRON_INGOT", 5, 20, 0.98, 3.0),
            new LootPool.LootEntry("NETHERITE_SCRAP", 1, 2, 0.3, 0.5),
            new LootPool.LootEntry("ENCHANTED_GOLDEN_APPLE", 1, 1, 0.2, 0.3),
            new LootPool.LootEntry("ANCIENT_DEBRIS", 1, 2, 0.25, 0.4),
            new LootPool.LootEntry("NAME_TAG", 1, 2, 0.6, 1.0),
            new LootPool.LootEntry("SADDLE", 1, 1, 0.5, 0.8)
        );
        entries.forEach(e -> e.setItemManager(itemManager));
        return new LootPool("treasure", "Treasure Chest", "Valuable items for treasure hunts", entries);
    }
    
    private LootPool createWeaponsPool() {
        List<LootPool.LootEntry> entries = Arrays.asList(
            new LootPool.LootEntry("WOODEN_SWORD", 1, 1, 1.0, 3.0),
            new LootPool.LootEntry("STONE_SWORD", 1, 1, 0.9, 2.5),
            new LootPool.LootEntry("IRON_SWORD", 1, 1, 0.7, 2.0),
            new LootPool.LootEntry("GOLDEN_SWORD", 1, 1, 0.5, 1.0),
            new LootPool.LootEntry("DIAMOND_SWORD", 1, 1, 0.3, 1.0),
            new LootPool.LootEntry("NETHERITE_SWORD", 1, 1, 0.1, 0.5),
            new LootPool.LootEntry("BOW", 1, 1, 0.8, 2.0),
            new LootPool.LootEntry("CROSSBOW", 1, 1, 0.5, 1.5)
        );
        entries.forEach(e -> e.setItemManager(itemManager));
        return new LootPool("weapons", "Weapons", "Various melee and ranged weapons", entries);
    }
    
    private LootPool createPotionsPool() {
        List<LootPool.LootEntry> entries = Arrays.asList(
            new LootPool.LootEntry("POTION", 1, 1, 0.8, 2.0),
            new LootPool.LootEntry("SPLASH_POTION", 1, 1, 0.6, 1.5),
            new LootPool.LootEntry("LINGERING_POTION", 1, 1, 0.4, 1.0),
            new LootPool.LootEntry("EXPERIENCE_BOTTLE", 3, 10, 0.7, 2.0),
            new LootPool.LootEntry("BLAZE_POWDER", 2, 5, 0.5, 1.0),
            new LootPool.LootEntry("GHAST_TEAR", 1, 2, 0.3, 0.8),
            new LootPool.LootEntry("FERMENTED_SPIDER_EYE", 1, 3, 0.6, 1.2)
        );
        entries.forEach(e -> e.setItemManager(itemManager));
        return new LootPool("potions", "Potions", "Potion-related items", entries);
    }
    
    /**
     * Catches only NumberFormatException, so empty, non-numeric or out-of-range text returns the
     * default; negative numbers are returned as parsed.
     */
    private int parseInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
