/*
 * Exercises the block-breaking and movement event types. Each test starts a bundled event by name
 * as the console, then breaks blocks as a joined player or ticks the server, and inspects the
 * world afterwards. pickUp collects and removes dropped items between checks, so each assertion
 * sees only the drops of one break. tree builds log columns from just above the ground. The tree
 * tests tick once after the break before checking which logs remain.
 */
package com.pelsatia.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;

import me.ryanhamshire.GriefPrevention.DataStore;

import standin.StandInPlayer;
import standin.StandInWorld;
import standin.plugins.OtherPlugins;

/** AUTO_SMELT, TREE_FELLER, GRAVITY_TREES and LOW_GRAVITY through the bundled events. */
class GatheringHandlersTest {

    /** Materials of the items lying in the world, taken away so the next break starts clean. */
    static List<Material> pickUp(StandInWorld world) {
        List<Material> items = new ArrayList<>();
        // Each Item entity adds one entry per item in its stack, so a stack of 3 logs adds three.
        // Removing the entity keeps it out of the next call.
        for (var e : world.getEntities()) {
            if (e instanceof Item item) {
                for (int i = 0; i < item.getItemStack().getAmount(); i++) items.add(item.getItemStack().getType());
                item.remove();
            }
        }
        return items;
    }

    /** A column of oak logs standing on the ground at x, z, from y 65 up to top. */
    static void tree(StandInWorld world, int x, int z, int top) {
        // Starting at GROUND + 1 leaves the ground block in place. A top of 69 gives five logs and
        // a top of 68 gives four.
        for (int y = StandInWorld.GROUND + 1; y <= top; y++) world.getBlockAt(x, y, z).setType(Material.OAK_LOG);
    }

    @Test
    void autoSmeltDropsTheSmeltedResultOnlyWhileItRuns() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            StandInPlayer alex = test.join("Alex", false);
            // A ground-level block at y 64. setType turns it into iron ore before each break.
            Block block = world.getBlockAt(3, 64, 3);
            test.console("wevent start auto-smelt");
            block.setType(Material.IRON_ORE);
            alex.breakBlock(block);
            // While auto-smelt runs, iron ore drops the ingot. The last check shows the raw iron
            // it drops otherwise.
            assertEquals(List.of(Material.IRON_INGOT), pickUp(world));
            // A block with nothing to smelt drops as usual.
            alex.breakBlock(world.getBlockAt(4, 63, 3));
            assertEquals(List.of(Material.DIRT), pickUp(world));

            // After stop the ordinary drop returns, so the smelting depends on the event being
            // active at the time of the break.
            test.console("wevent stop auto-smelt");
            block.setType(Material.IRON_ORE);
            alex.breakBlock(block);
            assertEquals(List.of(Material.RAW_IRON), pickUp(world));
        }
    }

    @Test
    void treeFellerFellsTheLogsAboveButNotInAClaimOrBelow() throws Exception {
        // A one-slot array lets the lambda given to start hand back the GriefPrevention data
        // store. The store is installed before the plug-in enables.
        DataStore[] claims = new DataStore[1];
        try (TestServer test = TestServer.start(server -> claims[0] = OtherPlugins.installGriefPrevention())) {
            StandInWorld world = test.world();
            StandInPlayer alex = test.join("Alex", false);
            // The first tree fills y 65 to 69 at 10,10, with a branch log touching its top only
            // diagonally.
            tree(world, 10, 10, 69);
            world.getBlockAt(11, 69, 11).setType(Material.OAK_LOG); // a diagonal branch
            tree(world, 20, 20, 68);
            // The claim covers only y 67 and 68 of the second tree, whose logs run from 65 to 68.
            claims[0].addClaim(new Location(world, 20, 67, 20), new Location(world, 20, 68, 20));
            test.console("wevent start tree-feller");

            // Breaking y 66 fells 66 to 69 and the diagonal branch, but not the log at 65 below.
            // That makes five oak logs dropped: the broken one, the three above it and the branch.
            alex.breakBlock(world.getBlockAt(10, 66, 10));
            test.tick(1);
            assertEquals(Material.OAK_LOG, world.getBlockAt(10, 65, 10).getType());
            for (int y = 66; y <= 69; y++) assertEquals(Material.AIR, world.getBlockAt(10, y, 10).getType());
            assertEquals(Material.AIR, world.getBlockAt(11, 69, 11).getType());
            assertEquals(5, pickUp(world).stream().filter(m -> m == Material.OAK_LOG).count());

            // Breaking the second tree's bottom log fells 66, which lies outside the claim, but
            // stops at 67, which lies inside it.
            alex.breakBlock(world.getBlockAt(20, 65, 20));
            test.tick(1);
            assertEquals(Material.AIR, world.getBlockAt(20, 66, 20).getType());
            assertEquals(Material.OAK_LOG, world.getBlockAt(20, 67, 20).getType());

            // Crop stems are no tree.
            for (int x = 30; x < 35; x++) world.getBlockAt(x, 65, 30).setType(Material.MELON_STEM);
            // The stems stand side by side, but breaking one must leave its neighbour, so stems
            // are not treated as tree blocks.
            alex.breakBlock(world.getBlockAt(30, 65, 30));
            test.tick(1);
            assertEquals(Material.MELON_STEM, world.getBlockAt(31, 65, 30).getType());
        }
    }

    @Test
    void gravityTreesDropsUnsupportedLogsAsFallingBlocks() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            StandInPlayer alex = test.join("Alex", false);
            // The first trunk spans y 65 to 68 at 10,10.
            tree(world, 10, 10, 68);
            // A branch over the tree's own leaves falls with it.
            world.getBlockAt(11, 68, 10).setType(Material.OAK_LOG);
            world.getBlockAt(11, 67, 10).setType(Material.OAK_LEAVES);
            // The second trunk spans y 65 to 68 at 20,20. Its top log touches the side log at
            // 21,68,20, which sits on a stone pillar from y 65 to 67.
            tree(world, 20, 20, 68);
            // This trunk's top rests on a stone pillar beside it, so it stays up.
            world.getBlockAt(21, 68, 20).setType(Material.OAK_LOG);
            for (int y = 65; y <= 67; y++) world.getBlockAt(21, y, 20).setType(Material.STONE);
            test.console("wevent start gravity-trees");

            // Both trunks are cut at y 66. In the first tree, 67, 68 and the branch lose support
            // and become three oak-log falling blocks; the leaves under the branch do not hold it
            // up. In the second tree nothing falls, because its top is held by the pillar.
            alex.breakBlock(world.getBlockAt(10, 66, 10));
            alex.breakBlock(world.getBlockAt(20, 66, 20));
            test.tick(1);
            assertEquals(Material.OAK_LOG, world.getBlockAt(10, 65, 10).getType());
            assertEquals(Material.AIR, world.getBlockAt(10, 67, 10).getType());
            assertEquals(Material.AIR, world.getBlockAt(10, 68, 10).getType());
            List<FallingBlock> falling = world.getEntities().stream()
                    .flatMap(e -> e instanceof FallingBlock f ? Stream.of(f) : Stream.empty()).toList();
            assertEquals(3, falling.size());
            assertTrue(falling.stream().allMatch(f -> f.getBlockData().getMaterial() == Material.OAK_LOG));
            assertEquals(Material.OAK_LOG, world.getBlockAt(20, 67, 20).getType());
        }
    }

    @Test
    void lowGravityWhileTheEventRunsAndAfterRespawn() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start low-gravity");
            // Two ticks are enough for both effects to appear after the start.
            test.tick(2);
            assertTrue(alex.hasPotionEffect(PotionEffectType.JUMP_BOOST));
            assertTrue(alex.hasPotionEffect(PotionEffectType.SLOW_FALLING));
            // Refreshed before the first effects wear off.
            test.tick(400);
            assertTrue(alex.hasPotionEffect(PotionEffectType.SLOW_FALLING));

            // After dying and respawning, alex must get jump boost again within two ticks.
            alex.die();
            alex.respawn();
            test.tick(2);
            assertTrue(alex.hasPotionEffect(PotionEffectType.JUMP_BOOST));

            // Stopping removes both effects at once, with no tick in between.
            test.console("wevent stop low-gravity");
            assertFalse(alex.hasPotionEffect(PotionEffectType.JUMP_BOOST));
            assertFalse(alex.hasPotionEffect(PotionEffectType.SLOW_FALLING));
        }
    }
}
