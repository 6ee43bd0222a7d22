// Stand-in for the Paper API: the BlockData implementation (a material and its properties, e.g. minecraft:wheat[age=7]).
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import org.bukkit.Material;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;

public class StandInBlockData implements BlockData {
    /** The growth stages of the ageable blocks. */
    static final Map<Material, Integer> MAX_AGE = Map.ofEntries(
        Map.entry(Material.WHEAT, 7), Map.entry(Material.CARROTS, 7), Map.entry(Material.POTATOES, 7),
        Map.entry(Material.MELON_STEM, 7), Map.entry(Material.PUMPKIN_STEM, 7), Map.entry(Material.BEETROOTS, 3),
        Map.entry(Material.NETHER_WART, 3), Map.entry(Material.SWEET_BERRY_BUSH, 3), Map.entry(Material.COCOA, 2),
        Map.entry(Material.TORCHFLOWER_CROP, 1), Map.entry(Material.PITCHER_CROP, 4), Map.entry(Material.BAMBOO, 1),
        Map.entry(Material.CACTUS, 15), Map.entry(Material.SUGAR_CANE, 15), Map.entry(Material.KELP, 25),
        Map.entry(Material.CAVE_VINES, 25), Map.entry(Material.FIRE, 15));

    private final Material material;
    final TreeMap<String, String> properties = new TreeMap<>();

    StandInBlockData(Material material) { this.material = material; }

    public static BlockData of(Material material) {
        // Fresh data here holds only an age property, where Paper's block data holds every
        // property of the block at its default.
        return MAX_AGE.containsKey(material) ? new Aged(material) : new StandInBlockData(material);
    }

    /** Parses {@code [minecraft:]name[key=value,...]}. */
    public static BlockData parse(String data) {
        String s = data.trim();
        int open = s.indexOf('[');
        String name = open < 0 ? s : s.substring(0, open);
        Material material = Material.matchMaterial(name);
        if (material == null || !material.isBlock()) throw new IllegalArgumentException("Could not parse data: " + data);
        StandInBlockData result = (StandInBlockData) of(material);
        if (open >= 0) {
            if (!s.endsWith("]")) throw new IllegalArgumentException("Could not parse data: " + data);
            for (String pair : s.substring(open + 1, s.length() - 1).split(",")) {
                if (pair.isBlank()) continue;
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) throw new IllegalArgumentException("Could not parse data: " + data);
                // Any key and value is accepted without a check against the block's properties,
                // where Paper rejects unknown ones.
                result.properties.put(kv[0].trim().toLowerCase(Locale.ROOT), kv[1].trim().toLowerCase(Locale.ROOT));
            }
        }
        return result;
    }

    @Override public Material getMaterial() { return material; }

    @Override public String getAsString() {
        StringBuilder sb = new StringBuilder(material.getKey().toString());
        if (!properties.isEmpty()) {
            sb.append('[');
            properties.forEach((k, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(k).append('=').append(v));
            sb.append(']');
        }
        return sb.toString();
    }

    @Override public StandInBlockData clone() {
        StandInBlockData copy = (StandInBlockData) of(material);
        copy.properties.putAll(properties);
        return copy;
    }

    @Override public boolean equals(Object o) {
        return o instanceof StandInBlockData d && d.material == material && d.properties.equals(properties);
    }
    @Override public int hashCode() { return material.hashCode() * 31 + properties.hashCode(); }
    @Override public String toString() { return "BlockData{" + getAsString() + "}"; }

    /** Block data with an age property. */
    static final class Aged extends StandInBlockData implements Ageable {
        Aged(Material material) { super(material); properties.put("age", "0"); }

        @Override public int getAge() { return Integer.parseInt(properties.get("age")); }
        @Override public int getMaximumAge() { return MAX_AGE.get(getMaterial()); }
        @Override public void setAge(int age) {
            if (age < 0 || age > getMaximumAge()) throw new IllegalArgumentException("age " + age + " is not in 0.." + getMaximumAge());
            properties.put("age", Integer.toString(age));
        }
    }
}
