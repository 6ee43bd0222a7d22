// Stand-in for the Paper API: the EntityEquipment implementation (worn and held items with drop chances; a player's hands are its inventory's).
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class StandInEquipment implements EntityEquipment {
    private static final int HEAD = 0, CHEST = 1, LEGS = 2, FEET = 3, HAND = 4, OFF_HAND = 5;

    private final StandInLivingEntity holder;
    private final ItemStack[] items = new ItemStack[6];
    private final float[] chances = {0.085f, 0.085f, 0.085f, 0.085f, 0.085f, 0.085f};

    StandInEquipment(StandInLivingEntity holder) { this.holder = holder; }

    private void set(int slot, ItemStack item) {
        // Only a player's hands go to its inventory, while its armor stays in this object; on a
        // server every slot of a player's equipment is in its inventory.
        if (holder instanceof StandInPlayer p && slot == HAND) p.getInventory().setItemInMainHand(item);
        else if (holder instanceof StandInPlayer p && slot == OFF_HAND) p.getInventory().setItemInOffHand(item);
        else items[slot] = item == null || item.isEmpty() ? null : item.clone();
    }

    /** The items whose drop chance is 1 or more (a mob always drops those). */
    List<ItemStack> sureDrops() {
        List<ItemStack> drops = new ArrayList<>();
        for (int i = 0; i < items.length; i++) if (items[i] != null && chances[i] >= 1f) drops.add(items[i].clone());
        return drops;
    }

    @Override public void setHelmet(ItemStack item) { set(HEAD, item); }
    @Override public void setChestplate(ItemStack item) { set(CHEST, item); }
    @Override public void setLeggings(ItemStack item) { set(LEGS, item); }
    @Override public void setBoots(ItemStack item) { set(FEET, item); }
    @Override public void setItemInMainHand(ItemStack item) { set(HAND, item); }
    @Override public void setItemInOffHand(ItemStack item) { set(OFF_HAND, item); }
    @Override public void setHelmetDropChance(float c) { chances[HEAD] = c; }
    @Override public void setChestplateDropChance(float c) { chances[CHEST] = c; }
    @Override public void setLeggingsDropChance(float c) { chances[LEGS] = c; }
    @Override public void setBootsDropChance(float c) { chances[FEET] = c; }
    @Override public void setItemInMainHandDropChance(float c) { chances[HAND] = c; }
    @Override public void setItemInOffHandDropChance(float c) { chances[OFF_HAND] = c; }
}
