// Stand-in for the Paper API: org.bukkit.configuration.MemorySection, a configuration section kept in an ordered map.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected ConfigurationSection defaults; // kept on the root only
    private final MemorySection root;
    private final String path; // full path from the root, "" for the root

    protected MemorySection() {
        root = this;
        path = "";
    }

    protected MemorySection(MemorySection parent, String key) {
        root = parent.root;
        path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    /**
     * Always splits on '.', where Bukkit uses the separator set in the root's options.
     */
    private static String[] split(String path) {
        return path.split("\\.", -1);
    }

    // The section that holds the last part of the path; create makes the missing sections on the way.
    private MemorySection walk(String[] parts, boolean create) {
        MemorySection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object o = s.map.get(parts[i]);
            if (!(o instanceof MemorySection)) {
                if (!create) return null;
                o = s.section(parts[i], Map.of());
            }
            s = (MemorySection) o;
        }
        return s;
    }

    private MemorySection section(String key, Map<?, ?> values) {
        MemorySection s = new MemorySection(this, key);
        map.put(key, s);
        values.forEach((k, v) -> s.set(String.valueOf(k), v));
        return s;
    }

    private Object raw(String path) {
        String[] p = split(path);
        MemorySection s = walk(p, false);
        return s == null ? null : s.map.get(p[p.length - 1]);
    }

    private Object defOf(String path) {
        ConfigurationSection d = root.defaults;
        return d == null ? null : d.get(this.path.isEmpty() ? path : this.path + "." + path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    /**
     * Gives only stored values, while Bukkit also merges in the defaults when the root's options
     * copy them.
     */
    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> {
            out.put(k, v);
            if (deep && v instanceof MemorySection s) s.getValues(true).forEach((k2, v2) -> out.put(k + "." + k2, v2));
        });
        return out;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * Ignores copyDefaults, whereas Bukkit's isSet falls back to contains when the root copies
     * defaults.
     */
    public boolean isSet(String path) {
        return raw(path) != null;
    }

    @Override
    public Object get(String path) {
        Object v = raw(path);
        return v != null ? v : defOf(path);
    }

    // null removes; a Map or a section is stored as a (copied) section.
    @Override
    public void set(String path, Object value) {
        String[] p = split(path);
        MemorySection s = walk(p, value != null);
        if (s == null) return;
        // Bukkit's set keeps a Map value as the map itself and makes sections from maps only when
        // YAML is loaded, so getConfigurationSection finds a section here where Bukkit gives null.
        String key = p[p.length - 1];
        if (value == null) s.map.remove(key);
        else if (value instanceof ConfigurationSection c) s.section(key, c.getValues(false));
        else if (value instanceof Map<?, ?> m) s.section(key, m);
        else s.map.put(key, value);
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection c ? c : null;
    }

    private static String str(Object v, String def) {
        return v == null || v instanceof ConfigurationSection || v instanceof List || v instanceof Map ? def : v.toString();
    }

    @Override
    public String getString(String path) {
        return getString(path, str(defOf(path), null));
    }

    @Override
    public String getString(String path, String def) {
        return str(raw(path), def);
    }

    @Override
    public int getInt(String path) {
        return getInt(path, defOf(path) instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return raw(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return raw(path) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return raw(path) instanceof Boolean b ? b : def;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> l ? l : null;
    }

    private List<?> items(String path) {
        List<?> l = getList(path);
        return l == null ? List.of() : l;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        for (Object o : items(path))
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(o.toString());
        return out;
    }

    /**
     * Drops Character items, which Bukkit turns into their char code.
     */
    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        for (Object o : items(path)) {
            if (o instanceof Number n) out.add(n.intValue());
            else if (o instanceof String s) {
                try {
                    out.add(Integer.valueOf(s.trim()));
                } catch (NumberFormatException ignored) {
                    // not a number: skipped
                }
            }
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object o : items(path))
            if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }
}
