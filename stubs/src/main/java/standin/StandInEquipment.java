// Stand-in for the Paper API: the EntityEquipment implementation (worn and held items with drop chances; a player's hands are its inventory's).
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class StandInEquipment implements EntityEquipment {
    private static final int HEAD = 0, CHEST = 1, LEGS = 2, FEET = 3, HAND = 4, OFF_HAND = 5;

    private final StandInLivingEntity holder;
    private final ItemStack[] items = new ItemStack[6];
    private final float[] chances = {0.085f, 0.085f, 0.085f, 0.085f, 0.085f, 0.085f};

    StandInEquipment(StandInLivingEntity holder) { this.holder = holder; }

    private ItemStack get(int slot) {
        if (holder instanceof StandInPlayer p && slot >= HAND) return slot == HAND ? p.getInventory().getItemInMainHand() : p.getInventory().getItemInOffHand();
        return items[slot] != null ? items[slot] : new ItemStack(Material.AIR);
    }

    private void set(int slot, ItemStack item) {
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

    @Override public Entity getHolder() { return holder; }
    @Override public ItemStack getHelmet() { return get(HEAD); }
    @Override public void setHelmet(ItemStack item) { set(HEAD, item); }
    @Override public ItemStack getChestplate() { return get(CHEST); }
    @Override public void setChestplate(ItemStack item) { set(CHEST, item); }
    @Override public ItemStack getLeggings() { return get(LEGS); }
    @Override public void setLeggings(ItemStack item) { set(LEGS, item); }
    @Override public ItemStack getBoots() { return get(FEET); }
    @Override public void setBoots(ItemStack item) { set(FEET, item); }
    @Override public ItemStack getItemInMainHand() { return get(HAND); }
    @Override public void setItemInMainHand(ItemStack item) { set(HAND, item); }
    @Override public ItemStack getItemInOffHand() { return get(OFF_HAND); }
    @Override public void setItemInOffHand(ItemStack item) { set(OFF_HAND, item); }
    @Override public float getHelmetDropChance() { return chances[HEAD]; }
    @Override public void setHelmetDropChance(float c) { chances[HEAD] = c; }
    @Override public float getChestplateDropChance() { return chances[CHEST]; }
    @Override public void setChestplateDropChance(float c) { chances[CHEST] = c; }
    @Override public float getLeggingsDropChance() { return chances[LEGS]; }
    @Override public void setLeggingsDropChance(float c) { chances[LEGS] = c; }
    @Override public float getBootsDropChance() { return chances[FEET]; }
    @Override public void setBootsDropChance(float c) { chances[FEET] = c; }
    @Override public float getItemInMainHandDropChance() { return chances[HAND]; }
    @Override public void setItemInMainHandDropChance(float c) { chances[HAND] = c; }
    @Override public float getItemInOffHandDropChance() { return chances[OFF_HAND]; }
    @Override public void setItemInOffHandDropChance(float c) { chances[OFF_HAND] = c; }

    @Override public void clear() {
        for (int i = 0; i < items.length; i++) set(i, null);
    }
}
