/*
 * Loads a custom events file next to the bundled ones through ConfigManager and checks both the
 * parsed values and the entries that are refused. Each test starts its own TestServer, adds the
 * YAML below and reloads, then reads events back by name. It also checks that a world condition
 * matches its world in any case, and that a game-rule key written in camelCase is applied when the
 * event starts and reverted when it stops.
 */
package com.pelsatia.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.GameRule;
import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import net.kyori.adventure.bossbar.BossBar;

/** Event definitions loaded by ConfigManager from an events file, as the plug-in reads them. */
class ConfigLoadingTest {

    /**
     * The entries cover a lowercase hyphenated type and colour, an unknown type, a zero duration,
     * an entry that relies on defaults, and a camelCase rule key. The world is spelled
     * World_Nether so the case-insensitive match can be tested.
     */
    private static final String EVENTS = """
            events:
              sky-fall:
                type: acid-rain
                display-name: "Sky Fall"
                duration: 90
                weight: 5
                bossbar-color: red
                damage: 2.5
                conditions:
                  worlds: [World_Nether]
              bad-type:
                type: NO_SUCH_TYPE
              no-time:
                type: ACID_RAIN
                duration: 0
              plain:
                type: ACID_RAIN
              keep-camel:
                type: GAME_RULE
                game-rules: {keepInventory: true}
            """;

    /** Adds the events above in their own file and reloads; returns the warnings logged meanwhile. */
    private static List<String> addEvents(TestServer test) throws Exception {
        // The list is taken before the reload and read after it, so it collects the warnings
        // logged while the file is loaded.
        List<String> warnings = test.warnings();
        test.addEvents(EVENTS);
        return warnings;
    }

    @Test
    void loadsValidEventsAndSkipsInvalidOnesWithAWarning() throws Exception {
        try (TestServer test = TestServer.start()) {
            // The bundled mining.yml is deleted before the reload, which lets the check below see
            // whether its event is still loaded.
            Files.delete(test.folder.resolve("WorldEvents/events/mining.yml"));
            List<String> warnings = addEvents(test);
            ConfigManager config = test.plugin.getConfigManager();
            // With mining.yml gone, deepslate-fortune comes back in its own bundled file.
            assertNotNull(config.getEventByName("deepslate-fortune"));
            WorldEvent event = config.getEventByName("sky-fall");
            // The type acid-rain resolves to ACID_RAIN, and the colour red resolves to
            // BossBar.Color.RED.
            assertEquals(EventType.ACID_RAIN, event.getType());
            assertEquals("Sky Fall", event.getDisplayName());
            assertEquals(90, event.getDuration());
            assertEquals(5, event.getWeight());
            assertEquals(BossBar.Color.RED, event.getBossBarColor());
            // Keys beyond the common ones, such as damage, land in the effect data as parsed
            // numbers, here the double 2.5.
            assertEquals(2.5, event.getEffectData().get("damage"));
            // Defaults for what the YAML leaves out.
            assertEquals("plain", config.getEventByName("plain").getDisplayName());
            // With no display-name the key itself is shown, and with no duration the event runs
            // 300 seconds.
            assertEquals(300, config.getEventByName("plain").getDuration());

            // An unknown type and a zero duration both keep the entry out of the loaded events,
            // and each gets a warning.
            assertNull(config.getEventByName("bad-type"));
            assertNull(config.getEventByName("no-time"));
            // The warning quotes the entry's key, and the supplier prints every warning if the
            // assertion fails.
            assertTrue(warnings.stream().anyMatch(w -> w.contains("'bad-type'")), warnings::toString);
            assertTrue(warnings.stream().anyMatch(w -> w.contains("'no-time'") && w.contains("Duration")),
                    warnings::toString);
        }
    }

    @Test
    void aWorldConditionNamesItsWorldInAnyCase() throws Exception {
        try (TestServer test = TestServer.start()) {
            addEvents(test);
            WorldEvent nether = test.plugin.getConfigManager().getEventByName("sky-fall");
            // The spawn of the default world named world is outside the condition's list.
            assertFalse(nether.appliesToLocation(test.world().getSpawnLocation()));
            // A world created as world_nether still matches the condition written World_Nether.
            assertTrue(nether.appliesToLocation(test.server.createWorld("world_nether").getSpawnLocation()));
        }
    }

    @Test
    void gameRuleKeyInCamelCaseSetsTheRule() throws Exception {
        try (TestServer test = TestServer.start()) {
            addEvents(test);
            test.console("wevent start keep-camel");
            // Two ticks pass before each check, so the rule change is not expected the moment the
            // command returns.
            test.tick(2);
            assertTrue(test.world().getGameRuleValue(GameRule.KEEP_INVENTORY));
            test.console("wevent stop keep-camel");
            test.tick(2);
            // Stopping the event sets keepInventory back to false, the value it had before the
            // start.
            assertFalse(test.world().getGameRuleValue(GameRule.KEEP_INVENTORY));
        }
    }
}
