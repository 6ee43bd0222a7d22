// Stand-in for the Paper API: org.bukkit.block.data.Ageable, block data with a growth age (crops and the like).
package org.bukkit.block.data;

public interface Ageable extends BlockData {
    int getAge();
    void setAge(int age);
    int getMaximumAge();
}
