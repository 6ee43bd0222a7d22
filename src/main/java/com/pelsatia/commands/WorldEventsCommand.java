/*
 * Parses the WorldEvents subcommands, runs them and offers tab completion for them. onCommand
 * lowercases the first argument and switches to one handler per subcommand. Most handlers check
 * the admin, info or toggle permission (op always passes), then validate their arguments, then
 * call EventManager, ConfigManager, CooldownTracker or PlayerPreferenceManager. Results go back
 * through MessagesManager keys filled from placeholder maps. In the Pro edition, unknown
 * subcommands and some tab-completion lists are resolved by reflection against managers fetched
 * from the plugin. Mistyped event names get a clickable suggestion picked by edit distance.
 */
package com.pelsatia.commands;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.ConfigManager;
import com.pelsatia.managers.CooldownTracker;
import com.pelsatia.managers.EventManager;
import com.pelsatia.managers.MessagesManager;
import com.pelsatia.managers.PlayerPreferenceManager;
import com.pelsatia.models.EventConditions;
import com.pelsatia.models.SchedulingConfig;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.MessageFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Main command handler for WorldEvents.
 */
public class WorldEventsCommand implements CommandExecutor, TabCompleter {

    /**
     * Used for the edition check, the logger, the GUI and hook managers, reloads and the
     * reflective Pro lookups; all fields are assigned once in the constructor and shared by every
     * handler.
     */
    private final WorldEventsPlugin plugin;
    private final EventManager eventManager;
    private final ConfigManager configManager;
    private final PlayerPreferenceManager preferenceManager;
    /**
     * Captured once at construction from the plugin, so every handler formats text through this
     * same MessagesManager instance instead of asking the plugin each time.
     */
    private final MessagesManager messages;

    // Permission nodes
    private static final String ADMIN_PERMISSION = "worldevents.admin";
    /**
     * The info and toggle nodes gate the player-facing subcommands; every permission check in this
     * class also accepts op status as an alternative to the node.
     */
    private static final String INFO_PERMISSION = "worldevents.info";
    private static final String TOGGLE_PERMISSION = "worldevents.toggle";

    public WorldEventsCommand(WorldEventsPlugin plugin, EventManager eventManager,
            ConfigManager configManager, PlayerPreferenceManager preferenceManager) {
        this.plugin = plugin;
        this.eventManager = eventManager;
        this.configManager = configManager;
        this.preferenceManager = preferenceManager;
        // The messages manager is not a constructor parameter; it is pulled from the plugin, so
        // the plugin must have created it before this command object is built.
        this.messages = plugin.getMessagesManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This outer try turns any exception escaping a handler into the internal-error message
        // for the sender and a SEVERE log entry with the stack trace.
        try {
            if (args.length == 0) {
                sendHelp(sender);
                return true;
            }

            // Only the subcommand is lowercased; later arguments such as event names reach the
            // handlers exactly as typed. "editor" and "gui" share one handler.
            switch (args[0].toLowerCase()) {
                case "help" -> sendHelp(sender);
                case "start" -> handleStart(sender, args);
                case "stop" -> handleStop(sender, args);
                case "list" -> handleList(sender);
                case "reload" -> handleReload(sender);
                case "toggle" -> handleToggle(sender);
                case "togglebar" -> handleToggleBar(sender);
                case "info" -> handleInfo(sender, args);
                case "cooldowns" -> handleCooldowns(sender);
                case "clearcooldowns" -> handleClearCooldowns(sender);
                case "extend" -> handleExtend(sender, args);
                case "editor", "gui" -> handleEditor(sender, args);
                case "inspect" -> handleInspect(sender, args);
                case "debug" -> handleDebug(sender);
                default -> {
                    // Try delegating to Pro command handler for unknown commands
                    if (plugin.getEdition().equalsIgnoreCase("Pro")) {
                        try {
                            // getProCommandHandler is looked up by name on the plugin's runtime
                            // class. If the method does not exist, the exception is logged as
                            // SEVERE and control falls through to the unknown-command message.
                            Object proHandler = plugin.getClass().getMethod("getProCommandHandler").invoke(plugin);
                            if (proHandler != null) {
                                // The Pro handler receives the full argument array, subcommand
                                // included, and reports through its boolean return whether it
                                // recognised the command.
                                boolean handled = (boolean) proHandler.getClass()
                                        .getMethod("handleCommand", CommandSender.class, String[].class)
                                        .invoke(proHandler, sender, args);
                                // A true result leaves the switch early, so the unknown-command
                                // text below is skipped; a false or null handler falls through to
                                // it.
                                if (handled)
                                    break; // Pro handler processed the command
                            }
                        } catch (Exception e) {
                            plugin.getLogger().log(Level.SEVERE, "Pro command delegation error", e);
                        }
                    }

                    // A null result, or one starting with "Message not found", is treated as a
                    // missing key and replaced with the hard-coded fallback, so the sender always
                    // gets readable text.
                    String message = messages.getMessage("errors.unknown-command");
                    if (message == null || message.startsWith("Message not found")) {
                        message = "§cUnknown command. Use /wevent help for help.";
                    }
                    sender.sendMessage(message);
                }
            }
        } catch (Exception e) {
            // The error text itself comes from the messages manager, so a failure there would
            // escape this method.
            sender.sendMessage(messages.getMessage("errors.internal-error"));
            plugin.getLogger().log(Level.SEVERE, "Error in command execution", e);
        }
        return true;
    }

    /**
     * Sends help message to the sender with clickable commands.
     */
    private void sendHelp(CommandSender sender) {
        // Decided once here and passed to every entry, so the whole help page is either clickable
        // components (players) or plain text (console and other senders).
        boolean isPlayer = sender instanceof Player;
        // The version placeholder is supplied only to the four header lines; the other help keys
        // are resolved without placeholders.
        Map<String, String> placeholders = Map.of("version", plugin.getPluginMeta().getVersion());

        // Header
        sender.sendMessage(messages.getMessage("commands.help.header", placeholders));
        sender.sendMessage(messages.getMessage("commands.help.title", placeholders));
        sender.sendMessage(messages.getMessage("commands.help.subtitle", placeholders));
        sender.sendMessage(messages.getMessage("commands.help.separator", placeholders));
        sender.sendMessage(""); // Empty line

        // Player commands
        sender.sendMessage(messages.getMessage("commands.help.player-header"));
        // Shown under the same toggle-or-op condition that handleToggle and handleToggleBar
        // enforce, so the help never lists toggles the sender cannot run.
        if (sender.hasPermission(TOGGLE_PERMISSION) || sender.isOp()) {
            sendClickableCommand(sender, "/wevent toggle",
                    messages.getMessage("commands.help.toggle"), isPlayer);
            sendClickableCommand(sender, "/wevent togglebar",
                    messages.getMessage("commands.help.togglebar"), isPlayer);
        }
        // List is shown to everyone because handleList performs no permission check.
        sendClickableCommand(sender, "/wevent list",
                messages.getMessage("commands.help.list"), isPlayer);
        if (sender.hasPermission(INFO_PERMISSION) || sender.isOp()) {
            sendClickableCommand(sender, "/wevent info",
                    messages.getMessage("commands.help.info"), isPlayer);
        }

        sender.sendMessage(""); // Empty line

        // Admin commands
        if (sender.hasPermission(ADMIN_PERMISSION) || sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.help.admin-header"));
            sendClickableCommand(sender, "/wevent start <event>",
                    messages.getMessage("commands.help.start"), isPlayer, NamedTextColor.RED);
            sendClickableCommand(sender, "/wevent stop [event]",
                    messages.getMessage("commands.help.stop"), isPlayer, NamedTextColor.RED);
            sendClickableCommand(sender, "/wevent reload",
                    messages.getMessage("commands.help.reload"), isPlayer, NamedTextColor.RED);
            sendClickableCommand(sender, "/wevent cooldowns",
                    messages.getMessage("commands.help.cooldowns"), isPlayer, NamedTextColor.RED);
            sendClickableCommand(sender, "/wevent clearcooldowns",
                    messages.getMessage("commands.help.clear"), isPlayer, NamedTextColor.RED);
            sendClickableCommand(sender, "/wevent editor",
                    messages.getMessage("commands.help.editor"), isPlayer, NamedTextColor.RED);
            // This description and the Pro warp and spawn ones below are fixed English strings
            // rather than message keys, so they are not affected by message files.
            sendClickableCommand(sender, "/wevent inspect <event>",
                    "Dump event rewards, effect keys, and config hints", isPlayer, NamedTextColor.RED);
            sendClickableCommand(sender, "/wevent debug",
                    messages.getMessage("commands.help.debug"), isPlayer, NamedTextColor.RED);
            sender.sendMessage(""); // Empty line
        }

        // Pro commands
        if (plugin.getEdition().equalsIgnoreCase("Pro")) {
            sender.sendMessage("");
            sender.sendMessage(messages.getMessage("commands.help.pro-header"));
            sendClickableCommand(sender, "/wevent bet",
                    messages.getMessage("commands.help.bet"), isPlayer, NamedTextColor.LIGHT_PURPLE);
            sendClickableCommand(sender, "/wevent vote",
                    messages.getMessage("commands.help.vote"), isPlayer, NamedTextColor.LIGHT_PURPLE);
            sendClickableCommand(sender, "/wevent leaderboard",
                    messages.getMessage("commands.help.leaderboard"), isPlayer, NamedTextColor.LIGHT_PURPLE);
            sendClickableCommand(sender, "/wevent achievements",
                    messages.getMessage("commands.help.achievements"), isPlayer, NamedTextColor.LIGHT_PURPLE);
            sendClickableCommand(sender, "/wevent shop",
                    messages.getMessage("commands.help.shop"), isPlayer, NamedTextColor.LIGHT_PURPLE);
            sendClickableCommand(sender, "/wevent quest",
                    messages.getMessage("commands.help.quest"), isPlayer, NamedTextColor.LIGHT_PURPLE);
            if (sender.hasPermission(ADMIN_PERMISSION) || sender.isOp()) {
                sendClickableCommand(sender, "/wevent bossrush",
                        messages.getMessage("commands.help.bossrush"), isPlayer, NamedTextColor.LIGHT_PURPLE);
                sendClickableCommand(sender, "/wevent chain",
                        messages.getMessage("commands.help.chain"), isPlayer, NamedTextColor.LIGHT_PURPLE);
                sendClickableCommand(sender, "/wevent setwarp <event>",
                        "Set event warp location", isPlayer, NamedTextColor.LIGHT_PURPLE);
                sendClickableCommand(sender, "/wevent warp <event>",
                        "Teleport to event warp", isPlayer, NamedTextColor.LIGHT_PURPLE);
                sendClickableCommand(sender, "/wevent setspawn <event> <wave>",
                        "Set wave spawn location", isPlayer, NamedTextColor.LIGHT_PURPLE);
                sendClickableCommand(sender, "/wevent playlist",
                        messages.getMessage("commands.help.playlist"), isPlayer, NamedTextColor.LIGHT_PURPLE);
                sendClickableCommand(sender, "/wevent twitch",
                        messages.getMessage("commands.help.twitch"), isPlayer, NamedTextColor.LIGHT_PURPLE);
                sendClickableCommand(sender, "/wevent discord",
                        messages.getMessage("commands.help.discord"), isPlayer, NamedTextColor.LIGHT_PURPLE);
                sendClickableCommand(sender, "/wevent analytics",
                        messages.getMessage("commands.help.analytics"), isPlayer, NamedTextColor.LIGHT_PURPLE);
                sendClickableCommand(sender, "/wevent calendar",
                        messages.getMessage("commands.help.calendar"), isPlayer, NamedTextColor.LIGHT_PURPLE);
                sendClickableCommand(sender, "/wevent history",
                        messages.getMessage("commands.help.history"), isPlayer, NamedTextColor.LIGHT_PURPLE);
            }
            sender.sendMessage(""); // Empty line
        }

        // Footer
        sender.sendMessage(messages.getMessage("commands.help.footer"));
        // The click tip only makes sense where entries are clickable, which is the same isPlayer
        // case that sendClickableCommand uses.
        if (isPlayer) {
            sender.sendMessage(messages.getMessage("commands.help.tip"));
        }
    }

    /**
     * Sends a clickable command suggestion to a player.
     */
    private void sendClickableCommand(CommandSender sender, String command, String description, boolean isPlayer) {
        // Player-facing entries default to green; admin and Pro entries pass red and light purple
        // explicitly.
        sendClickableCommand(sender, command, description, isPlayer, NamedTextColor.GREEN);
    }

    /**
     * Sends a clickable command suggestion to a player with custom color.
     */
    private void sendClickableCommand(CommandSender sender, String command, String description, boolean isPlayer,
            NamedTextColor color) {
        // Both the flag and the instanceof pattern must hold; the pattern binding is what provides
        // the typed Player needed to send a Component.
        if (isPlayer && sender instanceof Player player) {
            // Clicking suggests the command into the chat box instead of running it, so the player
            // can fill in arguments; the gray description is appended to the same line.
            Component component = Component.text(command)
                    .color(color)
                    .clickEvent(ClickEvent.suggestCommand(buildSuggestedCommand(command)))
                    .hoverEvent(HoverEvent.showText(Component.text(messages.getMessage("hover.click-to-run"))))
                    .append(Component.text(" - " + description).color(NamedTextColor.GRAY));
            player.sendMessage(component);
        } else {
            // Non-player senders get "command - description" as one plain line with no click or
            // hover.
            sender.sendMessage(command + " - " + description);
        }
    }

    /**
     * Strips angle-bracket and square-bracket placeholders together with the whitespace before
     * them. For example, "/wevent start <event>" becomes "/wevent start", and "/wevent setspawn
     * <event> <wave>" becomes "/wevent setspawn".
     */
    private String buildSuggestedCommand(String command) {
        String base = command
                .replaceAll("\\s*<[^>]+>", "")
                .replaceAll("\\s*\\[[^\\]]+\\]", "")
                .trim();

        // If the text consisted only of placeholders, stripping leaves nothing, so the original
        // text is suggested unchanged.
        if (base.isEmpty()) {
            return command;
        }

        // Ensure clickable commands end with a space when they originally expected
        // arguments.
        return base.equals(command.trim()) ? base : base + " ";
    }

    /**
     * Requires admin or op and an event name. It confirms the name exists in the configuration
     * before asking the event manager to start it, so an unknown name never reaches
     * startSpecificEvent.
     */
    private void handleStart(CommandSender sender, String[] args) {
        if (!sender.hasPermission(ADMIN_PERMISSION) && !sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        // args[0] is "start", so at least two elements are needed for args[1] to hold the event
        // name.
        if (args.length < 2) {
            sender.sendMessage(messages.getMessage("commands.start.usage"));
            return;
        }

        String eventName = args[1];

        // Check if event exists
        WorldEvent event = configManager.getEventByName(eventName);
        // When the name is unknown, the not-found message is followed by an optional suggestion
        // built from every configured event name, not just the enabled ones.
        if (event == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("event", eventName);
            sender.sendMessage(messages.getMessage("commands.start.not-found", placeholders));

            // Suggest similar event names
            String closest = findClosestMatch(eventName, configManager.getAllEvents().keySet());
            if (closest != null) {
                // Unlike the help entries, this suggestion uses runCommand, so one click
                // immediately starts the suggested event.
                Component suggestion = Component.text("Did you mean: ", NamedTextColor.GRAY)
                        .append(Component.text(closest, NamedTextColor.YELLOW)
                                .clickEvent(ClickEvent.runCommand("/wevent start " + closest))
                                .hoverEvent(HoverEvent.showText(Component.text("Click to start"))));
                sender.sendMessage(suggestion);
            }
            return;
        }

        // Start the event
        boolean started = eventManager.startSpecificEvent(eventName);
        if (started) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("event", eventName);
            sender.sendMessage(messages.getMessage("commands.start.success", placeholders));
        } else {
            List<WorldEvent> activeEvents = eventManager.getActiveEvents();
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("count", String.valueOf(activeEvents.size()));
            placeholders.put("max", String.valueOf(eventManager.getMaxSimultaneousEvents()));
            sender.sendMessage(messages.getMessage("commands.start.max-reached", placeholders));
        }
    }

    /**
     * With a name, it stops every running instance with that name. Without one, it stops all
     * events. Both paths require admin or op and at least one active event.
     */
    private void handleStop(CommandSender sender, String[] args) {
        if (!sender.hasPermission(ADMIN_PERMISSION) && !sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        // Taken before anything is stopped; the empty check and the later "stop all" count both
        // depend on this snapshot.
        List<WorldEvent> activeEvents = eventManager.getActiveEvents();
        if (activeEvents.isEmpty()) {
            sender.sendMessage(messages.getMessage("commands.stop.none-active"));
            return;
        }

        if (args.length >= 2) {
            // Stop specific event
            String eventName = args[1];

            // Try to find and stop all instances of this event
            List<String> ids = eventManager.getActiveEventIdsByName(eventName);
            if (ids.isEmpty()) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("event", eventName);
                sender.sendMessage(messages.getMessage("commands.stop.not-found", placeholders));

                // Suggest similar event names
                String closest = findClosestMatch(eventName,
                        activeEvents.stream().map(WorldEvent::getName).collect(Collectors.toSet()));
                if (closest != null) {
                    Component suggestion = Component.text("Did you mean: ", NamedTextColor.GRAY)
                            .append(Component.text(closest, NamedTextColor.YELLOW)
                                    .clickEvent(ClickEvent.runCommand("/wevent stop " + closest))
                                    .hoverEvent(HoverEvent.showText(Component.text("Click to stop"))));
                    sender.sendMessage(suggestion);
                }
                return;
            }

            // Stop all events with this name
            for (String id : ids) {
                eventManager.stopEvent(id);
            }

            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("event", eventName);
            sender.sendMessage(messages.getMessage("commands.stop.success", placeholders));
        } else {
            // Stop all events
            int count = activeEvents.size();
            eventManager.stopAllEvents();

            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("count", String.valueOf(count));
            sender.sendMessage(messages.getMessage("commands.stop.all-success", placeholders));
        }
    }

    /**
     * Open to every sender with no permission check. Prints one line per active event with its
     * remaining time, between a header with active/max counts and a footer.
     */
    private void handleList(CommandSender sender) {
        List<WorldEvent> activeEvents = eventManager.getActiveEvents();

        if (activeEvents.isEmpty()) {
            sender.sendMessage(messages.getMessage("commands.list.none"));
            return;
        }

        Map<String, String> headerPlaceholders = new HashMap<>();
        headerPlaceholders.put("count", String.valueOf(activeEvents.size()));
        headerPlaceholders.put("max", String.valueOf(eventManager.getMaxSimultaneousEvents()));

        sender.sendMessage(messages.getMessage("commands.list.header", headerPlaceholders));

        for (WorldEvent event : activeEvents) {
            Map<String, String> entryPlaceholders = new HashMap<>();
            entryPlaceholders.put("event", event.getName());

            String timeRemaining = eventManager.getEventTimeRemaining(event.getName());
            // A null remaining time is shown as "??:??" instead of leaving the placeholder
            // unfilled.
            entryPlaceholders.put("time", timeRemaining != null ? timeRemaining : "??:??");

            String line = messages.getMessage("commands.list.entry", entryPlaceholders);
            // Hidden events are still listed to anyone who runs this command; the tag is appended
            // after the message template is resolved, so templates cannot reposition it.
            if (event.isHidden()) {
                line += " §7[HIDDEN]";
            }

            sender.sendMessage(line);
        }

        sender.sendMessage(messages.getMessage("commands.list.footer"));
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission(ADMIN_PERMISSION) && !sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        // Reload failures are caught here and only the exception message is logged, without a
        // stack trace; the outer catch in onCommand is never reached for them.
        try {
            plugin.onReload();
            sender.sendMessage(messages.getMessage("commands.reload-success"));
        } catch (Exception e) {
            sender.sendMessage(messages.getMessage("commands.reload-error"));
            plugin.getLogger().severe("Reload error: " + e.getMessage());
        }
    }

    private void handleToggle(CommandSender sender) {
        // The player check comes before the permission check, so console senders get the
        // player-only message even though they could hold the node.
        if (!(sender instanceof Player)) {
            sender.sendMessage(messages.getMessage("commands.player-only"));
            return;
        }

        Player player = (Player) sender;

        if (!player.hasPermission(TOGGLE_PERMISSION) && !player.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        // The preference manager flips the stored state for this UUID and the returned flag is
        // read as the new state: true selects the enabled message.
        boolean enabled = preferenceManager.toggleNotifications(player.getUniqueId());
        String messageKey = enabled ? "commands.toggle.enabled" : "commands.toggle.disabled";
        sender.sendMessage(messages.getMessage(messageKey));
    }

    private void handleToggleBar(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(messages.getMessage("commands.player-only"));
            return;
        }

        Player player = (Player) sender;

        if (!player.hasPermission(TOGGLE_PERMISSION) && !player.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        // Same pattern as handleToggle but for the boss bar preference: true means the bar is now
        // visible.
        boolean enabled = preferenceManager.toggleBossBar(player.getUniqueId());
        if (enabled) {
            sender.sendMessage(messages.getMessage("commands.togglebar.visible"));
        } else {
            sender.sendMessage(messages.getMessage("commands.togglebar.hidden"));
        }
    }

    /**
     * With an event name it delegates to handleEventInfo. Otherwise it prints the scheduler
     * settings and current activity, behind the info permission or op.
     */
    private void handleInfo(CommandSender sender, String[] args) {
        if (!sender.hasPermission(INFO_PERMISSION) && !sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        // If specific event requested
        if (args.length >= 2) {
            handleEventInfo(sender, args[1]);
            return;
        }

        // General info
        SchedulingConfig schedConfig = configManager.getSchedulingConfig();
        List<WorldEvent> activeEvents = eventManager.getActiveEvents();

        sender.sendMessage(messages.getMessage("commands.info.header"));

        Map<String, String> statusPlaceholders = new HashMap<>();
        // getStatus turns the scheduler's enabled flag into display text supplied by the messages
        // manager.
        statusPlaceholders.put("status", messages.getStatus(schedConfig.isEnabled()));
        sender.sendMessage(messages.getMessage("commands.info.enabled", statusPlaceholders));

        Map<String, String> intervalPlaceholders = new HashMap<>();
        intervalPlaceholders.put("interval", String.valueOf(schedConfig.getIntervalMinutes()));
        sender.sendMessage(messages.getMessage("commands.info.interval", intervalPlaceholders));

        Map<String, String> maxEventsPlaceholders = new HashMap<>();
        // This maximum comes from the scheduling config, while the active line below shows the
        // event manager's own limit; both values are printed and can differ.
        maxEventsPlaceholders.put("max", String.valueOf(schedConfig.getMaxConcurrentEvents()));
        sender.sendMessage(messages.getMessage("commands.info.max-events", maxEventsPlaceholders));

        Map<String, String> cooldownPlaceholders = new HashMap<>();
        cooldownPlaceholders.put("cooldown", String.valueOf(schedConfig.getCooldownMinutes()));
        sender.sendMessage(messages.getMessage("commands.info.cooldown", cooldownPlaceholders));

        Map<String, String> activePlaceholders = new HashMap<>();
        activePlaceholders.put("count", String.valueOf(activeEvents.size()));
        activePlaceholders.put("max", String.valueOf(eventManager.getMaxSimultaneousEvents()));
        sender.sendMessage(messages.getMessage("commands.info.active", activePlaceholders));

        sender.sendMessage(messages.getMessage("commands.info.footer"));
    }

    /**
     * Prints the configured details for one event, then a single status line chosen as active,
     * cooling down or ready, in that priority order.
     */
    private void handleEventInfo(CommandSender sender, String eventName) {
        WorldEvent event = configManager.getEventByName(eventName);
        if (event == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("event", eventName);
            sender.sendMessage(messages.getMessage("commands.event-info.not-found", placeholders));
            return;
        }

        sender.sendMessage(messages.getMessage("commands.event-info.header"));

        Map<String, String> namePlaceholders = new HashMap<>();
        namePlaceholders.put("name", event.getName());
        sender.sendMessage(messages.getMessage("commands.event-info.name", namePlaceholders));

        // Display name with color codes
        Component displayNameComponent = Component.text(messages.getMessage("commands.event-info.display-name"),
                NamedTextColor.GRAY)
                .append(MessageFormatter.formatComponent(event.getDisplayName()));
        sender.sendMessage(displayNameComponent);

        Map<String, String> typePlaceholders = new HashMap<>();
        typePlaceholders.put("type", event.getType().toString());
        sender.sendMessage(messages.getMessage("commands.event-info.type", typePlaceholders));

        Map<String, String> durationPlaceholders = new HashMap<>();
        // The duration is passed to formatTime as-is; the cooldown path below divides by 1000
        // first because the tracker reports milliseconds.
        durationPlaceholders.put("duration", messages.formatTime(event.getDuration()));
        sender.sendMessage(messages.getMessage("commands.event-info.duration", durationPlaceholders));

        Map<String, String> weightPlaceholders = new HashMap<>();
        weightPlaceholders.put("weight", String.valueOf(event.getWeight()));
        sender.sendMessage(messages.getMessage("commands.event-info.weight", weightPlaceholders));

        // A legacy-coloured check or cross glyph stands in for the boolean, both here and for the
        // hidden flag.
        String enabledStatus = event.isEnabled() ? "§a✓" : "§c✗";
        Map<String, String> enabledPlaceholders = new HashMap<>();
        enabledPlaceholders.put("status", enabledStatus);
        sender.sendMessage(messages.getMessage("commands.event-info.enabled", enabledPlaceholders));

        String hiddenStatus = event.isHidden() ? "§a✓" : "§c✗";
        Map<String, String> hiddenPlaceholders = new HashMap<>();
        hiddenPlaceholders.put("status", hiddenStatus);
        sender.sendMessage(messages.getMessage("commands.event-info.hidden", hiddenPlaceholders));

        // Check if event is currently active or on cooldown
        String timeRemaining = eventManager.getEventTimeRemaining(eventName);
        if (timeRemaining != null) {
            Map<String, String> timePlaceholders = new HashMap<>();
            timePlaceholders.put("time", timeRemaining);
            sender.sendMessage(messages.getMessage("commands.event-info.status-active", timePlaceholders));
        } else {
            long cooldown = eventManager.getCooldownTracker().getRemainingCooldown(event.getName());
            if (cooldown > 0) {
                Map<String, String> cooldownPlaceholders = new HashMap<>();
                // Integer division truncates: 90500 ms remaining becomes 90 seconds before
                // formatting.
                cooldownPlaceholders.put("time", messages.formatTime(cooldown / 1000));
                sender.sendMessage(messages.getMessage("commands.event-info.status-cooldown", cooldownPlaceholders));
            } else {
                sender.sendMessage(messages.getMessage("commands.event-info.status-ready"));
            }
        }

        sender.sendMessage(messages.getMessage("commands.event-info.footer"));
    }

    /**
     * Usage is "extend <event> <seconds>". The seconds value must parse as a positive int, and the
     * event manager decides whether the event is currently active.
     */
    private void handleExtend(CommandSender sender, String[] args) {
        if (!sender.hasPermission(ADMIN_PERMISSION) && !sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        // args[0] is "extend", so three elements are needed for both the event name and the
        // seconds value.
        if (args.length < 3) {
            sender.sendMessage(messages.getMessage("commands.extend.usage"));
            return;
        }

        String eventName = args[1];
        int seconds;

        try {
            // Non-numeric text and values beyond the int range both throw NumberFormatException
            // and are reported with the raw input; zero and negatives are rejected separately.
            seconds = Integer.parseInt(args[2]);
            if (seconds <= 0) {
                sender.sendMessage(messages.getMessage("commands.extend.positive-seconds"));
                return;
            }
        } catch (NumberFormatException e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("input", args[2]);
            sender.sendMessage(messages.getMessage("commands.extend.invalid-number", placeholders));
            return;
        }

        // A false result is always reported as "not active", whatever the manager's reason for
        // refusing.
        boolean success = eventManager.extendEvent(eventName, seconds);
        if (success) {
            // Read after the extension, so the message shows the new remaining time, e.g. 2:00
            // left plus 60 seconds shows 3:00.
            String timeRemaining = eventManager.getEventTimeRemaining(eventName);
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("event", eventName);
            placeholders.put("seconds", String.valueOf(seconds));
            placeholders.put("time", timeRemaining);
            sender.sendMessage(messages.getMessage("commands.extend.success", placeholders));
        } else {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("event", eventName);
            sender.sendMessage(messages.getMessage("commands.extend.not-active", placeholders));
        }
    }

    /**
     * Lists events still cooling down. Only the map's keys are used; each remaining time is
     * recomputed through the tracker.
     */
    private void handleCooldowns(CommandSender sender) {
        if (!sender.hasPermission(ADMIN_PERMISSION) && !sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        CooldownTracker tracker = eventManager.getCooldownTracker();
        Map<String, Long> cooldowns = tracker.getAllCooldowns();

        if (cooldowns.isEmpty()) {
            sender.sendMessage(messages.getMessage("commands.cooldowns.none"));
            return;
        }

        sender.sendMessage(messages.getMessage("commands.cooldowns.header"));

        for (Map.Entry<String, Long> entry : cooldowns.entrySet()) {
            long remaining = tracker.getRemainingCooldown(entry.getKey());
            // Entries whose cooldown has already run out are skipped, so the header and footer can
            // print with no lines between them.
            if (remaining > 0) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("event", entry.getKey());
                placeholders.put("time", messages.formatTime(remaining / 1000));
                sender.sendMessage(messages.getMessage("commands.cooldowns.entry", placeholders));
            }
        }

        sender.sendMessage(messages.getMessage("commands.cooldowns.footer"));
    }

    private void handleClearCooldowns(CommandSender sender) {
        if (!sender.hasPermission(ADMIN_PERMISSION) && !sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        CooldownTracker tracker = eventManager.getCooldownTracker();
        // The map size is read before clearing, so the success message reports how many entries
        // were removed, expired ones included.
        int count = tracker.getAllCooldowns().size();

        if (count == 0) {
            sender.sendMessage(messages.getMessage("commands.clear-cooldowns.none"));
            return;
        }

        tracker.clearAllCooldowns();

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("count", String.valueOf(count));
        sender.sendMessage(messages.getMessage("commands.clear-cooldowns.success", placeholders));
    }

    /**
     * Opens the in-game editor for admins or ops who are players. "lootpool" as the second
     * argument, in any case, opens the loot-pool list instead.
     */
    private void handleEditor(CommandSender sender, String[] args) {
        if (!sender.hasPermission(ADMIN_PERMISSION) && !sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        if (sender instanceof Player player) {
            com.pelsatia.managers.GuiManager gui = plugin.getGuiManager();
            // A missing GUI manager is reported as an internal error rather than a player-only or
            // permission message.
            if (gui != null) {
                if (args.length > 1 && args[1].equalsIgnoreCase("lootpool"))
                    gui.openLootPoolList(player, 0);
                else {
                    gui.openEditor(player);
                    player.sendMessage(
                            "§7Editor covers duration, weight, rewards, conditions, sounds — not most effect-data knobs. Use §e/wevent inspect <event>§7 for a dump.");
                }
            } else {
                sender.sendMessage(messages.getMessage("errors.internal-error"));
            }
        } else {
            sender.sendMessage(messages.getMessage("commands.player-only"));
        }
    }

    /**
     * Dumps one event's raw configuration to chat: summary fields, rewards, a fixed set of effect
     * keys, conditions and config hints. Text is hard-coded rather than taken from message keys.
     */
    private void handleInspect(CommandSender sender, String[] args) {
        if (!sender.hasPermission(ADMIN_PERMISSION) && !sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /wevent inspect <event>");
            return;
        }
        String name = args[1];
        WorldEvent event = plugin.getConfigManager().getEventByName(name);
        if (event == null) {
            sender.sendMessage("§cUnknown event: §f" + name);
            return;
        }
        Map<String, Object> data = event.getEffectData();
        sender.sendMessage("");
        sender.sendMessage("§6§l══ Inspect: §e" + event.getName() + " §6§l══");
        sender.sendMessage("§7Type: §f" + event.getType()
                + " §8| §7Enabled: §f" + event.isEnabled()
                + " §8| §7Duration: §f" + event.getDuration() + "s §8| §7Weight: §f" + event.getWeight());
        sender.sendMessage("§7Display: §f" + event.getDisplayName());
        // Rewards are printed only when the "rewards" entry is a non-empty map; a missing entry,
        // another type or an empty map all print the "none" line.
        Object rewards = data.get("rewards");
        if (rewards instanceof Map<?, ?> rm && !rm.isEmpty()) {
            sender.sendMessage("§aRewards (event end):");
            for (Map.Entry<?, ?> e : rm.entrySet())
                sender.sendMessage("  §7" + e.getKey() + ": §f" + e.getValue());
        } else {
            sender.sendMessage("§7Rewards: §8(none on this event — check Pro achievements.yml / challenges.yml)");
        }
        // Only these keys are probed. Any other effect-data entries exist but are not shown, and
        // the "no common keys" line can appear even when the map has content.
        String[] commonKeys = { "break-blocks", "set-fire", "explosion-power", "drop-materials-in-protected",
                "spawn-chance", "explosion-chance", "meteor-materials", "damage", "fire-ticks", "use-falling-blocks", "container", "radius", "loot", "loot-pool" };
        sender.sendMessage("§bEffect keys:");
        boolean any = false;
        for (String k : commonKeys) {
            if (data.containsKey(k)) {
                any = true;
                sender.sendMessage("  §7" + k + ": §f" + data.get(k));
            }
        }
        if (!any)
            sender.sendMessage("  §8(no common effect keys present)");
        EventConditions cond = event.getConditions();
        // Each condition line appears only when that condition is set, so an event with conditions
        // but no filters prints just the heading.
        if (cond != null) {
            sender.sendMessage("§eConditions:");
            if (!cond.getWorlds().isEmpty())
                sender.sendMessage("  §7worlds: §f" + cond.getWorlds());
            if (!cond.getRegions().isEmpty())
                sender.sendMessage("  §7regions (allow): §f" + cond.getRegions());
            if (!cond.getDeniedRegions().isEmpty())
                sender.sendMessage("  §7denied-regions: §f" + cond.getDeniedRegions());
            // Warns when the event uses region allow or deny lists while the hook manager reports
            // WorldGuard unavailable, since such filters then fail closed.
            if (cond.hasRegionFilter() && !plugin.getHookManager().isWorldGuardAvailable())
                sender.sendMessage("  §cWorldGuard missing — region filters fail closed");
            if (cond.hasTimeCondition())
                sender.sendMessage("  §7time: §f" + cond.getTime());
            if (cond.hasWeatherCondition())
                sender.sendMessage("  §7weather: §f" + cond.getWeather());
            if (cond.hasMinPlayersCondition())
                sender.sendMessage("  §7min-players: §f" + cond.getMinPlayers());
            if (cond.hasMaxPlayersCondition())
                sender.sendMessage("  §7max-players: §f" + cond.getMaxPlayers());
        }
        sender.sendMessage("§7Config: events/*.yml under the plugin data folder (custom overrides in events/custom/).");
        // The extra pointers to Pro files appear only in the Pro edition.
        if (plugin.getEdition().equalsIgnoreCase("Pro")) {
            sender.sendMessage(
                    "§dPro: milestone eco/items live in §fachievements.yml§d / §fchallenges.yml§d / §fleaderboards.yml§d — not event rewards.");
            sender.sendMessage("§dModifiers: toggle in §fmodifiers.yml§d (unimplemented IDs ship disabled).");
        }
        sender.sendMessage("");
    }

    /**
     * Prints environment, hook presence, key config flags, current counts and an
     * attribute-registry probe for admins or ops.
     */
    private void handleDebug(CommandSender sender) {
        if (!sender.hasPermission(ADMIN_PERMISSION) && !sender.isOp()) {
            sender.sendMessage(messages.getMessage("commands.no-permission"));
            return;
        }

        sender.sendMessage("");
        sender.sendMessage("§6§l══════════════════════════════════════");
        sender.sendMessage("§e§l  WorldEvents v" + plugin.getPluginMeta().getVersion() + " Debug Info");
        sender.sendMessage("§6§l══════════════════════════════════════");
        sender.sendMessage("");

        // Environment Info
        sender.sendMessage("§b§lEnvironment:");
        sender.sendMessage("  §7Server: §f" + org.bukkit.Bukkit.getVersion());
        sender.sendMessage("  §7Bukkit: §f" + org.bukkit.Bukkit.getBukkitVersion());
        sender.sendMessage("  §7Java: §f" + System.getProperty("java.version"));
        sender.sendMessage("");

        // Plugin Hooks
        sender.sendMessage("§d§lPlugin Hooks:");
        // Hooks are detected directly by plugin name through the Bukkit plugin manager,
        // independent of this plugin's hook manager; enabled means loaded and enabled right now.
        sender.sendMessage("  §7PlaceholderAPI: " +
                (org.bukkit.Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") ? "§a✓ Active" : "§c✗ Not Found"));
        sender.sendMessage("  §7WorldGuard: " +
                (org.bukkit.Bukkit.getPluginManager().isPluginEnabled("WorldGuard") ? "§a✓ Active" : "§c✗ Not Found"));
        // Floodgate is checked under both capitalisations and counts as active if either name is
        // enabled.
        sender.sendMessage("  §7Floodgate: " +
                (org.bukkit.Bukkit.getPluginManager().isPluginEnabled("Floodgate")
                        || org.bukkit.Bukkit.getPluginManager().isPluginEnabled("floodgate") ? "§a✓ Active"
                                : "§c✗ Not Found"));
        sender.sendMessage("  §7Vault: " +
                (org.bukkit.Bukkit.getPluginManager().isPluginEnabled("Vault") ? "§a✓ Active" : "§c✗ Not Found"));
        sender.sendMessage("  §7GriefPrevention: " +
                (org.bukkit.Bukkit.getPluginManager().isPluginEnabled("GriefPrevention") ? "§a✓ Active"
                        : "§c✗ Not Found"));
        sender.sendMessage("  §7Towny: " +
                (org.bukkit.Bukkit.getPluginManager().isPluginEnabled("Towny") ? "§a✓ Active" : "§c✗ Not Found"));
        sender.sendMessage("");

        // Configuration
        sender.sendMessage("§e§lConfiguration:");
        sender.sendMessage(
                "  §7boss-bar.enabled: " + (configManager.isBossBarEnabled() ? "§atrue" : "§cfalse"));
        sender.sendMessage("  §7boss-bar.rotation-ticks: §f" + configManager.getBossBarRotationTicks());
        sender.sendMessage(
                "  §7scheduling.enabled: "
                        + (configManager.getSchedulingConfig().isEnabled() ? "§atrue" : "§cfalse"));
        sender.sendMessage("");

        // Current State
        sender.sendMessage("§a§lCurrent State:");
        sender.sendMessage("  §7Active Events: §f" + eventManager.getActiveEvents().size() +
                " §7/ " + eventManager.getMaxSimultaneousEvents() + " max");
        // Total counts every loaded event; enabled counts only those the config manager reports as
        // enabled.
        sender.sendMessage("  §7Total Events Loaded: §f" + configManager.getEventCount());
        sender.sendMessage("  §7Enabled Events: §f" + configManager.getEnabledEvents().size());
        sender.sendMessage("");

        // Attribute System Test
        sender.sendMessage("§c§lAttribute Compatibility (26.1 vs Legacy):");
        // Probes both the bare key and the "generic." form under the minecraft namespace.
        boolean has261Attr = testAttribute("max_health");
        // Only one of the two attribute key forms needs to resolve; the status below warns only
        // when both fail.
        boolean hasLegacyAttr = testAttribute("generic.max_health");

        if (has261Attr) {
            sender.sendMessage("  §7max_health (26.1+): §a✓ Valid");
        } else {
            sender.sendMessage("  §7max_health (26.1+): §c✗ Not Found");
        }

        if (hasLegacyAttr) {
            sender.sendMessage("  §7generic.max_health (Legacy): §a✓ Valid");
        } else {
            sender.sendMessage("  §7generic.max_health (Legacy): §c✗ Not Found");
        }

        if (!has261Attr && !hasLegacyAttr) {
            sender.sendMessage("  §7Status: §c⚠ Attribute issues detected");
        } else {
            sender.sendMessage("  §7Status: §aAttribute resolution working!");
        }
        sender.sendMessage("");

        sender.sendMessage("§6§l══════════════════════════════════════");
    }

    /**
     * Lowercases the name before building the key; any exception, such as an invalid key, counts as
     * not found.
     */
    private boolean testAttribute(String attrName) {
        try {
            String keyName = attrName.toLowerCase();
            // True only when the attribute registry returns a non-null entry for the key under the
            // minecraft namespace.
            return org.bukkit.Registry.ATTRIBUTE.get(
                    org.bukkit.NamespacedKey.minecraft(keyName)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // First argument - subcommands
            List<String> subcommands = new ArrayList<>(Arrays.asList("help", "list", "toggle", "togglebar"));

            if (sender.hasPermission(INFO_PERMISSION) || sender.isOp()) {
                subcommands.add("info");
            }

            // Pro player and leaderboard commands
            if (plugin.getEdition().equalsIgnoreCase("Pro")) {
                subcommands.addAll(Arrays.asList("bet", "vote", "leaderboard", "lb", "top", "shop", "store", "quest", "quests", "achievement", "achievements", "ach"));
            }

            if (sender.hasPermission(ADMIN_PERMISSION) || sender.isOp()) {
                // Admins get a completely new list, so the Pro player additions above are
                // discarded; the Pro admin list below includes all of them again.
                subcommands = new ArrayList<>(
                        Arrays.asList("help", "start", "stop", "list", "reload", "toggle", "togglebar", "info",
                                "cooldowns", "clearcooldowns", "extend", "editor", "gui", "inspect", "debug"));

                // Pro admin commands
                if (plugin.getEdition().equalsIgnoreCase("Pro")) {
                    subcommands.addAll(Arrays.asList("calendar", "analytics", "chain", "vote", "challenge", "quest", "quests", "bet", "twitch", "bossrush", "rush", "template", "templates", "leaderboard", "lb", "top", "shop", "store", "achievement", "achievements", "ach", "history", "playlist", "playlists", "discord", "setwarp", "setspawn", "warp"));
                }
            }

            // An empty first argument matches every entry, so pressing tab on a bare command lists
            // all allowed subcommands.
            return subcommands.stream()
                    .filter(cmd -> cmd.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Names come from the configuration map's keys in their original casing; only the
        // comparison is lowercased.
        if (args.length == 2 && args[0].equalsIgnoreCase("start")) {
            // Complete event names for start command
            return configManager.getAllEvents().keySet().stream()
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Built from active events with no de-duplication, so an event running as two instances
        // appears twice.
        if (args.length == 2 && args[0].equalsIgnoreCase("stop")) {
            // Complete active event names for stop command
            return eventManager.getActiveEvents().stream()
                    .map(WorldEvent::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("extend")) {
            // Complete active event names for extend command
            return eventManager.getActiveEvents().stream()
                    .map(WorldEvent::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("info")) {
            // Complete event names for info command
            return configManager.getAllEvents().keySet().stream()
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("inspect")) {
            return configManager.getAllEvents().keySet().stream()
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Offers "lootpool" only while what has been typed is still a prefix of it, e.g. "lo"
        // matches but "lx" does not.
        if (args.length == 2 && (args[0].equalsIgnoreCase("gui") || args[0].equalsIgnoreCase("editor"))
                && "lootpool".startsWith(args[1].toLowerCase()))
            return Collections.singletonList("lootpool");

        // Pro calendar subcommands
        if (args.length == 2 && args[0].equalsIgnoreCase("calendar") 
                && plugin.getEdition().equalsIgnoreCase("Pro")) {
            // Calendar subcommands are offered only in the Pro edition; in other editions this
            // falls through to the later checks.
            return Arrays.asList("list", "reload", "skip").stream()
                    .filter(cmd -> cmd.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Pro warp and spawn commands
        if (args.length == 2 && (args[0].equalsIgnoreCase("setwarp") || args[0].equalsIgnoreCase("warp") || args[0].equalsIgnoreCase("setspawn"))
                && plugin.getEdition().equalsIgnoreCase("Pro")) {
            // Warp and spawn commands complete from all configured event names, not only active
            // ones.
            return configManager.getAllEvents().keySet().stream()
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Pro subcommand autocomplete for level 2
        if (plugin.getEdition().equalsIgnoreCase("Pro") && args.length == 2) {
            // Reached only when none of the earlier two-argument rules returned, so subcommands
            // such as calendar or setwarp never get here.
            String mainCmd = args[0].toLowerCase();
            List<String> subCmds;

            subCmds = switch (mainCmd) {
                case "bossrush", "rush" -> Arrays.asList("list", "start", "stop", "status");
                case "chain" -> Arrays.asList("list", "start", "stop", "status");
                case "vote" -> Arrays.asList("start", "stop", "status");
                case "challenge" -> Arrays.asList("list", "start", "stop", "status");
                case "twitch" -> Arrays.asList("start", "stop", "status", "connect", "disconnect", "set");
                case "playlist", "playlists" -> Arrays.asList("list", "start", "stop", "status");
                case "template", "templates" -> Arrays.asList("list", "info");
                // The leaderboard options are upper case, but the filter lowercases both sides, so
                // typing "ki" still offers "KILLS".
                case "leaderboard", "lb", "top" -> Arrays.asList("KILLS", "DEATHS", "EVENTS_SURVIVED", "EVENTS_PARTICIPATED",
                        "TOTAL_SCORE");
                case "discord" -> Arrays.asList("set", "test", "status", "enable", "disable", "help");
                // Null marks an unrecognised subcommand; it skips the filter and the method ends
                // with the empty list.
                default -> null;
            };

            if (subCmds != null) {
                return subCmds.stream()
                        .filter(cmd -> cmd.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        // Pro subcommand autocomplete for level 3
        if (plugin.getEdition().equalsIgnoreCase("Pro") && args.length == 3) {
            // Third-argument names for Pro subcommands come from the reflective helpers, so a
            // missing Pro manager simply yields no suggestions.
            String mainCmd = args[0].toLowerCase();
            String subCmd = args[1].toLowerCase();

            // Twitch set subcommand
            if (mainCmd.equals("twitch") && subCmd.equals("set")) {
                return Arrays.asList("token", "channel", "user").stream()
                        .filter(opt -> opt.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }

            // BossRush start - list rush names
            if ((mainCmd.equals("bossrush") || mainCmd.equals("rush")) && subCmd.equals("start")) {
                List<String> rushNames = getProRushNames();
                return rushNames.stream()
                        .filter(cmd -> cmd.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }

            // Chain start - list chain names
            if (mainCmd.equals("chain") && subCmd.equals("start")) {
                List<String> chainNames = getProChainNames();
                return chainNames.stream()
                        .filter(cmd -> cmd.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }

            // Challenge start/stop - list challenge names
            if (mainCmd.equals("challenge") && (subCmd.equals("start") || subCmd.equals("stop"))) {
                List<String> challengeNames = getProChallengeNames();
                return challengeNames.stream()
                        .filter(cmd -> cmd.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }

            // Playlist start - list playlist names
            if ((mainCmd.equals("playlist") || mainCmd.equals("playlists")) && subCmd.equals("start")) {
                List<String> playlistNames = getProPlaylistNames();
                return playlistNames.stream()
                        .filter(cmd -> cmd.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }

            // Template info - list template names
            if ((mainCmd.equals("template") || mainCmd.equals("templates")) && subCmd.equals("info")) {
                List<String> templateNames = getProTemplateNames();
                return templateNames.stream()
                        .filter(cmd -> cmd.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        // An empty list rather than null, so the server shows no suggestions instead of falling
        // back to online player names.
        return completions;
    }

    /**
     * Finds the closest matching string from candidates.
     *
     * @param input      the input string
     * @param candidates the candidate strings
     * @return the closest match, or null if no close match
     */
    private String findClosestMatch(String input, Set<String> candidates) {
        // Compares case-insensitively and returns the candidate in its original casing. With an
        // empty set, minDistance stays at Integer.MAX_VALUE and null is returned.
        String closest = null;
        int minDistance = Integer.MAX_VALUE;
        String inputLower = input.toLowerCase();

        for (String candidate : candidates) {
            int distance = calculateLevenshteinDistance(inputLower, candidate.toLowerCase());
            // A strict comparison keeps the first candidate reached at the lowest distance, so
            // ties are decided by the set's iteration order.
            if (distance < minDistance) {
                minDistance = distance;
                closest = candidate;
            }
        }

        // Only return if the distance is reasonable (max 3 edits or 40% different)
        return (minDistance <= 3 || minDistance <= input.length() * 0.4) ? closest : null;
    }

    /**
     * Standard edit distance: dp[i][j] holds the fewest single-character insertions, deletions or
     * substitutions turning the first i characters of s1 into the first j of s2. Space and time
     * are proportional to the product of the lengths.
     */
    private int calculateLevenshteinDistance(String s1, String s2) {
        int[][] dp = new int[s1.length() + 1][s2.length() + 1];

        for (int i = 0; i <= s1.length(); i++) {
            for (int j = 0; j <= s2.length(); j++) {
                // The first row and column are the costs of building a prefix from nothing or
                // deleting it entirely, e.g. dp[0][3] = 3.
                if (i == 0) {
                    dp[i][j] = j;
                } else if (j == 0) {
                    dp[i][j] = i;
                } else {
                    // The cell takes the cheapest of a match or substitution, a deletion from s1,
                    // or an insertion. "strom" against "storm" gives 2, because a swap costs two
                    // substitutions.
                    dp[i][j] = Math.min(
                            Math.min(
                                    dp[i - 1][j - 1] + (s1.charAt(i - 1) == s2.charAt(j - 1) ? 0 : 1),
                                    dp[i - 1][j] + 1),
                            dp[i][j - 1] + 1);
                }
            }
        }

        // The bottom-right cell is the distance between the full strings.
        return dp[s1.length()][s2.length()];
    }

    /**
     * Gets Pro rush names via reflection for tab completion.
     */
    @SuppressWarnings("unchecked")
    private List<String> getProRushNames() {
        // Each step is looked up by method name at runtime: the manager getter on the plugin,
        // getAllRushes on the manager, then getName on each element. The result must be a
        // Collection and each name a String.
        try {
            Object bossRushManager = plugin.getClass().getMethod("getBossRushManager").invoke(plugin);
            if (bossRushManager != null) {
                Object rushes = bossRushManager.getClass().getMethod("getAllRushes").invoke(bossRushManager);
                List<String> names = new ArrayList<>();
                for (Object rush : (Collection<?>) rushes) {
                    names.add((String) rush.getClass().getMethod("getName").invoke(rush));
                }
                return names;
            }
        } catch (Exception e) {
            // Any failure, including a missing method or a failed cast, is logged only at FINE and
            // produces an empty list, so tab completion never throws from here.
            plugin.getLogger().fine("Failed to get rush names: " + e.getMessage());
        }
        return Collections.emptyList();
    }

    /**
     * Gets Pro chain names via reflection for tab completion.
     */
    @SuppressWarnings("unchecked")
    private List<String> getProChainNames() {
        try {
            // Same reflective chain as getProRushNames, using getChainManager and getAllChains; a
            // null manager also yields an empty list.
            Object chainManager = plugin.getClass().getMethod("getChainManager").invoke(plugin);
            if (chainManager != null) {
                Object chains = chainManager.getClass().getMethod("getAllChains").invoke(chainManager);
                List<String> names = new ArrayList<>();
                for (Object chain : (Collection<?>) chains) {
                    names.add((String) chain.getClass().getMethod("getName").invoke(chain));
                }
                return names;
            }
        } catch (Exception e) {
            plugin.getLogger().fine("Failed to get chain names: " + e.getMessage());
        }
        return Collections.emptyList();
    }

    /**
     * Gets Pro playlist names via reflection for tab completion.
     */
    @SuppressWarnings("unchecked")
    private List<String> getProPlaylistNames() {
        try {
            // Same reflective chain, using getPlaylistManager and getAllPlaylists, with each
            // playlist's getName as the suggestion.
            Object playlistManager = plugin.getClass().getMethod("getPlaylistManager").invoke(plugin);
            if (playlistManager != null) {
                Object playlists = playlistManager.getClass().getMethod("getAllPlaylists").invoke(playlistManager);
                List<String> names = new ArrayList<>();
                for (Object playlist : (Collection<?>) playlists) {
                    names.add((String) playlist.getClass().getMethod("getName").invoke(playlist));
                }
                return names;
            }
        } catch (Exception e) {
            plugin.getLogger().fine("Failed to get playlist names: " + e.getMessage());
        }
        return Collections.emptyList();
    }

    /**
     * Gets Pro template names via reflection for tab completion.
     */
    @SuppressWarnings("unchecked")
    private List<String> getProTemplateNames() {
        try {
            // Same reflective chain, using getTemplateManager and getAllTemplates; these names
            // feed the "template info" completion.
            Object templateManager = plugin.getClass().getMethod("getTemplateManager").invoke(plugin);
            if (templateManager != null) {
                Object templates = templateManager.getClass().getMethod("getAllTemplates").invoke(templateManager);
                List<String> names = new ArrayList<>();
                for (Object template : (Collection<?>) templates) {
                    names.add((String) template.getClass().getMethod("getName").invoke(template));
                }
                return names;
            }
        } catch (Exception e) {
            plugin.getLogger().fine("Failed to get template names: " + e.getMessage());
        }
        return Collections.emptyList();
    }

    /**
     * Gets Pro challenge names via reflection for tab completion.
     */
    @SuppressWarnings("unchecked")
    private List<String> getProChallengeNames() {
        try {
            // Unlike the other helpers, the list call is getChallenges and each element supplies
            // getId instead of getName, so challenge suggestions are ids.
            Object challengeManager = plugin.getClass().getMethod("getChallengeManager").invoke(plugin);
            if (challengeManager != null) {
                Object challenges = challengeManager.getClass().getMethod("getChallenges").invoke(challengeManager);
                List<String> names = new ArrayList<>();
                for (Object challenge : (Collection<?>) challenges) {
                    names.add((String) challenge.getClass().getMethod("getId").invoke(challenge));
                }
                return names;
            }
        } catch (Exception e) {
            plugin.getLogger().fine("Failed to get challenge names: " + e.getMessage());
        }
        return Collections.emptyList();
    }
}
