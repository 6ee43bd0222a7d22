package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;

import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Manager for custom item integrations (ItemsAdder, Nexo)
 * 
 * IMPORTANT: Default vanilla Minecraft items work perfectly and DON'T need this manager!
 * This manager is ONLY needed for CUSTOM ITEMS from ItemsAdder and Nexo.
 */
public class ItemManager {
    private final WorldEventsPlugin plugin;
    private boolean itemsAdderEnabled = false;
    private boolean nexoEnabled = false;

    public ItemManager(WorldEventsPlugin plugin) {
        this.plugin = plugin;
        checkDependencies();
    }

    /**
     * A plugin is treated as enabled only when it is installed and its API class loads. A plugin
     * that is present but disabled still counts, because only null is checked.
     */
    private void checkDependencies() {
        PluginManager pm = plugin.getServer().getPluginManager();

        // Check if ItemsAdder is installed
        Plugin ia = pm.getPlugin("ItemsAdder");
        if (ia != null) {
            // Check if the API class is available
            try {
                Class.forName("dev.lone.itemsadder.api.CustomStack");
                itemsAdderEnabled = true;
                plugin.getLogger().info("ItemsAdder integration enabled");
            } catch (ClassNotFoundException e) {
                plugin.getLogger().warning("ItemsAdder found but API class not available");
            }
        }

        // Check if Nexo is installed
        Plugin nexo = pm.getPlugin("Nexo");
        if (nexo != null) {
            // Check if the API class is available
            try {
                Class.forName("com.nexomc.nexo.api.NexoItems");
                nexoEnabled = true;
                plugin.getLogger().info("Nexo integration enabled");
            } catch (ClassNotFoundException e) {
                plugin.getLogger().warning("Nexo found but API class not available");
            }
        }
    }

    /**
     * Get ItemStack from encoded string.
     * 
     * Format:
     * - Vanilla Minecraft items: "DIAMOND" (no prefix, works out of the box!)
     * - ItemsAdder items: "IA:namespace:item_id"
     * - Nexo items: "NEXO:item_id"
     * 
     * NOTE: You only need prefixes for CUSTOM items. Vanilla Minecraft items work
     * perfectly without any prefix!
     * 
     * @param itemString The encoded item string
     * @return ItemStack or null if not found/plugin not installed
     */
    public ItemStack getItem(String itemString) {
        if (itemString == null || itemString.isEmpty()) {
            return null;
        }

        // The split is limited to 2, so everything after the first colon stays in the id. For
        // example, "IA:ns:sword" gives type "IA" and id "ns:sword", which is the namespace:id form
        // ItemsAdder expects.
        String[] parts = itemString.split(":", 2);
        // The prefix is case-insensitive, so "ia:" and "Nexo:" both work.
        String type = parts[0].toUpperCase();

        try {
            String id = (parts.length > 1) ? parts[1].trim() : "";

            // Handle ItemsAdder items (requires IA: prefix and plugin installed)
            if (type.equals("IA") || type.equals("ITEMSADDER")) {
                if (itemsAdderEnabled) {
                    if (id.isEmpty()) {
                        plugin.getLogger()
                                .warning("ItemsAdder item format requires ID after prefix: " + itemString);
                        return null;
                    }
                    ItemStack item = getItemsAdderItem(id);
                    if (item == null) {
                        plugin.getLogger()
                                .warning("ItemsAdder item not found: '" + id
                                        + "'. Ensure format is 'IA:namespace:item_id'.");
                    }
                    return item;
                } else {
                    plugin.getLogger()
                            .warning("Trying to use ItemsAdder item '" + itemString
                                    + "' but ItemsAdder is not installed or enabled!");
                    return null;
                }
            }

            // Handle Nexo items (requires NEXO: prefix and plugin installed)
            if (type.equals("NEXO")) {
                if (nexoEnabled) {
                    if (id.isEmpty()) {
                        plugin.getLogger().warning("Nexo item format requires ID after prefix: " + itemString);
                        return null;
                    }
                    ItemStack item = getNexoItem(id);
                    if (item == null) {
                        plugin.getLogger().warning("Nexo item not found: '" + id + "'.");
                    }
                    return item;
                } else {
                    plugin.getLogger()
                            .warning(
                                    "Trying to use Nexo item '" + itemString + "' but Nexo is not installed or enabled!");
                    return null;
                }
            }

            // Handle vanilla Minecraft items (DEFAULT - no prefix needed!)
            Material material = Material.matchMaterial(itemString);
            if (material != null) {
                return new ItemStack(material);
            }

            plugin.getLogger().warning("Unknown item: '" + itemString + "'. Not a valid vanilla material or custom item prefix. " +
                    "For custom items use: 'IA:namespace:id' (ItemsAdder) or 'NEXO:id' (Nexo).");

        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Error parsing item: " + itemString, e);
        }

        return null;
    }

    private ItemStack getItemsAdderItem(String id) {
        try {
            // ItemsAdder API: CustomStack.getInstance(namespace:id)
            Class<?> customStackClass = Class.forName("dev.lone.itemsadder.api.CustomStack");
            
            // Get the CustomStack instance for the given ID
            Object customStack = customStackClass.getMethod("getInstance", String.class).invoke(null, id);
            
            // Check if instance is null (ID not found)
            if (customStack == null) {
                plugin.getLogger().warning("ItemsAdder CustomStack.getInstance returned null for: " + id);
                return null;
            }
            
            // Get the ItemStack from the CustomStack
            ItemStack item = (ItemStack) customStackClass.getMethod("getItemStack").invoke(customStack);
            
            if (item != null) {
                plugin.getLogger().fine("Successfully loaded ItemsAdder item: " + id);
            }
            
            return item;
        } catch (ClassNotFoundException e) {
            plugin.getLogger().warning("ItemsAdder API class not found. Is ItemsAdder updated?");
            return null;
        } catch (NoSuchMethodException e) {
            plugin.getLogger().warning("ItemsAdder API method not found. API version mismatch?");
            return null;
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to get ItemsAdder item: " + id, e);
            return null;
        }
    }

    private ItemStack getNexoItem(String id) {
        try {
            // Nexo API: NexoItems.itemFromId(id)
            Class<?> nexoItemsClass = Class.forName("com.nexomc.nexo.api.NexoItems");
            
            // Get the item builder for the given ID
            Object nexoBuilder = nexoItemsClass.getMethod("itemFromId", String.class).invoke(null, id);
            
            // Check if builder is null (ID not found)
            if (nexoBuilder == null) {
                plugin.getLogger().warning("Nexo itemFromId returned null for: " + id);
                return null;
            }
            
            // Build the ItemStack from the builder
            ItemStack item = (ItemStack) nexoBuilder.getClass().getMethod("build").invoke(nexoBuilder);
            
            if (item != null) {
                plugin.getLogger().fine("Successfully loaded Nexo item: " + id);
            }
            
            return item;
        } catch (ClassNotFoundException e) {
            plugin.getLogger().warning("Nexo API class not found. Is Nexo updated?");
            return null;
        } catch (NoSuchMethodException e) {
            plugin.getLogger().warning("Nexo API method not found. API version mismatch?");
            return null;
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to get Nexo item: " + id, e);
            return null;
        }
    }

    /**
     * Check if ItemsAdder is enabled
     * 
     * @return true if ItemsAdder is installed and API is available
     */
    public boolean isItemsAdderEnabled() {
        return itemsAdderEnabled;
    }

    /**
     * Check if Nexo is enabled
     * 
     * @return true if Nexo is installed and API is available
     */
    public boolean isNexoEnabled() {
        return nexoEnabled;
    }
}
