/*
 * Drives the /wevent command end to end. Each test starts a fresh TestServer on a new temporary
 * data folder, sends command lines as the console or a joined player, and asserts on the lines
 * that sender received. The tests rely on the plug-in copying its config, menus, messages and
 * seven event files into that folder on enable, so event names such as acid-rain and speed-boost
 * come from those files. Colour codes written with & in the messages file arrive as §, which is
 * why expected replies carry § prefixes.
 */
package com.pelsatia.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;

import standin.StandInPlayer;
import standin.StandInPluginManager;

/** /wevent on an empty data folder, through the enabled plug-in. */
class WorldEventsCommandTest {

    /**
     * The only line a sender without the needed permission should get. It is compared as the whole
     * reply, so any extra line fails the test.
     */
    private static final String NO_PERMISSION = "§cYou do not have permission to do that.";

    @Test
    void copiesItsFilesAndReloadRereadsMessagesAndEvents() throws Exception {
        try (TestServer test = TestServer.start()) {
            Path data = test.folder.resolve("WorldEvents");
            for (String file : List.of("config.yml", "menus.yml", "messages/messages_en.yml")) {
                assertTrue(Files.exists(data.resolve(file)), file);
            }
            // Only .yml files are listed, so other files in the events folder do not count toward
            // the expected 7.
            File[] eventFiles = data.resolve("events").toFile().listFiles((dir, name) -> name.endsWith(".yml"));
            assertEquals(7, eventFiles.length);
            // getKeys(false) takes only the top-level names under each file's events section, so
            // bundled is the number of events the files define, not the count of their options.
            int bundled = 0;
            for (File file : eventFiles) {
                bundled += YamlConfiguration.loadConfiguration(file).getConfigurationSection("events").getKeys(false).size();
            }
            assertEquals(bundled, test.plugin.getConfigManager().getEventCount());

            Path messages = data.resolve("messages/messages_en.yml");
            // Changes the reload reply in the copied messages file. Seeing §aReread. afterwards
            // proves that reload rereads messages from disk.
            Files.writeString(messages, Files.readString(messages).replace("&aWorldEvents reloaded.", "&aReread."));
            // A minimal event with only a type. It must load on reload and raise the count by
            // exactly one.
            Files.writeString(data.resolve("events/extra.yml"), "events:\n  extra:\n    type: LOW_GRAVITY\n");
            // The handler is attached before the reload, so only warnings from the reload onward
            // are collected. The update check's warning is expected because TestServer points it
            // at a closed local port.
            List<String> warnings = test.warnings();
            assertEquals("§aReread.", test.console("wevent reload"));
            // Every bundled event parses again with no warning (save the update check's), and the new one joins them.
            assertEquals(List.of(), warnings.stream().filter(w -> !w.startsWith("Unable to check for updates")).toList());
            assertEquals(bundled + 1, test.plugin.getConfigManager().getEventCount());
        }
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() throws Exception {
        try (TestServer test = TestServer.start()) {
            String console = test.console("wevent help");
            assertTrue(console.contains("Timed events for your worlds"), console);
            assertTrue(console.contains("Admin commands:") && console.contains("/wevent start"), console);
            // Bare wevent with no subcommand, sent by a non-op player, also shows help, but only
            // the player section.
            String player = String.join("\n", test.run(test.join("Alex", false), "wevent"));
            assertTrue(player.contains("Commands:") && player.contains("/wevent toggle"), player);
            assertFalse(player.contains("Admin commands:") || player.contains("/wevent start"), player);
        }
    }

    @Test
    void wrongUseGetsItsMessage() throws Exception {
        try (TestServer test = TestServer.start()) {
            // assertEquals on the joined reply rules out extra lines: an unknown subcommand and a
            // start without an event name each get exactly one line.
            assertEquals("§cUnknown command. Use /wevent help for help.", test.console("wevent nosuch"));
            assertEquals("§cUsage: /wevent start <event>", test.console("wevent start"));
            StandInPlayer alex = test.join("Alex", false);
            // Each admin subcommand sent by a non-op player must be answered with only the
            // permission line. The final check confirms that the refused start left no event
            // running.
            for (String line : List.of("wevent start acid-rain", "wevent reload", "wevent inspect acid-rain",
                    "wevent debug", "wevent editor")) {
                assertEquals(List.of(NO_PERMISSION), test.run(alex, line), line);
            }
            assertEquals(0, test.plugin.getEventManager().getActiveEvents().size());
        }
    }

    @Test
    void infoShowsSchedulerAndEventState() throws Exception {
        try (TestServer test = TestServer.start()) {
            String info = test.console("wevent info");
            // Nothing has started yet, so the running count is 0 of 5.
            assertTrue(info.contains("Scheduler: §aEnabled") && info.contains("Interval: §f30 min")
                    && info.contains("Running: §f0/5"), info);
            String event = test.console("wevent info acid-rain");
            assertTrue(event.contains("Name: §facid-rain") && event.contains("Type: §fACID_RAIN")
                    && event.contains("Duration: §f5m 0s") && event.contains("Ready to start."), event);
            test.console("wevent start acid-rain");
            // The typed name may use _ for -; running time and cooldown still follow the event.
            String running = test.console("wevent info acid_rain");
            // No tick has passed since the start, so all 5 minutes of the event's duration remain
            // and show as 05:00.
            assertTrue(running.contains("Running, 05:00 left."), running);
            test.console("wevent stop acid-rain");
            String cooldown = test.console("wevent info acid_rain");
            // Stopping an event by hand still puts it on cooldown.
            assertTrue(cooldown.contains("On cooldown, "), cooldown);
        }
    }

    @Test
    void inspectAndDebugPrintTheirReports() throws Exception {
        try (TestServer test = TestServer.start()) {
            String inspect = test.console("wevent inspect acid-rain");
            assertTrue(inspect.contains("Inspect: §eacid-rain") && inspect.contains("Type: §fACID_RAIN")
                    && inspect.contains("damage: §f1.0"), inspect);
            // An unknown name is echoed back after the error text.
            assertEquals("§cUnknown event: §fnosuch", test.console("wevent inspect nosuch"));
            String debug = test.console("wevent debug");
            // The debug total must match ConfigManager's count. WorldGuard is not installed on
            // this server, so it is reported as not found.
            assertTrue(debug.contains("Total Events Loaded: §f" + test.plugin.getConfigManager().getEventCount())
                    && debug.contains("WorldGuard: §c✗ Not Found"), debug);
        }
    }

    @Test
    void tabCompletesAllowedSubcommandsAndEventNames() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPluginManager plugins = (StandInPluginManager) test.server.getPluginManager();
            StandInPlayer alex = test.join("Alex", false);
            // assertEquals instead of containsAll proves that a non-op player is offered exactly
            // these five subcommands, in this order, with no admin ones.
            assertEquals(List.of("help", "list", "toggle", "togglebar", "info"), plugins.tabComplete(alex, "wevent "));
            assertTrue(plugins.tabComplete(test.console(), "wevent ").containsAll(List.of("start", "reload", "debug")));
            // The event argument completes by prefix against event names. Of the bundled events,
            // only acid-rain starts with acid.
            assertEquals(List.of("acid-rain"), plugins.tabComplete(test.console(), "wevent start acid"));
            // info completes event names for a non-op player as well.
            assertEquals(List.of("speed-boost"), plugins.tabComplete(alex, "wevent info spe"));
        }
    }
}
