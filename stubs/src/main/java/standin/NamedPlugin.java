// Stand-in host: a present, enabled plug-in of a given name with no behaviour (the other plug-ins a run installs).
package standin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class NamedPlugin implements Plugin {
    private final PluginDescriptionFile description;
    private final Logger logger;
    private boolean enabled = true;

    public NamedPlugin(String name) {
        // The version and main class are fixed: every NamedPlugin reports 1.0 and its own class
        // name, whatever plug-in it stands for.
        this.description = new PluginDescriptionFile(name, "1.0", getClass().getName());
        this.logger = logger(name);
    }

    /** A logger printing "[name] message" (non-INFO levels named, stack traces included) on System.out. */
    public static Logger logger(String name) {
        Logger logger = new Logger(name, null) {};
        // Output goes straight to System.out instead of up to the server's logger, which is where
        // a Bukkit plug-in logger sends it.
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        SimpleFormatter formatter = new SimpleFormatter();
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel().getName() + ": ";
                StringBuilder line = new StringBuilder("[" + name + "] " + level + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line.append(System.lineSeparator()).append(trace.toString().stripTrailing());
                }
                System.out.println(line);
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
