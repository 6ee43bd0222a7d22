/*
 * Tests the numeric version compare, and the notice that operators get when an HTTP endpoint on
 * localhost answers with a newer version. A second test runs the check against an endpoint that
 * cannot be reached. The checker's URL comes from a system property set before the plug-in
 * enables. The answer arrives off the main thread, so each test polls with short sleeps instead of
 * asserting at once.
 */
package com.pelsatia.listeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;
import com.pelsatia.utils.UpdateChecker;
import com.sun.net.httpserver.HttpServer;

import standin.StandInPlayer;

/** The update check against a version endpoint on this machine, and the operators' notice. */
class UpdateCheckTest {

    private static boolean told(List<String> messages) {
        // The notice is matched on its full text, including the §f colour code, so the endpoint
        // must serve exactly 99.0.0.
        return messages.stream().anyMatch(m -> m.contains("A new version is available: §f99.0.0"));
    }

    @Test
    void versionsCompareNumberByNumber() {
        // Parts are compared as numbers: 10 beats 9 in the second part, although a plain string
        // compare would rank 1.9.2 higher.
        assertTrue(UpdateChecker.isNewerVersion("1.10.0", "1.9.2"));
        assertFalse(UpdateChecker.isNewerVersion("1.9.2", "1.10.0"));
        // Equal versions do not count as newer.
        assertFalse(UpdateChecker.isNewerVersion("1.9.2", "1.9.2"));
    }

    @Test
    void operatorsOnlineAndJoiningLaterHearOfANewerVersion() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            // The declared length 6 is the byte length of the body 99.0.0.
            exchange.sendResponseHeaders(200, 6);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("99.0.0".getBytes());
            }
        });
        http.start();
        // A one-element array lets the start callback hand the player out, because a lambda can
        // only capture effectively final locals.
        StandInPlayer[] admin = new StandInPlayer[1];
        try (TestServer test = TestServer.start(server -> {
            // The property is set inside the start callback, so the URL is in place when the
            // plug-in reads it during startup.
            System.setProperty("worldevents.update-url", "http://localhost:" + http.getAddress().getPort() + "/?resource=");
            // The true flag makes Admin an operator who is online before the answer arrives.
            admin[0] = server.addPlayer("Admin", true);
        })) {
            // The answer comes off the main thread; the notice goes out on the tick after it.
            for (int i = 0; i < 500 && !told(admin[0].getMessages()); i++) {
                // The loop allows up to 500 rounds of a 10 ms sleep plus one tick, about five
                // seconds, for the off-thread answer and the notice on the tick after.
                Thread.sleep(10);
                test.tick(1);
            }
            assertTrue(told(admin[0].getMessages()));
            // An operator who joins after the answer is told at join, but a non-operator is never
            // told.
            assertTrue(told(test.join("Late", true).getMessages()));
            assertFalse(told(test.join("Guest", false).getMessages()));
        } finally {
            // stop(0) closes the HTTP server without waiting, even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    void anUnreachableEndpointLeavesThePlugInEnabledWithAWarning() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each printed line into the buffer at once, so the polling below can see
        // it.
        System.setOut(new PrintStream(printed, true));
        try (TestServer test = TestServer.start()) {
            // The warning is printed without any tick, so this loop only sleeps, for at most about
            // five seconds.
            for (int i = 0; i < 500 && !printed.toString().contains("Unable to check for updates"); i++) Thread.sleep(10);
            assertTrue(test.plugin.isEnabled());
            assertTrue(printed.toString().contains("[WorldEvents] WARNING: Unable to check for updates"));
        } finally {
            // Standard output is restored even on failure, so later tests print normally.
            System.setOut(out);
        }
    }
}
