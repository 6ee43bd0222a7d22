// Stand-in host: loads a plug-in as the server does: plugin.yml, main class, data folder, commands, then onEnable.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginLoader {
    private PluginLoader() {
    }

    /** Loads the plug-in whose plugin.yml and classes the class loader holds, registers it and enables it. */
    public static JavaPlugin load(Server server, ClassLoader classLoader, File dataFolder) {
        URL url = classLoader instanceof URLClassLoader jar ? jar.findResource("plugin.yml") : classLoader.getResource("plugin.yml");
        if (url == null) throw new IllegalArgumentException("No plugin.yml on the plug-in's class path");
        PluginDescriptionFile description;
        JavaPlugin plugin;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, classLoader).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the plug-in: " + e, e);
        }
        plugin.init(server, description, dataFolder, classLoader);
        StandInPluginManager manager = (StandInPluginManager) server.getPluginManager();
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            Map<String, Object> keys = entry.getValue();
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Object aliases = keys.get("aliases");
            List<String> list = new ArrayList<>();
            if (aliases instanceof List<?> many) many.forEach(a -> list.add(String.valueOf(a)));
            else if (aliases != null) list.add(String.valueOf(aliases));
            command.setAliases(list);
            command.setUsage(keys.get("usage") == null ? null : String.valueOf(keys.get("usage")));
            command.setPermission(keys.get("permission") == null ? null : String.valueOf(keys.get("permission")));
            manager.registerCommand(command);
        }
        manager.addPlugin(plugin);
        enable(plugin);
        return plugin;
    }

    /** Loads the plug-in from its jar, with the data folder pluginsDir/<name>. */
    public static JavaPlugin loadJar(Server server, File jar, File pluginsDir) {
        try {
            URLClassLoader classLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, PluginLoader.class.getClassLoader());
            URL url = classLoader.findResource("plugin.yml");
            if (url == null) throw new IllegalArgumentException(jar + " holds no plugin.yml");
            String name;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                name = new PluginDescriptionFile(reader).getName();
            }
            return load(server, classLoader, new File(pluginsDir, name));
        } catch (IOException e) {
            throw new IllegalStateException("Could not open " + jar + ": " + e, e);
        }
    }

    /** setEnabled(true), which runs onEnable; an exception there is logged and the plug-in disabled. */
    public static void enable(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            // No PluginEnableEvent is called around this, and no onLoad runs before it, unlike in
            // a server's plug-in loader.
            plugin.setEnabled(true);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            plugin.getServer().getPluginManager().disablePlugin(plugin);
        }
    }
}
