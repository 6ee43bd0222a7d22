// Stand-in for the Paper API: org.bukkit.command.Command, a named command with aliases, usage and permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String usage = "";
    private String permission;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /** False (and a message to the sender) when the sender lacks the command's permission. */
    public boolean testPermission(CommandSender target) {
        // The whole string is one node here, while Bukkit accepts any of several nodes split by
        // ';'.
        if (permission == null || permission.isEmpty() || target.hasPermission(permission)) return true;
        target.sendMessage("§cI'm sorry, but you do not have permission to perform this command.");
        return false;
    }
}
