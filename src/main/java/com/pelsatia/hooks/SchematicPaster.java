/*
 * Checks whether WorldEdit or FastAsyncWorldEdit is enabled and, if so, builds the
 * WorldEdit-backed paster whose open loads a file into a SchematicSession. create returns null
 * when neither is enabled or the implementation fails to load, so callers must null-check it.
 */
package com.pelsatia.hooks;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Paste schematic files via WorldEdit when the plugin is installed.
 */
public interface SchematicPaster {

    SchematicSession open(File file, boolean ignoreAirBlocks) throws IOException;

    static boolean isWorldEditPresent() {
        Plugin worldEdit = Bukkit.getPluginManager().getPlugin("WorldEdit");
        Plugin fawe = Bukkit.getPluginManager().getPlugin("FastAsyncWorldEdit");
        return (worldEdit != null && worldEdit.isEnabled())
            || (fawe != null && fawe.isEnabled());
    }

    static SchematicPaster create(Logger logger) {
        if (!isWorldEditPresent()) return null;
        try {
            return new WorldEditSchematicPaster();
        } catch (NoClassDefFoundError | Exception e) {
            if (logger != null) {
                logger.log(Level.WARNING, "WorldEdit is installed but the schematic API could not load", e);
            }
            return null;
        }
    }
}
