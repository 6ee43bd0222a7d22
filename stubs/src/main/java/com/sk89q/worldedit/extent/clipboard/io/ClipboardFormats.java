// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats, finds a format by file or alias (only Sponge .schem).
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {
    private static final ClipboardFormat SPONGE = SpongeSchematicReader::new;

    private ClipboardFormats() {}

    /**
     * Name only; WorldEdit probes the contents.
     */
    public static ClipboardFormat findByFile(File file) {
        return file.getName().toLowerCase().endsWith(".schem") ? SPONGE : null;
    }

    public static ClipboardFormat findByAlias(String alias) {
        return alias.equalsIgnoreCase("schem") || alias.equalsIgnoreCase("sponge") ? SPONGE : null;
    }
}
