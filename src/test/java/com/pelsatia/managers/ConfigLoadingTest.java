package com.pelsatia.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import net.kyori.adventure.bossbar.BossBar;
import standin.plugins.OtherPlugins;

/** Event definitions loaded by ConfigManager from an events file, as the plug-in reads them. */
class ConfigLoadingTest {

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
              fenced:
                type: ACID_RAIN
                conditions:
                  regions: [arena]
              keep-camel:
                type: GAME_RULE
                game-rules: {keepInventory: true}
              keep-upper:
                type: GAME_RULE
                game-rules: {KEEP_INVENTORY: true}
            """;

    /** Adds the events above in their own file and reloads; returns the warnings logged meanwhile. */
    private static List<String> addEvents(TestServer test) throws Exception {
        Files.writeString(test.folder.resolve("WorldEvents/events/test.yml"), EVENTS);
        List<String> warnings = test.warnings();
        test.console("wevent reload");
        return warnings;
    }

    @Test
    void loadsValidEventsAndSkipsInvalidOnesWithAWarning() throws Exception {
        try (TestServer test = TestServer.start()) {
            List<String> warnings = addEvents(test);
            ConfigManager config = test.plugin.getConfigManager();
            WorldEvent event = config.getEventByName("sky-fall");
            assertEquals(EventType.ACID_RAIN, event.getType());
            assertEquals("Sky Fall", event.getDisplayName());
            assertEquals(90, event.getDuration());
            assertEquals(5, event.getWeight());
            assertEquals(BossBar.Color.RED, event.getBossBarColor());
            assertEquals(2.5, event.getEffectData().get("damage"));
            // Defaults for what the YAML leaves out.
            assertEquals("fenced", config.getEventByName("fenced").getDisplayName());
            assertEquals(300, config.getEventByName("fenced").getDuration());

            assertNull(config.getEventByName("bad-type"));
            assertNull(config.getEventByName("no-time"));
            assertTrue(warnings.stream().anyMatch(w -> w.contains("'bad-type'")), warnings::toString);
            assertTrue(warnings.stream().anyMatch(w -> w.contains("'no-time'") && w.contains("Duration")),
                    warnings::toString);
            assertNotNull(config.getEventByName("acid-rain"));
            assertNotNull(config.getEventByName("keep-upper"));
        }
    }

    @Test
    void worldAndRegionConditionsDecideWhereAnEventApplies() throws Exception {
        try (TestServer test = TestServer.start()) {
            addEvents(test);
            WorldEvent nether = test.plugin.getConfigManager().getEventByName("sky-fall");
            assertTrue(nether.appliesToWorld("world_nether"));
            assertFalse(nether.appliesToWorld("world"));
            assertFalse(nether.appliesToLocation(test.world().getSpawnLocation()));
            Location netherSpawn = test.server.createWorld("world_nether").getSpawnLocation();
            assertTrue(nether.appliesToLocation(netherSpawn));
            assertTrue(test.plugin.getConfigManager().getEventByName("acid-rain").appliesToLocation(netherSpawn));

            Location spawn = test.world().getSpawnLocation();
            // No WorldGuard: a region filter fails closed.
            assertFalse(test.plugin.getConfigManager().getEventByName("fenced").appliesToLocation(spawn));

            RegionContainer[] regions = new RegionContainer[1];
            test.restart(server -> regions[0] = OtherPlugins.installWorldGuard());
            spawn = test.world().getSpawnLocation();
            int x = spawn.getBlockX(), y = spawn.getBlockY(), z = spawn.getBlockZ();
            regions[0].get(BukkitAdapter.adapt(test.world())).addRegion(new ProtectedCuboidRegion("arena",
                    BlockVector3.at(x - 5, y - 5, z - 5), BlockVector3.at(x + 5, y + 5, z + 5)));
            WorldEvent fenced = test.plugin.getConfigManager().getEventByName("fenced");
            assertTrue(fenced.appliesToLocation(spawn));
            assertFalse(fenced.appliesToLocation(spawn.clone().add(20, 0, 0)));
        }
    }

    @Test
    void gameRuleKeyInCamelOrUpperCaseSetsTheSameRule() throws Exception {
        try (TestServer test = TestServer.start()) {
            addEvents(test);
            for (String name : List.of("keep-camel", "keep-upper")) {
                test.console("wevent start " + name);
                test.tick(2);
                assertTrue(test.world().getGameRuleValue(GameRule.KEEP_INVENTORY), name);
                test.console("wevent stop " + name);
                test.tick(2);
                assertFalse(test.world().getGameRuleValue(GameRule.KEEP_INVENTORY), name);
            }
        }
    }
}
