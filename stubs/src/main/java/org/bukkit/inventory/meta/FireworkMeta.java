// Stand-in for the Paper API: org.bukkit.inventory.meta.FireworkMeta, a firework rocket's effects and flight power.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
    void addEffect(FireworkEffect effect);
    List<FireworkEffect> getEffects();
    int getPower();
    void setPower(int power);
}
