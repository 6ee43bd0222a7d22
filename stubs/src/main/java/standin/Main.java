// Stand-in host: the start. `java -jar stubs/target/worldevents-server.jar [serverDir]` (default: the working directory)
// loads the first jar in <serverDir>/plugins holding a plugin.yml, enables it, then runs 20 ticks a second and reads
// console lines: a command for the console, `join <name>`, `<name>: /command` or `<name>: chat text`, `stop`.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.bukkit.entity.Player;

public final class Main {
    private static final String END = new String("end of input");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // Other java.util.logging loggers print one line each, as on a server console.
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        File serverDir = new File(args.length > 0 ? args[0] : ".").toPath().toAbsolutePath().normalize().toFile();
        File pluginsDir = new File(serverDir, "plugins");
        File jar = findPluginJar(pluginsDir);
        if (jar == null) {
            System.out.println("No plug-in jar holding a plugin.yml in " + pluginsDir);
            System.exit(1);
        }
        File bStats = new File(pluginsDir, "bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "# This stand-in host has no network, so bStats stays off.\nenabled: false\n");
        }

        StandInServer server = new StandInServer();
        StandInPluginManager plugins = (StandInPluginManager) server.getPluginManager();
        PluginLoader.loadJar(server, jar, pluginsDir);
        server.setEcho(true);
        System.out.println("Stand-in server ready: type commands (e.g. `wevent help`), `join <name>`, `<name>: /wevent toggle`, `stop`.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // treated as the end of input
            }
            lines.add(END);
        }, "console reader");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(50);
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == END || (line != null && line.trim().equals("stop"))) break;
            if (line != null) {
                handle(server, line.trim());
                continue;
            }
            server.tick(1);
            nextTick += TimeUnit.MILLISECONDS.toNanos(50);
        }
        plugins.disablePlugins();
        System.out.println("Server stopped");
        System.exit(0);
    }

    private static File findPluginJar(File pluginsDir) throws IOException {
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return null;
        // Only the first plug-in jar by file name is loaded, whereas a Paper server loads every
        // plug-in jar in the folder.
        Arrays.sort(jars);
        for (File jar : jars) {
            try (JarFile file = new JarFile(jar)) {
                if (file.getEntry("plugin.yml") != null) return jar;
            }
        }
        return null;
    }

    private static void handle(StandInServer server, String line) {
        if (line.isEmpty()) return;
        if (line.startsWith("join ")) {
            server.addPlayer(line.substring(5).trim());
            return;
        }
        int colon = line.indexOf(": ");
        Player player = colon > 0 ? server.getPlayerExact(line.substring(0, colon)) : null;
        if (player != null) {
            String said = line.substring(colon + 2).trim();
            if (!said.startsWith("/")) ((StandInPlayer) player).chat(said);
            else if (!player.performCommand(said.substring(1))) player.sendMessage("Unknown command.");
            return;
        }
        if (!server.dispatchCommand(server.getConsoleSender(), line)) System.out.println("Unknown command.");
    }
}
