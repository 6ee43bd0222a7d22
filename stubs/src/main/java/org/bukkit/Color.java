// Stand-in for the Paper API: org.bukkit.Color, an RGB colour.
package org.bukkit;

public final class Color {
    public static final Color RED = fromRGB(0xFF0000), YELLOW = fromRGB(0xFFFF00), ORANGE = fromRGB(0xFFA500);

    private final int rgb;

    /**
     * Bits above the low 24 are silently masked off here, while Bukkit's fromRGB throws an
     * IllegalArgumentException for them.
     */
    private Color(int rgb) { this.rgb = rgb & 0xFFFFFF; }

    public static Color fromRGB(int rgb) { return new Color(rgb); }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return "Color:[rgb0x" + Integer.toHexString(rgb).toUpperCase() + "]"; }
}
