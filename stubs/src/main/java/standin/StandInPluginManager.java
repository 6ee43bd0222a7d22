// Stand-in host: the PluginManager: plug-ins present, event dispatch to @EventHandler methods, and plug-in commands.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPluginManager implements PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    public StandInPluginManager(Server server) {
        this.server = server;
    }

    public synchronized void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Calls onDisable, then drops the plug-in's listeners and tasks. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            if (plugin instanceof JavaPlugin java) java.setEnabled(false);
            else if (plugin instanceof NamedPlugin named) named.setEnabled(false);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error while disabling " + plugin.getName(), t);
        }
        HandlerList.unregisterAll(plugin);
        server.getScheduler().cancelTasks(plugin);
    }

    /** Disables every plug-in, the last added first. */
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) disablePlugin(all[i]);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, which throws IllegalPluginAccessException when the plug-in is not
        // enabled, this stub registers the listener's handlers whatever the plug-in's state.
        Set<String> seen = new HashSet<>();
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.isBridge() || method.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
                // An overridden handler is registered once, through the subclass's method.
                if (!seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) continue;
                method.setAccessible(true);
                String name = c.getName() + "." + method.getName();
                registerEvent(method.getParameterTypes()[0].asSubclass(Event.class), listener, handler.priority(), (l, e) -> {
                    try {
                        method.invoke(l, e);
                    } catch (InvocationTargetException x) {
                        throw new EventException(x.getCause(), name);
                    } catch (IllegalAccessException x) {
                        throw new EventException(x, name);
                    }
                }, plugin, handler.ignoreCancelled());
            }
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    /** Registers on the HandlerList of the event class (or its nearest superclass with one), for instances of the class only. */
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        EventExecutor filtered = (l, e) -> {
            if (event.isInstance(e)) executor.execute(l, e);
        };
        handlerList(event).register(new RegisteredListener(listener, filtered, priority, plugin, ignoreCancelled));
    }

    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // try the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No static getHandlerList() for event " + type.getName());
    }

    /** Runs the handlers in priority order; one handler's exception is logged and the others still run. */
    @Override
    public void callEvent(Event event) {
        // This stub runs every event on the calling thread with no thread check, unlike Bukkit,
        // which throws IllegalStateException when an asynchronous event is fired from the main
        // thread or a synchronous one from another thread. AsyncPlayerChatEvent, for example, is
        // handled inline here.
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners()) {
            Plugin plugin = registered.getPlugin();
            if (!plugin.isEnabled()) continue;
            try {
                registered.callEvent(event);
            } catch (Throwable t) {
                Throwable cause = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
                String where = t instanceof EventException && t.getMessage() != null ? " (" + t.getMessage() + ")" : "";
                plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + plugin.getName() + where, cause);
            }
        }
    }

    /** Registers a command under its name and aliases, lower-cased. */
    public synchronized void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(), command);
        for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(), command);
    }

    public synchronized PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs a command line (no leading '/'); false when the command is unknown. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +", -1);
        PluginCommand command = getCommand(words[0]);
        if (words[0].isEmpty() || command == null) return false;
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable t) {
            command.getPlugin().getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", t);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Completions for a partly typed line (no leading '/'): command names for the first word, else the command's. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceAll("^ +", "").split(" +", -1);
        if (words.length == 1) {
            List<String> names = new ArrayList<>();
            synchronized (this) {
                for (String name : commands.keySet()) if (name.startsWith(words[0].toLowerCase())) names.add(name);
            }
            return names;
        }
        PluginCommand command = getCommand(words[0]);
        return command == null ? new ArrayList<>() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The plugin.yml default of a permission for a sender who is (or is not) op; undeclared permissions default to op. */
    public boolean permissionDefault(String permission, boolean op) {
        for (Plugin plugin : getPlugins()) {
            Map<String, Object> declared = plugin.getDescription().getPermissions().get(permission);
            if (declared == null) continue;
            String value = String.valueOf(declared.getOrDefault("default", "op")).toLowerCase();
            return switch (value) {
                case "true" -> true;
                case "false" -> false;
                // Only these three spellings mean not op in this stub. Bukkit's PermissionDefault
                // also accepts spellings such as "!operator" and "notoperator", which here fall
                // through to the op default.
                case "not op", "!op", "notop" -> !op;
                default -> op;
            };
        }
        return op;
    }
}
