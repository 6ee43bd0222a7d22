/*
 * Covers the event types that act on players. Each test starts bundled events or ones added
 * through addEvents, then joins players, ticks the server, and checks health, effects, xp, fire
 * ticks, game rules or weather. Most tests check both while the event runs and after it stops.
 * Several also check two overlapping events, or a second event that leaves out an option the first
 * one set. Added events go into a file beside the bundled ones and take effect through the reload
 * that TestServer.addEvents runs.
 */
package com.pelsatia.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;

import standin.StandInPlayer;
import standin.StandInWorld;

/** Event types that act on players, through the bundled events and /wevent start. */
class PlayerHandlersTest {

    /** Writes these events beside the bundled ones and reloads. */
    static void addEvents(TestServer test, String events) throws Exception {
        // Each event in events must be indented by two spaces, because it is appended under the
        // events key.
        test.addEvents("events:\n" + events);
    }

    @Test
    void potionEffectsAreGivenAndTakenButKeptWhileAnotherEventGivesThem() throws Exception {
        try (TestServer test = TestServer.start()) {
            // swift gives speed and jump for 600, so it overlaps speed-boost on speed.
            addEvents(test, """
                      swift:
                        type: POTION_EFFECT
                        duration: 600
                        effects: [{type: SPEED, duration: 600}, {type: jump, duration: 600}]
                    """);
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start speed-boost");
            // Amplifier 1 means speed-boost gives speed at level II.
            assertEquals(1, alex.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
            test.console("wevent start swift");
            // "jump" is the legacy name of jump boost.
            assertTrue(alex.hasPotionEffect(PotionEffectType.JUMP_BOOST));

            // Speed stays after speed-boost stops because swift still gives it. It goes only once
            // both events have stopped.
            test.console("wevent stop speed-boost");
            assertTrue(alex.hasPotionEffect(PotionEffectType.SPEED));
            test.console("wevent stop swift");
            assertFalse(alex.hasPotionEffect(PotionEffectType.SPEED) || alex.hasPotionEffect(PotionEffectType.JUMP_BOOST));

            // One who leaves while both events give speed leaves without it.
            test.console("wevent start speed-boost");
            test.console("wevent start swift");
            // The player leaves while both events give speed. Leaving must take speed off even
            // though two sources were giving it.
            test.server.removePlayer(alex);
            assertFalse(alex.hasPotionEffect(PotionEffectType.SPEED));
        }
    }

    @Test
    void consoleCommandsRunAtStartAndEnd() throws Exception {
        try (TestServer test = TestServer.start()) {
            addEvents(test, """
                      relay:
                        type: CONSOLE_COMMAND
                        duration: 600
                        start-commands: ["wevent start the-mist"]
                        end-commands: ["wevent stop the-mist"]
                    """);
            // Starting relay runs its start command, which starts the-mist. Stopping relay runs
            // its end command, which stops it.
            test.console("wevent start relay");
            assertTrue(test.plugin.getEventManager().isEventActive("the-mist"));
            test.console("wevent stop relay");
            assertFalse(test.plugin.getEventManager().isEventActive("the-mist"));
        }
    }

    @Test
    void xpMultiplierMultipliesPickedUpXpWhileItRuns() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start double-xp");
            // pickUpExp returns the xp credited: 5 is doubled to 10 while double-xp runs, and
            // stays 5 after stop.
            assertEquals(10, alex.pickUpExp(5));
            test.console("wevent stop double-xp");
            assertEquals(5, alex.pickUpExp(5));
        }
    }

    @Test
    void durabilityProtectionCancelsToolDamageWhileItRuns() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", false);
            ItemStack pick = new ItemStack(Material.IRON_PICKAXE);
            test.console("wevent start unbreakable-tools");
            // damageItem returns whether the damage went through. It is refused while the event
            // runs and allowed after stop.
            assertFalse(alex.damageItem(pick, 1));
            test.console("wevent stop unbreakable-tools");
            assertTrue(alex.damageItem(pick, 1));
        }
    }

    @Test
    void vampirismHealsTheAttackerByItsShareOfTheDamage() throws Exception {
        try (TestServer test = TestServer.start()) {
            // no-melee makes every ENTITY_ATTACK hit a cancelled one; the test uses it later for
            // that.
            addEvents(test, "  no-melee: {type: DAMAGE_IMMUNITY, immune-causes: [ENTITY_ATTACK]}\n");
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start vampirism");
            // From 10 health, a 5-damage hit heals alex to 11, which is one fifth of the damage.
            alex.setHealth(10);
            alex.attack(test.world().spawnCreature(alex.getLocation(), EntityType.ZOMBIE, SpawnReason.NATURAL), 5);
            assertEquals(11, alex.getHealth(), 1e-9);

            // A hit that another plug-in cancels heals nothing.
            test.console("wevent start no-melee");
            // The hit on Bea is cancelled, so attack returns false and alex stays at 11.
            assertFalse(alex.attack(test.join("Bea", false), 5));
            assertEquals(11, alex.getHealth(), 1e-9);
        }
    }

    @Test
    void damageImmunityCancelsOnlyTheListedCause() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start no-fall-damage");
            // Only the listed FALL cause is cancelled; lava damage still goes through.
            assertFalse(alex.hurt(DamageCause.FALL, 4));
            assertTrue(alex.hurt(DamageCause.LAVA, 4));
        }
    }

    @Test
    void gameRuleIsSetAtStartAndPutBackAtTheEnd() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            test.console("wevent start keep-inventory");
            // Each check comes after one tick, so the rule change has a tick to apply.
            test.tick(1);
            assertTrue(world.getGameRuleValue(GameRule.KEEP_INVENTORY));
            test.console("wevent stop keep-inventory");
            test.tick(1);
            assertFalse(world.getGameRuleValue(GameRule.KEEP_INVENTORY));

            // Two events that overlap on the rule: when both have ended, the world's own value is back.
            addEvents(test, "  keep-too: {type: GAME_RULE, game-rules: {KEEP_INVENTORY: true}}\n");
            // The order is: keep-inventory starts, keep-too starts, keep-inventory stops, keep-too
            // stops. The rule must end false, the world's value before either event, not the true
            // that was in force when keep-too started.
            test.console("wevent start keep-inventory");
            test.tick(1);
            test.console("wevent start keep-too");
            test.console("wevent stop keep-inventory");
            test.console("wevent stop keep-too");
            test.tick(1);
            assertFalse(world.getGameRuleValue(GameRule.KEEP_INVENTORY));
        }
    }

    @Test
    void acidRainStormsAndHurtsOnlyThoseOutsideThenClears() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            StandInPlayer alex = test.join("Alex", false);
            StandInPlayer bea = test.join("Bea", false);
            // Bea stands under a roof.
            bea.teleport(bea.getLocation().add(10, 0, 0));
            // A stone block three above Bea's location roofs her.
            bea.getLocation().add(0, 3, 0).getBlock().setType(Material.STONE);
            test.console("wevent start acid-rain");
            // The storm begins at start, without a tick.
            assertTrue(world.hasStorm());
            test.tick(2);
            // After two ticks, Alex in the open has lost 1 health, from 20 to 19, and Bea under
            // the roof has lost none.
            assertEquals(19, alex.getHealth(), 1e-9);
            assertEquals(20, bea.getHealth(), 1e-9);
            test.console("wevent stop acid-rain");
            assertFalse(world.hasStorm());

            // An event without damage hurts by the default 1, whatever the one before it set.
            addEvents(test, "  strong-acid: {type: ACID_RAIN, damage: 4.0}\n  plain-acid: {type: ACID_RAIN}\n");
            // strong-acid sets damage 4. plain-acid, which has no damage, must then take Alex from
            // 19 to 18, not to 15.
            test.console("wevent start strong-acid");
            test.console("wevent stop strong-acid");
            test.console("wevent start plain-acid");
            test.tick(2);
            assertEquals(18, alex.getHealth(), 1e-9);
        }
    }

    @Test
    void solarFlareBurnsUnderOpenSkyByDayOnly() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", false);
            StandInPlayer bea = test.join("Bea", false);
            // Bea stands under a roof.
            bea.teleport(bea.getLocation().add(10, 0, 0));
            // A stone block three above Bea's location roofs her.
            bea.getLocation().add(0, 3, 0).getBlock().setType(Material.STONE);
            test.console("wevent start solar-flare");
            test.tick(2);
            // After two ticks Alex, under open sky, is burning and has nausea. Bea, under the
            // roof, is not burning.
            assertTrue(alex.getFireTicks() > 0 && alex.hasPotionEffect(PotionEffectType.NAUSEA));
            assertEquals(0, bea.getFireTicks());
            // At night nothing burns.
            test.world().setTime(14000);
            // Alex's fire is cleared first, so any fire after 20 night ticks could only come from
            // the event.
            alex.setFireTicks(0);
            test.tick(20);
            assertEquals(0, alex.getFireTicks());

            // An event without fire-ticks burns for the default 40, whatever the one before it set.
            addEvents(test, "  hot-flare: {type: SOLAR_FLARE, fire-ticks: 200}\n  plain-flare: {type: SOLAR_FLARE}\n");
            test.console("wevent stop solar-flare");
            test.console("wevent start hot-flare");
            test.console("wevent stop hot-flare");
            // Time 1000 is daytime again, so plain-flare can burn. Fire ticks between 1 and 40
            // show the default of 40, not hot-flare's 200.
            test.world().setTime(1000);
            test.console("wevent start plain-flare");
            test.tick(2);
            assertTrue(alex.getFireTicks() > 0 && alex.getFireTicks() <= 40, "" + alex.getFireTicks());
        }
    }

    @Test
    void paranoiaPlaysASoundToAPlayer() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start paranoia");
            test.tick(1);
            // One tick is enough for at least one sound to reach Alex.
            assertFalse(alex.getSounds().isEmpty());
        }
    }

    @Test
    void theMistBlindsUntilItEnds() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start the-mist");
            test.tick(1);
            // Blindness is present a tick after the start and gone right after stop.
            assertTrue(alex.hasPotionEffect(PotionEffectType.BLINDNESS));
            test.console("wevent stop the-mist");
            assertFalse(alex.hasPotionEffect(PotionEffectType.BLINDNESS));
        }
    }

    @Test
    void theFloorIsLavaHurtsOneWhoStandsStillAndNotOneWhoMovesOrIsInCreative() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", false);
            StandInPlayer bea = test.join("Bea", false);
            StandInPlayer cid = test.join("Cid", false);
            cid.setGameMode(GameMode.CREATIVE);
            test.console("wevent start the-floor-is-lava");
            // Over five seconds of 20 ticks each, Bea moves one block per second and Alex stands
            // still. Only Alex is hurt; Bea is moving and Cid is in creative mode.
            for (int second = 0; second < 5; second++) {
                bea.teleport(bea.getLocation().add(1, 0, 0));
                test.tick(20);
            }
            assertTrue(alex.getHealth() < 20);
            assertEquals(20, bea.getHealth(), 1e-9);
            assertEquals(20, cid.getHealth(), 1e-9);

            // With a check every tick, each tick counts: 3 seconds still hurts.
            test.console("wevent stop the-floor-is-lava");
            // A check interval of 0 means a check on every tick.
            addEvents(test, "  every-tick: {type: THE_FLOOR_IS_LAVA, check-interval-ticks: 0}\n");
            alex.setHealth(20);
            test.console("wevent start every-tick");
            // 65 ticks is just over 3 seconds of standing still.
            test.tick(65);
            assertTrue(alex.getHealth() < 20);
        }
    }

    @Test
    void aPlayerInAnotherOrADisabledWorldGetsNothing() throws Exception {
        try (TestServer test = TestServer.start()) {
            Path config = test.folder.resolve("WorldEvents/config.yml");
            // Adds a world named closed with enabled false under world-settings, by plain text
            // replace on the copied config. The reload inside addEvents runs after this edit.
            Files.writeString(config, Files.readString(config).replace("world-settings:\n", "world-settings:\n  closed:\n    enabled: false\n"));
            // Each added event lists both world and closed and lasts 600.
            String worlds = "    conditions: {worlds: [world, closed]}\n    duration: 600\n";
            addEvents(test, "  home-speed:\n    type: POTION_EFFECT\n    effects: [{type: SPEED}]\n" + worlds
                    + "  home-xp:\n    type: XP_MULTIPLIER\n" + worlds
                    + "  home-rain:\n    type: ACID_RAIN\n" + worlds);
            StandInWorld closed = test.server.createWorld("closed");
            StandInWorld far = test.server.createWorld("far");
            StandInPlayer alex = test.join("Alex", false);
            StandInPlayer bea = test.join("Bea", false);
            StandInPlayer cid = test.join("Cid", false);
            // Bea is in a disabled world the events list, Cid in an enabled world they don't.
            bea.teleport(closed.getSpawnLocation());
            cid.teleport(far.getSpawnLocation());
            test.console("wevent start home-speed");
            test.console("wevent start home-xp");
            test.console("wevent start home-rain");

            // Alex, in world, gets all three events: speed, xp doubled from 2 to 4, and a storm.
            assertTrue(alex.hasPotionEffect(PotionEffectType.SPEED));
            assertEquals(4, alex.pickUpExp(2));
            assertTrue(test.world().hasStorm());
            // Bea in closed, listed but disabled, and Cid in far, not listed, get nothing. Their
            // xp stays 2 and their world has no storm.
            for (StandInPlayer outside : new StandInPlayer[] {bea, cid}) {
                assertFalse(outside.hasPotionEffect(PotionEffectType.SPEED));
                assertEquals(2, outside.pickUpExp(2));
                assertFalse(outside.getWorld().hasStorm());
            }
        }
    }
}
