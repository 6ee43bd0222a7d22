/*
 * Smoke test that starts a TestServer with the plug-in enabled, joins a non-op player and checks
 * that /wevent toggle replies with a turned-off message.
 */
package com.pelsatia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class StartTest {

    @Test
    void enablesAndAnswersAPlayer() throws Exception {
        try (TestServer test = TestServer.start()) {
            assertTrue(test.plugin.isEnabled());
            StandInPlayer alex = test.join("Alex", false);
            assertTrue(String.join("\n", test.run(alex, "wevent toggle")).contains("turned off"));
        }
    }
}
