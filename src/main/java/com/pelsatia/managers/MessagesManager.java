package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Player-facing texts from {@code messages/messages_<language>.yml} in the data folder, copied
 * from the jar on first start. The language comes from config.yml ({@code language}, default en).
 */
public class MessagesManager {

    private static final String DEFAULT_LANGUAGE = "en";

    private final WorldEventsPlugin plugin;
    /**
     * Starts empty so that getMessage answers "Message not found" rather than failing if called
     * before initialize.
     */
    private YamlConfiguration messages = new YamlConfiguration();

    public MessagesManager(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        load();
    }

    /**
     * Rereads the file, picking up a changed language; ConfigManager reloads first.
     */
    public void reload() {
        load();
    }

    private void load() {
        // ConfigManager may not exist yet during startup, and then English is used.
        String language = plugin.getConfigManager() != null ? plugin.getConfigManager().getLanguage() : DEFAULT_LANGUAGE;
        File file = messagesFile(language);
        // Only English is bundled, so another language needs its file in the data folder.
        if (file == null && !DEFAULT_LANGUAGE.equals(language)) {
            plugin.getLogger().warning("No messages file for language '" + language + "', using " + DEFAULT_LANGUAGE);
            file = messagesFile(DEFAULT_LANGUAGE);
        }
        // With no file at all, every key reports "Message not found" instead of the load failing.
        messages = file != null ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }

    /**
     * The data-folder file for a language, copied from the jar when missing; null when neither
     * exists.
     */
    private File messagesFile(String language) {
        String path = "messages/messages_" + language + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        if (file.exists()) {
            return file;
        }
        try (InputStream in = plugin.getResource(path)) {
            if (in == null) {
                return null;
            }
            // On first start neither the data folder nor its messages folder exists, and
            // Files.copy creates no parent folders.
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath());
            plugin.getLogger().info("Created default messages file: " + path);
            return file;
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to copy " + path, e);
            return null;
        }
    }

    /**
     * The message with its {@code &} colour codes turned into section codes, or
     * {@code "Message not found: <key>"} when the file lacks it.
     */
    public String getMessage(String key) {
        String text = messages.getString(key);
        if (text == null) {
            return "Message not found: " + key;
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Like {@link #getMessage(String)}, with each placeholder (given bare) replaced in its
     * {@code {key}} and {@code %key%} forms. Values are inserted as given, after the colours.
     */
    public String getMessage(String key, Map<String, String> placeholders) {
        String text = getMessage(key);
        // A missing key is returned unchanged, so its text is never treated as a template.
        if (text.startsWith("Message not found: ") || placeholders == null) {
            return text;
        }
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // A null value removes the placeholder instead of printing "null".
            String value = entry.getValue() != null ? entry.getValue() : "";
            // Example: key "count" with value "5" turns both "{count}" and "%count%" into 5.
            // Colours are already translated, so an "&c" inside a value stays literal.
            text = text.replace("{" + entry.getKey() + "}", value).replace("%" + entry.getKey() + "%", value);
        }
        return text;
    }

    public String getStatus(boolean enabled) {
        return getMessage(enabled ? "status.enabled" : "status.disabled");
    }

    /**
     * Seconds as {@code 1h 2m 3s}, leaving out leading zero units (e.g. {@code 45s}, {@code 5m 0s}).
     */
    public String formatTime(long seconds) {
        // Negative input shows as "0s".
        long total = Math.max(0, seconds);
        long hours = total / 3600;
        // Example: 3725 s gives 1 h, 3725 % 3600 = 125 so 2 m, and 3725 % 60 = 5 s, which reads
        // "1h 2m 5s".
        long minutes = total % 3600 / 60;
        long secs = total % 60;
        if (hours > 0) {
            return hours + "h " + minutes + "m " + secs + "s";
        }
        // 300 gives "5m 0s" and 45 gives "45s".
        return minutes > 0 ? minutes + "m " + secs + "s" : secs + "s";
    }
}
