// Stand-in for the Paper API: the Block implementation, a position in a StandInWorld (equal by world and coordinates).
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public class StandInBlock implements Block {
    /** Blocks whose drop is another item (the amount is vanilla's least). */
    private static final Map<Material, ItemStack> DROPS = Map.ofEntries(
        drop(Material.STONE, Material.COBBLESTONE, 1), drop(Material.DEEPSLATE, Material.COBBLED_DEEPSLATE, 1),
        drop(Material.GRASS_BLOCK, Material.DIRT, 1), drop(Material.DIRT_PATH, Material.DIRT, 1), drop(Material.FARMLAND, Material.DIRT, 1),
        drop(Material.COAL_ORE, Material.COAL, 1), drop(Material.DEEPSLATE_COAL_ORE, Material.COAL, 1),
        drop(Material.IRON_ORE, Material.RAW_IRON, 1), drop(Material.DEEPSLATE_IRON_ORE, Material.RAW_IRON, 1),
        drop(Material.COPPER_ORE, Material.RAW_COPPER, 2), drop(Material.DEEPSLATE_COPPER_ORE, Material.RAW_COPPER, 2),
        drop(Material.GOLD_ORE, Material.RAW_GOLD, 1), drop(Material.DEEPSLATE_GOLD_ORE, Material.RAW_GOLD, 1),
        drop(Material.REDSTONE_ORE, Material.REDSTONE, 4), drop(Material.DEEPSLATE_REDSTONE_ORE, Material.REDSTONE, 4),
        drop(Material.EMERALD_ORE, Material.EMERALD, 1), drop(Material.DEEPSLATE_EMERALD_ORE, Material.EMERALD, 1),
        drop(Material.LAPIS_ORE, Material.LAPIS_LAZULI, 4), drop(Material.DEEPSLATE_LAPIS_ORE, Material.LAPIS_LAZULI, 4),
        drop(Material.DIAMOND_ORE, Material.DIAMOND, 1), drop(Material.DEEPSLATE_DIAMOND_ORE, Material.DIAMOND, 1),
        drop(Material.NETHER_GOLD_ORE, Material.GOLD_NUGGET, 2), drop(Material.NETHER_QUARTZ_ORE, Material.QUARTZ, 1),
        drop(Material.MELON, Material.MELON_SLICE, 3), drop(Material.CLAY, Material.CLAY_BALL, 4),
        drop(Material.GLOWSTONE, Material.GLOWSTONE_DUST, 2), drop(Material.SNOW_BLOCK, Material.SNOWBALL, 4),
        drop(Material.BOOKSHELF, Material.BOOK, 3), drop(Material.WALL_TORCH, Material.TORCH, 1),
        drop(Material.REDSTONE_WIRE, Material.REDSTONE, 1), drop(Material.TRIPWIRE, Material.STRING, 1),
        drop(Material.KELP_PLANT, Material.KELP, 1), drop(Material.BAMBOO_SAPLING, Material.BAMBOO, 1),
        drop(Material.NETHER_WART, Material.NETHER_WART, 1), drop(Material.COCOA, Material.COCOA_BEANS, 1),
        drop(Material.SWEET_BERRY_BUSH, Material.SWEET_BERRIES, 1), drop(Material.MELON_STEM, Material.MELON_SEEDS, 1),
        drop(Material.PUMPKIN_STEM, Material.PUMPKIN_SEEDS, 1), drop(Material.CAVE_VINES, Material.GLOW_BERRIES, 1),
        drop(Material.CAVE_VINES_PLANT, Material.GLOW_BERRIES, 1));
    /** Crops: what a grown one drops, and the seed (all an unripe one drops; a grown one drops it too when it differs). */
    private static final Map<Material, Material[]> CROPS = Map.of(
        Material.WHEAT, new Material[] {Material.WHEAT, Material.WHEAT_SEEDS},
        Material.CARROTS, new Material[] {Material.CARROT, Material.CARROT},
        Material.POTATOES, new Material[] {Material.POTATO, Material.POTATO},
        Material.BEETROOTS, new Material[] {Material.BEETROOT, Material.BEETROOT_SEEDS},
        Material.TORCHFLOWER_CROP, new Material[] {Material.TORCHFLOWER, Material.TORCHFLOWER_SEEDS},
        Material.PITCHER_CROP, new Material[] {Material.PITCHER_POD, Material.PITCHER_POD});

    private final StandInWorld world;
    private final int x, y, z;

    StandInBlock(StandInWorld world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    private static Map.Entry<Material, ItemStack> drop(Material block, Material item, int amount) {
        return Map.entry(block, new ItemStack(item, amount));
    }

    @Override public Material getType() { return world.getData(x, y, z).getMaterial(); }
    @Override public void setType(Material type) { setType(type, true); }
    /**
     * The applyPhysics flag is ignored: the data is written with no physics updates, unlike Paper,
     * which applies physics when the flag is true.
     */
    @Override public void setType(Material type, boolean applyPhysics) { world.setData(x, y, z, StandInBlockData.of(type)); }
    @Override public BlockData getBlockData() { return world.getData(x, y, z).clone(); }
    @Override public void setBlockData(BlockData data) { setBlockData(data, true); }
    @Override public void setBlockData(BlockData data, boolean applyPhysics) { world.setData(x, y, z, data.clone()); }

    @Override public BlockState getState() {
        // Only the types in StandInBlockState's set get a Container state, so blocks such as
        // shulker boxes get a plain state here, where Paper gives a Container.
        return StandInBlockState.isContainer(getType()) ? new StandInBlockState.OfContainer(this) : new StandInBlockState(this);
    }

    @Override public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public boolean isEmpty() { return getType().isAir(); }

    /** 15 when no solid block is above, else 0. */
    @Override public byte getLightFromSky() {
        // Only a solid block straight above counts, so the result is 0 or 15; Paper reports
        // propagated sky light, which can fall in between.
        for (int yy = y + 1; yy < world.getMaxHeight(); yy++) if (world.getData(x, yy, z).getMaterial().isSolid()) return 0;
        return 15;
    }

    @Override public Collection<ItemStack> getDrops(ItemStack tool) {
        Material type = getType();
        List<ItemStack> drops = new ArrayList<>();
        String name = type.name();
        if (!type.isItem() || type == Material.WATER || type == Material.LAVA || type == Material.FIRE || type == Material.SOUL_FIRE
            || type == Material.BEDROCK || type == Material.BARRIER || type == Material.SPAWNER || name.endsWith("_LEAVES")
            || name.contains("GLASS") || type == Material.SHORT_GRASS || type == Material.TALL_GRASS || type == Material.FERN
            || type == Material.LARGE_FERN) {
            return drops;
        }
        if (tool != null && tool.hasItemMeta() && tool.getItemMeta().hasEnchant(Enchantment.SILK_TOUCH)) {
            drops.add(new ItemStack(type));
        } else if (CROPS.containsKey(type)) {
            Material[] crop = CROPS.get(type);
            Ageable age = (Ageable) world.getData(x, y, z);
            if (age.getAge() < age.getMaximumAge()) drops.add(new ItemStack(crop[1]));
            else {
                drops.add(new ItemStack(crop[0]));
                if (crop[1] != crop[0]) drops.add(new ItemStack(crop[1]));
            }
        } else {
            // The tool matters only for Silk Touch, so a block still drops with a wrong tool and
            // amounts are fixed, unlike Paper's loot tables.
            drops.add(DROPS.containsKey(type) ? DROPS.get(type).clone() : new ItemStack(type));
        }
        return drops;
    }

    @Override public boolean equals(Object o) { return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return ((x * 31 + y) * 31 + z) * 31 + world.hashCode(); }
    @Override public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}"; }
}
