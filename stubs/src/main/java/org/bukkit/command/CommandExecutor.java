// Stand-in for the Paper API: org.bukkit.command.CommandExecutor, what runs a plug-in command.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
