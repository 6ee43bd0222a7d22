// Stand-in for the Paper API: org.bukkit.entity.Player, an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    @Override String getName();
    @Override Location getLocation();
    void giveExp(int amount);
    int getTotalExperience();
    boolean isFlying();
    void setFlying(boolean flying);
    void playSound(Location location, Sound sound, float volume, float pitch);
    boolean performCommand(String command);
}
