package com.pelsatia;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import org.bukkit.command.CommandSender;

import com.pelsatia.core.CorePlugin;

import standin.PluginLoader;
import standin.StandInConsole;
import standin.StandInPlayer;
import standin.StandInPluginManager;
import standin.StandInServer;
import standin.StandInWorld;

/**
 * Test helper: a stand-in server with the plug-in loaded from the built classes and resources (its plugin.yml
 * included) and enabled, as the start does; the test advances the ticks.
 */
public final class TestServer implements AutoCloseable {
    public final Path folder;
    public StandInServer server;
    public CorePlugin plugin;

    private TestServer(Path folder) {
        this.folder = folder;
    }

    public static TestServer start() {
        return start(server -> { });
    }

    /** beforeEnable puts other plug-ins' stand-ins on the server, as they load before this one. */
    public static TestServer start(Consumer<StandInServer> beforeEnable) {
        try {
            // Each server gets its own temporary folder. close() deletes it, so no files carry
            // from one test to the next.
            TestServer test = new TestServer(Files.createTempDirectory("worldevents"));
            // This host has no network: bStats stays off, and the update check asks a closed local port.
            Files.createDirectories(test.folder.resolve("bStats"));
            // This is written before boot so the file is already in place when the plug-in
            // enables.
            Files.writeString(test.folder.resolve("bStats/config.yml"), "enabled: false\n");
            // A system property applies to the whole JVM and is never cleared, so every later
            // server in this run uses the same address.
            System.setProperty("worldevents.update-url", "http://localhost:9/");
            test.boot(beforeEnable);
            return test;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void boot(Consumer<StandInServer> beforeEnable) {
        server = new StandInServer();
        // This runs before the load, so whatever it installs is present when the plug-in enables.
        beforeEnable.accept(server);
        File dataFolder = folder.resolve("WorldEvents").toFile();
        // The data folder sits under the temporary folder, so restart() finds the files an earlier
        // boot wrote.
        plugin = (CorePlugin) PluginLoader.load(server, TestServer.class.getClassLoader(), dataFolder);
    }

    /** Stops the server (the plug-in's onDisable) and starts a new one on the same data folder. */
    public void restart(Consumer<StandInServer> beforeEnable) {
        ((StandInPluginManager) server.getPluginManager()).disablePlugins();
        // The new server has a new world and a new plug-in instance. Handlers from warnings() stay
        // on the old logger.
        boot(beforeEnable);
    }

    /** Writes this events file beside the bundled ones and runs `wevent reload`. */
    public void addEvents(String yaml) throws IOException {
        Files.writeString(folder.resolve("WorldEvents/events/test.yml"), yaml);
        console("wevent reload");
    }

    public StandInWorld world() {
        return (StandInWorld) server.getWorld("world");
    }

    public StandInPlayer join(String name, boolean op) {
        return server.addPlayer(name, op);
    }

    /** Runs a command line as the sender and returns what the sender received meanwhile. */
    public List<String> run(CommandSender sender, String line) {
        // A player reads its own messages. Any other sender reads the console's.
        List<String> received = sender instanceof StandInPlayer player ? player.getMessages() : console().getMessages();
        // Only lines added after this count are returned, so earlier output is left out.
        int before = received.size();
        server.dispatchCommand(sender, line);
        // This copies the lines, because subList is a view of a list that keeps growing.
        return List.copyOf(received.subList(before, received.size()));
    }

    /** Runs a console command and returns the console's lines, joined. */
    public String console(String line) {
        return String.join("\n", run(console(), line));
    }

    public StandInConsole console() {
        return (StandInConsole) server.getConsoleSender();
    }

    /** The warnings the plug-in logs from now on (until a restart), as they are logged. */
    public List<String> warnings() {
        // The list is synchronized because the handler runs on whichever thread logs.
        List<String> warnings = Collections.synchronizedList(new ArrayList<>());
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord log) {
                // Only WARNING counts, not SEVERE. getMessage is the raw message, before any
                // parameters are filled in.
                if (log.getLevel() == Level.WARNING) warnings.add(log.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return warnings;
    }

    public void tick(int ticks) {
        server.tick(ticks);
    }

    @Override
    public void close() throws IOException {
        ((StandInPluginManager) server.getPluginManager()).disablePlugins();
        try (Stream<Path> files = Files.walk(folder)) {
            // Reverse order puts children before their parents, so each directory is empty by the
            // time it is deleted.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
