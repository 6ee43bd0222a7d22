// Stand-in for the Paper API: org.bukkit.plugin.PluginDescriptionFile, a plug-in's plugin.yml read with snakeyaml.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile implements PluginMeta {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> permissions = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String mainClass) {
        this.name = name;
        this.version = version;
        this.main = mainClass;
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) {
        Map<String, Object> map = new Yaml().load(reader);
        // Bukkit reports a missing name or main as an InvalidDescriptionException, while this stub
        // throws IllegalArgumentException.
        if (map == null || map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        name = String.valueOf(map.get("name"));
        // A missing version is kept here as the string "null", whereas Bukkit rejects the file.
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        if (map.get("author") != null) authors.add(String.valueOf(map.get("author")));
        strings(map.get("authors"), authors);
        sections(map.get("commands"), commands);
        sections(map.get("permissions"), permissions);
    }

    /** Adds a string or each entry of a list. */
    private static void strings(Object value, List<String> into) {
        if (value instanceof List<?> list) list.forEach(v -> into.add(String.valueOf(v)));
        else if (value != null) into.add(String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    private static void sections(Object value, Map<String, Map<String, Object>> into) {
        if (!(value instanceof Map<?, ?> map)) return;
        map.forEach((k, v) -> into.put(String.valueOf(k), v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>()));
    }

    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    @Override
    public List<String> getAuthors() {
        return authors;
    }

    /** Command name -> its keys (description, usage, aliases, permission). */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** Permission name -> its keys (description, default, children). */
    public Map<String, Map<String, Object>> getPermissions() {
        return permissions;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
