// Stand-in for the Paper API: org.bukkit.inventory.meta.ItemMeta, an item's name, lore, enchantments, flags and data.
package org.bukkit.inventory.meta;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder, Cloneable {
    Component displayName();
    void displayName(Component name);
    boolean hasLore();
    List<Component> lore();
    void lore(List<? extends Component> lore);
    List<String> getLore();
    boolean hasEnchant(Enchantment enchantment);
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
    void addItemFlags(ItemFlag... flags);
    ItemMeta clone();
}
