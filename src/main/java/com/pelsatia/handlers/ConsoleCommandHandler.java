/*
 * Runs configured console commands when a console-command event starts and when it ends.
 * activateEffect dispatches each start-commands entry, and deactivateEffect(event) each
 * end-commands entry, in list order. Each command first goes through the placeholder hook with no
 * player. A failing command is logged and the rest still run; the no-argument deactivateEffect
 * only clears the flag and runs no end commands.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.integration.PlaceholderHook;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;

public class ConsoleCommandHandler implements EventEffectHandler {

    private final WorldEventsPlugin plugin;
    private final PlaceholderHook placeholderHook;
    private boolean active = false;

    public ConsoleCommandHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
        // The hook is taken once at construction and reused for every start and end command.
        this.placeholderHook = plugin.getPlaceholderHook();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void deactivateEffect() {
        this.active = false;
    }

    @Override
    public EventType getHandledType() {
        return EventType.CONSOLE_COMMAND;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        // The flag is set before any command runs, so it stays true even if every command fails.
        this.active = true;
        
        Map<String, Object> effectData = event.getEffectData();
        
        // Execute start commands
        List<?> startCommands = (List<?>) effectData.get("start-commands");
        if (startCommands != null && !startCommands.isEmpty()) {
            for (Object cmdObj : startCommands) {
                // toString accepts non-string list entries such as numbers.
                String command = cmdObj.toString();
                try {
                    // Replace placeholders through the placeholder hook
                    String parsedCommand = placeholderHook.replacePlaceholders(null, command);
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsedCommand);
                    plugin.getLogger().info("Executed start command: " + parsedCommand);
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to execute start command '" + command + "': " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        // The flag is cleared before the end commands run, so isActive is already false while they
        // execute.
        this.active = false;

        Map<String, Object> effectData = event.getEffectData();
        
        // Execute end commands
        List<?> endCommands = (List<?>) effectData.get("end-commands");
        if (endCommands != null && !endCommands.isEmpty()) {
            for (Object cmdObj : endCommands) {
                String command = cmdObj.toString();
                try {
                    // Replace placeholders through the placeholder hook
                    String parsedCommand = placeholderHook.replacePlaceholders(null, command);
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsedCommand);
                    plugin.getLogger().info("Executed end command: " + parsedCommand);
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to execute end command '" + command + "': " + e.getMessage());
                }
            }
        }
    }
}
