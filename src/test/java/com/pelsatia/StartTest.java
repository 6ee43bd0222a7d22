package com.pelsatia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class StartTest {

    @Test
    void enablesAndAnswersConsoleAndPlayers() throws Exception {
        try (TestServer test = TestServer.start()) {
            assertTrue(test.plugin.isEnabled());
            assertTrue(test.console("wevent help").contains("/wevent start"));
            StandInPlayer alex = test.join("Alex", false);
            assertTrue(String.join("\n", test.run(alex, "wevent toggle")).contains("turned off"));
        }
    }
}
