// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat, a schematic file format.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.IOException;
import java.io.InputStream;

public interface ClipboardFormat {
    ClipboardReader getReader(InputStream in) throws IOException;
}
