/*
 * Reads schematic names from an event's config map, picks one of them at random, and turns a name
 * into an existing file inside a base folder. Callers chain configuredNames, pickName and resolve
 * in that order, and each step returns an empty list or null when it cannot produce a usable
 * value. The class holds no state.
 */
package com.pelsatia.hooks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Pure schematic helpers: pick a configured file, resolve it under the schematics folder.
 */
public final class SchematicFiles {

    private SchematicFiles() {}

    /** All configured schematic names ("schematics" list plus singular "schematic"). */
    public static List<String> configuredNames(Map<String, Object> data) {
        List<String> out = new ArrayList<>();
        if (data == null) return out;
        Object list = data.get("schematics");
        if (list instanceof List<?>) {
            for (Object o : (List<?>) list) {
                // Non-string and blank entries are skipped and names are trimmed. List entries
                // come first and the singular entry is appended after them. Duplicates are kept,
                // so a name given in both places is twice as likely to be picked.
                if (o instanceof String s && !s.isBlank()) out.add(s.trim());
            }
        }
        Object single = data.get("schematic");
        if (single instanceof String s && !s.isBlank()) out.add(s.trim());
        return out;
    }

    public static String pickName(List<String> names, Random random) {
        if (names == null || names.isEmpty()) return null;
        // A one-name list returns before random is touched, so random only has to be non-null when
        // there are two or more names.
        if (names.size() == 1) return names.get(0);
        return names.get(random.nextInt(names.size()));
    }

    /**
     * Resolve a schematic name under {@code base}.
     * Rejects path traversal; tries a {@code .schem} suffix when no extension is given.
     */
    public static File resolve(File base, String name) {
        if (base == null || name == null || name.isBlank()) return null;
        String normalized = name.trim().replace('\\', '/');
        // Absolute paths and anything containing a colon, such as a drive letter, are rejected.
        if (normalized.startsWith("/") || normalized.contains(":")) return null;

        String[] parts = normalized.split("/");
        StringBuilder rel = new StringBuilder();
        for (String part : parts) {
            // Empty, "." and ".." segments reject the whole name, so "ruins/../x" and "a//b" both
            // give null.
            if (part.isBlank() || part.equals(".") || part.equals("..")) return null;
            if (rel.length() > 0) rel.append(File.separator);
            rel.append(part);
        }

        File candidate = new File(base, rel.toString());
        String lc = candidate.getName().toLowerCase(Locale.ROOT);
        // A name without a schematic extension first tries "name.schem". If that file is missing,
        // the extensionless candidate is kept and must exist as-is.
        if (!lc.endsWith(".schem") && !lc.endsWith(".schematic")) {
            File schem = new File(base, rel + ".schem");
            if (schem.isFile()) candidate = schem;
        }

        try {
            String baseCanon = base.getCanonicalPath();
            String candCanon = candidate.getCanonicalPath();
            // The canonical comparison catches links that resolve outside base. Appending the
            // separator stops a sibling folder such as "schematics2" from matching "schematics".
            if (!candCanon.startsWith(baseCanon + File.separator) && !candCanon.equals(baseCanon)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        // Directories and missing files give null.
        return candidate.isFile() ? candidate : null;
    }
}
