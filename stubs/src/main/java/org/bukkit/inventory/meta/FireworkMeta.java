// Stand-in for the Paper API: org.bukkit.inventory.meta.FireworkMeta, a firework rocket's effects and flight power.
package org.bukkit.inventory.meta;

import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
    void addEffect(FireworkEffect effect);
    void setPower(int power);
}
