// Stand-in for the Paper API: org.bukkit.OfflinePlayer, a player who may or may not be online.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    boolean isOnline();
    Player getPlayer();
}
