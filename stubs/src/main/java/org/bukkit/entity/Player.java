// Stand-in for the Paper API: org.bukkit.entity.Player, an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * Declares only a few of Bukkit's Player methods.
 */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getName();
    void giveExp(int amount);
    boolean isFlying();
    void playSound(Location location, Sound sound, float volume, float pitch);
    boolean performCommand(String command);
}
