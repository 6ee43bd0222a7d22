/*
 * Runs the enabled plug-in on a TestServer and checks what its world events do to blocks. It
 * covers event drops, crop harvest, fishing, crop growth, and meteor damage that is later put
 * back. The area and changes helpers snapshot a fixed box of blocks as block-data strings and
 * compare two snapshots position by position. That comparison holds only because eachBlock visits
 * the box in the same x, y, z order every time. Tests start and stop events with "wevent" console
 * commands and advance time with tick.
 */
package com.pelsatia.handlers;

import static com.pelsatia.handlers.GatheringHandlersTest.pickUp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.FallingBlock;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;

import standin.StandInEntity;
import standin.StandInPlayer;
import standin.StandInWorld;

/** Block drops, harvest, fishing, growth, meteors and block restore, through the enabled plug-in. */
class WorldBlocksTest {

    /** Events of our own: certain drops, and meteors that always come and always blast blocks. */
    static final String EVENTS = """
            events:
              dirt-gems:
                type: MODIFY_BLOCK_DROPS
                duration: 600
                target-blocks: [DIRT]
                custom-drops:
                  - {material: DIAMOND, amount: 2, chance: 1.0}
              test-meteors:
                type: METEOR_SHOWER
                duration: 600
                break-blocks: true
                spawn-chance: 100
                explosion-chance: 100
            """;

    /** Every block within 30 of the spawn column, from y 58 to 72. */
    static void eachBlock(World world, Consumer<Block> action) {
        // The box is 61 by 15 by 61, so 55815 blocks. z varies fastest, then y, then x, and the
        // indexes used by area and changes depend on this order never changing.
        for (int x = -30; x <= 30; x++) {
            for (int y = 58; y <= 72; y++) {
                for (int z = -30; z <= 30; z++) action.accept(world.getBlockAt(x, y, z));
            }
        }
    }

    /**
     * Element i is the block data of the i-th block eachBlock visits, so two snapshots of one
     * world line up index by index.
     */
    static List<String> area(World world) {
        List<String> blocks = new ArrayList<>();
        eachBlock(world, b -> blocks.add(b.getBlockData().getAsString()));
        return blocks;
    }

    /** The blocks of the area that differ from before, as "index: before -> now". */
    static List<String> changes(List<String> before, World world) {
        // before must come from area, so both lists have 55815 entries. For example, if the first
        // block turned from dirt to air, the entry reads "0: minecraft:dirt -> minecraft:air".
        List<String> now = area(world), changed = new ArrayList<>();
        for (int i = 0; i < now.size(); i++) {
            if (!now.get(i).equals(before.get(i))) changed.add(i + ": " + before.get(i) + " -> " + now.get(i));
        }
        return changed;
    }

    /** Lets the meteors spawn and blast, then lands each falling one on the ground below it. */
    static void meteorsLand(TestServer test) {
        // Sixty ticks give the always-spawning meteors time to appear and explode; at least one
        // explosion must be recorded.
        test.tick(60);
        StandInWorld world = test.world();
        assertFalse(world.getExplosions().isEmpty());
        for (var e : world.getEntities()) {
            if (e instanceof FallingBlock meteor) {
                Location at = meteor.getLocation();
                // Every meteor must lie within 25 blocks of the origin on x and z, inside the
                // 30-block box that area scans.
                assertTrue(Math.abs(at.getX()) <= 25 && Math.abs(at.getZ()) <= 25);
                // Moves the falling block to one above the highest block in its column, so land()
                // runs with it resting on the surface and not in mid-air.
                at.setY(world.getHighestBlockYAt(at) + 1);
                meteor.teleport(at);
                ((StandInEntity) meteor).land();
            }
        }
    }

    /**
     * Puts farmland at y 64 and the crop at y 65 with the given age. type must have Ageable block
     * data or the cast throws. For example, (2, 2, WHEAT, 7) makes age-7 wheat at (2, 65, 2).
     */
    static Block crop(World world, int x, int z, Material type, int age) {
        world.getBlockAt(x, 64, z).setType(Material.FARMLAND);
        Block block = world.getBlockAt(x, 65, z);
        Ageable data = (Ageable) type.createBlockData();
        data.setAge(age);
        block.setBlockData(data);
        return block;
    }

    @Test
    void modifyBlockDropsReplacesTheListedBlocksDrop() throws Exception {
        try (TestServer test = TestServer.start()) {
            test.addEvents(EVENTS);
            StandInWorld world = test.world();
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start dirt-gems");
            // With dirt-gems running, the dirt at y 63 drops two diamonds. The block at y 60 is
            // not in target-blocks and still gives its usual cobblestone.
            alex.breakBlock(world.getBlockAt(5, 63, 5));
            assertEquals(List.of(Material.DIAMOND, Material.DIAMOND), pickUp(world));
            alex.breakBlock(world.getBlockAt(5, 60, 5));
            assertEquals(List.of(Material.COBBLESTONE), pickUp(world));
        }
    }

    @Test
    void bumperHarvestMultipliesOnlyGrownCrops() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start bumper-harvest");
            // Age-7 wheat yields four items under the event, two of them wheat. Age-3 wheat yields
            // a single seed, so unripe crops are not multiplied.
            alex.breakBlock(crop(world, 2, 2, Material.WHEAT, 7));
            List<Material> drops = pickUp(world);
            assertEquals(4, drops.size());
            assertEquals(2, Collections.frequency(drops, Material.WHEAT));
            alex.breakBlock(crop(world, 3, 2, Material.WHEAT, 3));
            assertEquals(List.of(Material.WHEAT_SEEDS), pickUp(world));
        }
    }

    @Test
    void fishingFortuneDoublesTheCatch() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start fishing-fortune");
            alex.fish();
            // The caught cod goes into the first slot, and the doubled catch shows up as one more
            // cod dropped in the world.
            assertEquals(new ItemStack(Material.COD), alex.getInventory().getItem(0));
            assertEquals(List.of(Material.COD), pickUp(test.world()));
        }
    }

    @Test
    void rampantGrowthGrowsCropsNearAPlayerOnly() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            test.join("Alex", false);
            // Three more on open grass, far from the crops, so that some tall grass surely grows.
            for (int i = 0; i < 3; i++) test.join("P" + i, false).teleport(new Location(world, i == 0 ? 20.5 : -20.5, 65, i == 1 ? 20.5 : -20.5));
            // The near crop sits at (1, 65, 1), beside the first player at spawn. The far one at
            // (10, 65, 10) is expected to stay out of the event's reach.
            Block near = crop(world, 1, 1, Material.WHEAT, 0);
            Block far = crop(world, 10, 10, Material.WHEAT, 0);
            test.console("wevent start rampant-growth");
            // Each scan, every 40 ticks, picks a block by a 1 in 5 chance: 100 scans miss it about once in 5e9.
            test.tick(4000);
            // After 4000 ticks the near wheat must have aged at least once, while the far wheat is
            // still age 0.
            assertTrue(((Ageable) near.getBlockData()).getAge() > 0);
            assertEquals(0, ((Ageable) far.getBlockData()).getAge());
            // Tall grass grows with its upper half.
            List<Block> tall = new ArrayList<>();
            // Gathers tall grass whose lower half is at y 65, the same level the crops stand on.
            eachBlock(world, b -> { if (b.getType() == Material.TALL_GRASS && b.getY() == 65) tall.add(b); });
            assertFalse(tall.isEmpty());
            // Each such plant must have a matching upper half directly above it, not a lone lower
            // half.
            for (Block b : tall) assertEquals("minecraft:tall_grass[half=upper]", b.getRelative(0, 1, 0).getBlockData().getAsString());
        }
    }

    @Test
    void meteorShowerChangesBlocksNearAPlayerAndPutsThemBack() throws Exception {
        try (TestServer test = TestServer.start()) {
            test.addEvents(EVENTS);
            test.join("Alex", false);
            // Taken before the event starts, so any later difference comes from the meteors alone.
            List<String> before = area(test.world());
            test.console("wevent start test-meteors");
            meteorsLand(test);
            assertFalse(changes(before, test.world()).isEmpty());

            test.console("wevent stop test-meteors");
            // Twenty ticks after stopping, every block in the box must match the snapshot again.
            test.tick(20);
            assertEquals(List.of(), changes(before, test.world()));
        }
    }

    @Test
    void blocksChangedWhenTheServerStopsAreBackAfterTheNextStart() throws Exception {
        try (TestServer test = TestServer.start()) {
            test.addEvents(EVENTS);
            test.join("Alex", false);
            List<String> before = area(test.world());
            test.console("wevent start test-meteors");
            meteorsLand(test);
            assertFalse(changes(before, test.world()).isEmpty());

            // The world on disk keeps its blocks: the new server's world starts as the old one ended.
            StandInWorld old = test.world();
            // Copies each block of the box from the old world into the new server's world, so the
            // new world starts as damaged as the old one ended. The plug-in then has 120 ticks
            // after the start to put the blocks back.
            test.restart(server -> eachBlock(old, b -> server.getWorld("world").getBlockAt(b.getLocation()).setBlockData(b.getBlockData())));
            test.tick(120);
            assertEquals(List.of(), changes(before, test.world()));
        }
    }
}
