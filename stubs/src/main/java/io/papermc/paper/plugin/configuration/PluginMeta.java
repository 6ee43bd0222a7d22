// Stand-in for the Paper API: io.papermc.paper.plugin.configuration.PluginMeta, a plug-in's plugin.yml facts.
package io.papermc.paper.plugin.configuration;

import java.util.List;

public interface PluginMeta {
    String getVersion();

    List<String> getAuthors();
}
