// Stand-in for the Paper API: org.bukkit.plugin.Plugin, a plug-in as the server and other plug-ins see it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Server;

public interface Plugin {
    String getName();

    Logger getLogger();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    PluginMeta getPluginMeta();

    boolean isEnabled();

    Server getServer();

    void onEnable();

    void onDisable();
}
