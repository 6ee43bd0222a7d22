// Stand-in for the Paper API: org.bukkit.command.CommandSender, whoever runs a command (an Adventure Audience).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {
    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    String getName();

    default Server getServer() {
        return Bukkit.getServer();
    }
}
