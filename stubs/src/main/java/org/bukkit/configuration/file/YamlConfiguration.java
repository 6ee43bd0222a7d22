// Stand-in for the Paper API: org.bukkit.configuration.file.YamlConfiguration, a configuration read and written as YAML by snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private static final Logger LOG = Logger.getLogger(YamlConfiguration.class.getName());
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (data != null && !(data instanceof Map)) throw new InvalidConfigurationException("Top level is not a map", null);
        // Comments in the text are dropped, while Bukkit's loader reads the header back from them.
        map.clear();
        if (data != null) ((Map<?, ?>) data).forEach((k, v) -> set(String.valueOf(k), v));
    }

    @Override
    public String saveToString() {
        // Writes the defaults into this configuration itself, so they stay set after saving, while
        // Bukkit only includes them in the written text.
        if (options.copyDefaults && defaults != null)
            defaults.getValues(true).forEach((k, v) -> {
                if (!(v instanceof ConfigurationSection) && !isSet(k)) set(k, v);
            });
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        StringBuilder out = new StringBuilder();
        if (options.header != null) options.header.lines().forEach(l -> out.append(("# " + l).trim()).append('\n'));
        Map<?, ?> values = (Map<?, ?>) plain(this);
        return values.isEmpty() ? out.toString() : out.append(new Yaml(o).dump(values)).toString();
    }

    // Sections back to plain maps, through maps and lists.
    private static Object plain(Object v) {
        if (v instanceof ConfigurationSection s) v = s.getValues(false);
        if (v instanceof Map<?, ?> m) {
            Map<Object, Object> out = new LinkedHashMap<>();
            m.forEach((k, x) -> out.put(k, plain(x)));
            return out;
        }
        return v instanceof List<?> l ? l.stream().map(YamlConfiguration::plain).toList() : v;
    }

    // A missing file gives an empty configuration; an unreadable one too, with a warning.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // Bukkit logs this failure at SEVERE level, not as a warning.
            LOG.warning("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
