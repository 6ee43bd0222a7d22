// Stand-in for the Paper API: org.bukkit.inventory.EntityEquipment, what a mob wears and holds, with drop chances.
package org.bukkit.inventory;

import org.bukkit.entity.Entity;

public interface EntityEquipment {
    Entity getHolder();
    ItemStack getHelmet();
    void setHelmet(ItemStack item);
    ItemStack getChestplate();
    void setChestplate(ItemStack item);
    ItemStack getLeggings();
    void setLeggings(ItemStack item);
    ItemStack getBoots();
    void setBoots(ItemStack item);
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
    float getHelmetDropChance();
    void setHelmetDropChance(float chance);
    float getChestplateDropChance();
    void setChestplateDropChance(float chance);
    float getLeggingsDropChance();
    void setLeggingsDropChance(float chance);
    float getBootsDropChance();
    void setBootsDropChance(float chance);
    float getItemInMainHandDropChance();
    void setItemInMainHandDropChance(float chance);
    float getItemInOffHandDropChance();
    void setItemInOffHandDropChance(float chance);
    void clear();
}
