package com.pelsatia.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the version endpoint of the plug-in's SpigotMC resource page for the latest version.
 */
public class UpdateChecker {

    /**
     * The resource id is appended to this base. The system property "worldevents.update-url"
     * replaces it, e.g. "http://localhost:8080/update?resource=" to test against a local server.
     */
    private static final String DEFAULT_BASE_URL = "https://api.spigotmc.org/legacy/update.php?resource=";
    /**
     * Applies to connecting and to each read separately, so a stalled endpoint can hold the task
     * for about 10 s.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    private final JavaPlugin plugin;
    private final int resourceId;

    public UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    /**
     * Fetches the latest version off the main thread; the callback runs on that thread and only
     * on success.
     */
    public void getVersion(Consumer<String> callback) {
        FoliaTaskScheduler.runTaskAsynchronously(plugin, () -> {
            // The property is read on every call and can change between checks without a restart.
            String url = System.getProperty("worldevents.update-url", DEFAULT_BASE_URL) + resourceId;
            String version;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    // Only the first line is read, as the endpoint answers with the version as
                    // plain text.
                    version = reader.readLine();
                } finally {
                    // Runs even when reading fails, so the connection is always released.
                    connection.disconnect();
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Unable to check for updates: " + e);
                return;
            }
            if (version == null || version.isBlank()) {
                plugin.getLogger().warning("Unable to check for updates: empty answer from " + url);
                return;
            }
            // Trimmed so that surrounding whitespace does not affect the comparison.
            callback.accept(version.trim());
        });
    }

    /**
     * Compares dotted versions number by number; a missing part counts as 0 and only the leading
     * digits of a part count, so "2.1.0-beta" reads as 2.1.0.
     */
    public static boolean isNewerVersion(String latest, String current) {
        // split takes a regular expression, so the dot is escaped.
        String[] latestParts = latest.split("\\.");
        String[] currentParts = current.split("\\.");
        // Example: "2.1" against "2.0.9" differs at the second part, 1 > 0, so it is newer. "1.0"
        // against "1" is equal.
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int l = i < latestParts.length ? leadingNumber(latestParts[i]) : 0;
            int c = i < currentParts.length ? leadingNumber(currentParts[i]) : 0;
            if (l != c) {
                return l > c;
            }
        }
        return false;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // A part with no leading digits, such as "beta", counts as 0.
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }
}
