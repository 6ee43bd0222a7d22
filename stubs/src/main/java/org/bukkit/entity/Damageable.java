// Stand-in for the Paper API: org.bukkit.entity.Damageable, an entity with health.
package org.bukkit.entity;

public interface Damageable extends Entity {
    void damage(double amount);
    double getHealth();
    void setHealth(double health);
}
