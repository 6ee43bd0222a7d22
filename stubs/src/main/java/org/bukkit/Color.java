// Stand-in for the Paper API: org.bukkit.Color, an RGB colour.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(0xFFFFFF), BLACK = fromRGB(0), RED = fromRGB(0xFF0000), GREEN = fromRGB(0x008000),
        BLUE = fromRGB(0x0000FF), YELLOW = fromRGB(0xFFFF00), ORANGE = fromRGB(0xFFA500), PURPLE = fromRGB(0x800080),
        AQUA = fromRGB(0x00FFFF), LIME = fromRGB(0x00FF00), GRAY = fromRGB(0x808080), FUCHSIA = fromRGB(0xFF00FF);

    private final int rgb;

    private Color(int rgb) { this.rgb = rgb & 0xFFFFFF; }

    public static Color fromRGB(int rgb) { return new Color(rgb); }
    public static Color fromRGB(int r, int g, int b) { return new Color((r << 16) | (g << 8) | b); }

    public int asRGB() { return rgb; }
    public int getRed() { return rgb >> 16 & 0xFF; }
    public int getGreen() { return rgb >> 8 & 0xFF; }
    public int getBlue() { return rgb & 0xFF; }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return "Color:[rgb0x" + Integer.toHexString(rgb).toUpperCase() + "]"; }
}
