// Stand-in for the ItemsAdder API: dev.lone.itemsadder.api.CustomStack, a custom item by "namespace:id" (reached by reflection).
package dev.lone.itemsadder.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.ItemStack;

public class CustomStack {
    private static final Map<String, ItemStack> ITEMS = new ConcurrentHashMap<>();
    private final ItemStack item;

    private CustomStack(ItemStack item) {
        this.item = item;
    }

    /** Stand-in only: defines a custom item, as an ItemsAdder config would. */
    public static void register(String namespacedId, ItemStack item) {
        ITEMS.put(namespacedId, item.clone());
    }

    /** Null for an unknown id. */
    public static CustomStack getInstance(String namespacedId) {
        ItemStack item = ITEMS.get(namespacedId);
        return item == null ? null : new CustomStack(item);
    }

    public ItemStack getItemStack() {
        return item.clone();
    }
}
