// Stand-in for the Paper API: org.bukkit.plugin.Plugin, a plug-in as the server and other plug-ins see it.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();

    Logger getLogger();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    void onEnable();

    void onDisable();
}
