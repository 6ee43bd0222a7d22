// Stand-in for the Paper API: org.bukkit.entity.LivingEntity, a mob or player.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Declares only a few of Bukkit's LivingEntity methods, with no getEyeLocation or setAI.
 */
public interface LivingEntity extends Attributable, Damageable, ProjectileSource {
    boolean addPotionEffect(PotionEffect effect);
    boolean addPotionEffect(PotionEffect effect, boolean force);
    boolean hasPotionEffect(PotionEffectType type);
    void removePotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();
    EntityEquipment getEquipment();
    boolean isSwimming();
}
