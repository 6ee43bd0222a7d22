/*
 * Checks that potion effects from running events leave a player on death or on leaving the event's
 * world, and come back on respawn or return. Each test starts its own TestServer in
 * try-with-resources, so it closes even when an assertion fails. Events are started with console
 * commands, and time moves only through tick.
 */
package com.pelsatia.listeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;

import standin.StandInPlayer;
import standin.StandInWorld;

/** Effects that sit on a player follow the player in and out of a running event's audience. */
class PlayerStateListenerTest {

    @Test
    void oneWhoRespawnsDuringAPotionEffectAndTheMistHasTheEffectsAgain() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start speed-boost");
            test.console("wevent start the-mist");
            // The mist's own timer has run; it comes again only 100 ticks later.
            test.tick(2);
            alex.die();
            // Dying clears both effects, and the || makes the check fail if either one is left.
            assertFalse(alex.hasPotionEffect(PotionEffectType.SPEED) || alex.hasPotionEffect(PotionEffectType.BLINDNESS));
            alex.respawn();
            // One tick after respawn falls well inside the mist's next timer run, so both effects
            // must come back through respawn handling rather than through that timer.
            test.tick(1);
            assertTrue(alex.hasPotionEffect(PotionEffectType.SPEED) && alex.hasPotionEffect(PotionEffectType.BLINDNESS));
        }
    }

    @Test
    void oneWhoLeavesTheAudiencesWorldLosesTheEffectAndGetsItBackOnReturn() throws Exception {
        try (TestServer test = TestServer.start()) {
            // The condition limits the event to the default world named world, and its 600-second
            // run outlasts the test.
            test.addEvents("""
                    events:
                      home-speed:
                        type: POTION_EFFECT
                        duration: 600
                        effects: [{type: SPEED, amplifier: 1, duration: 600}]
                        conditions: {worlds: [world]}
                    """);
            StandInWorld other = test.server.createWorld("other");
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start home-speed");
            assertTrue(alex.hasPotionEffect(PotionEffectType.SPEED));
            // No tick follows either teleport, so the effect is removed and given back as part of
            // the world change itself.
            alex.teleport(other.getSpawnLocation());
            assertFalse(alex.hasPotionEffect(PotionEffectType.SPEED));
            alex.teleport(test.world().getSpawnLocation());
            assertTrue(alex.hasPotionEffect(PotionEffectType.SPEED));
        }
    }
}
