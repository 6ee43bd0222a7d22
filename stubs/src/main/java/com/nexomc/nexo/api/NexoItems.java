// Stand-in for the Nexo API: com.nexomc.nexo.api.NexoItems, custom items by id (reached by reflection).
package com.nexomc.nexo.api;

import com.nexomc.nexo.items.ItemBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.ItemStack;

public final class NexoItems {
    private static final Map<String, ItemStack> ITEMS = new ConcurrentHashMap<>();

    private NexoItems() {}

    /** Stand-in only: defines a custom item, as a Nexo config would. */
    public static void register(String id, ItemStack item) {
        ITEMS.put(id, item.clone());
    }

    /** Null for an unknown id. */
    public static ItemBuilder itemFromId(String id) {
        ItemStack item = ITEMS.get(id);
        return item == null ? null : new ItemBuilder(item);
    }
}
