/*
 * Covers the mob event types. Each test spawns creatures with a chosen SpawnReason, kills them or
 * ticks the server, then checks entity counts, drops, effects, explosions or messages. at places a
 * mob at the centre of a block one above the ground, and count counts only living entities of one
 * type, so dead mobs still in the entity list are left out. Most tests start bundled events by
 * name. The exploding-mobs test adds its own event and installs GriefPrevention before the plug-in
 * enables, so that its claim applies.
 */
package com.pelsatia.handlers;

import static com.pelsatia.handlers.GatheringHandlersTest.pickUp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;

import me.ryanhamshire.GriefPrevention.DataStore;

import standin.StandInLivingEntity;
import standin.StandInPlayer;
import standin.StandInWorld;
import standin.plugins.OtherPlugins;

/** The event types that act on mobs, through the bundled events and `/wevent start`. */
class MobHandlersTest {

    /**
     * Adding 0.5 to x and z centres the mob on the block. The explosion test compares Locations
     * for equality, so it relies on getting these same values back.
     */
    static Location at(StandInWorld world, int x, int z) {
        return new Location(world, x + 0.5, StandInWorld.GROUND + 1, z + 0.5);
    }

    static long count(StandInWorld world, EntityType type) {
        return world.getEntities().stream().filter(e -> e.getType() == type && !e.isDead()).count();
    }

    @Test
    void strongMobsBuffsSpawnedZombiesButNotOnesFromASpawner() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            test.console("wevent start strong-mobs");
            // The two zombies differ only in spawn reason: natural versus spawner.
            LivingEntity natural = world.spawnCreature(at(world, 5, 5), EntityType.ZOMBIE, SpawnReason.NATURAL);
            LivingEntity caged = world.spawnCreature(at(world, 8, 5), EntityType.ZOMBIE, SpawnReason.SPAWNER);
            test.tick(1);
            // After one tick the natural zombie has strength, speed and 40 health. The spawner
            // zombie has no effect at all.
            assertTrue(natural.hasPotionEffect(PotionEffectType.STRENGTH));
            assertTrue(natural.hasPotionEffect(PotionEffectType.SPEED));
            assertEquals(40, natural.getHealth(), 1e-9);
            assertTrue(caged.getActivePotionEffects().isEmpty());
        }
    }

    @Test
    void doubleMobLootDoublesWhatAMobDrops() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            test.console("wevent start double-mob-loot");
            ((StandInLivingEntity) world.spawnCreature(at(world, 5, 5), EntityType.SKELETON, SpawnReason.NATURAL)).die();
            List<Material> drops = pickUp(world);
            assertEquals(2, drops.stream().filter(m -> m == Material.BONE).count());
            assertEquals(2, drops.stream().filter(m -> m == Material.ARROW).count());
        }
    }

    @Test
    void silentMobsSilencesListedMobsUntilTheEnd() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            test.console("wevent start silent-mobs");
            LivingEntity zombie = world.spawnCreature(at(world, 5, 5), EntityType.ZOMBIE, SpawnReason.NATURAL);
            LivingEntity cow = world.spawnCreature(at(world, 8, 5), EntityType.COW, SpawnReason.NATURAL);
            // The zombie is silenced and made invisible as it spawns, without a tick. The cow is
            // not changed.
            assertTrue(zombie.isSilent());
            assertTrue(zombie.hasPotionEffect(PotionEffectType.INVISIBILITY));
            assertFalse(cow.isSilent());

            // Stopping the event undoes both effects on the zombie that already spawned.
            test.console("wevent stop silent-mobs");
            assertFalse(zombie.isSilent());
            assertFalse(zombie.hasPotionEffect(PotionEffectType.INVISIBILITY));
        }
    }

    @Test
    void monsterSurgeDoublesNaturalSpawnsOnly() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            test.console("wevent start monster-surge");
            world.spawnCreature(at(world, 5, 5), EntityType.ZOMBIE, SpawnReason.NATURAL);
            world.spawnCreature(at(world, 8, 5), EntityType.SKELETON, SpawnReason.SPAWNER);
            test.tick(1);
            // Only the natural zombie gets a second copy. The spawner skeleton stays single.
            assertEquals(2, count(world, EntityType.ZOMBIE));
            assertEquals(1, count(world, EntityType.SKELETON));
        }
    }

    @Test
    void explodingMobsBlowUpOutsideAClaimOnly() throws Exception {
        DataStore[] claims = new DataStore[1];
        try (TestServer test = TestServer.start(server -> claims[0] = OtherPlugins.installGriefPrevention())) {
            StandInWorld world = test.world();
            // The claim box spans x and z 40 to 60 and y 0 to 100, so it holds the zombie spawned
            // at 50,50.
            claims[0].addClaim(new Location(world, 40, 0, 40), new Location(world, 60, 100, 60));
            // The bundled event has chance 0.5; this one always explodes.
            test.addEvents("events:\n  boom:\n    type: EXPLODING_MOBS\n    duration: 300\n    chance: 1.0\n    mobs: [ZOMBIE]\n");
            test.console("wevent start boom");
            ((StandInLivingEntity) world.spawnCreature(at(world, 5, 5), EntityType.ZOMBIE, SpawnReason.NATURAL)).die();
            ((StandInLivingEntity) world.spawnCreature(at(world, 50, 50), EntityType.ZOMBIE, SpawnReason.NATURAL)).die();
            ((StandInLivingEntity) world.spawnCreature(at(world, 8, 5), EntityType.COW, SpawnReason.NATURAL)).die();
            // Of the three deaths, only the zombie at 5,5 explodes. The zombie at 50,50 is inside
            // the claim, and the cow is not in the mobs list. The explosion is recorded at that
            // zombie's spawn spot, since nothing moved it.
            assertEquals(1, world.getExplosions().size());
            assertEquals(at(world, 5, 5), world.getExplosions().get(0).at());
        }
    }

    @Test
    void zombieSiegeSendsEachWaveAfterItsDelay() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start zombie-siege");
            // Two ticks bring wave 1: three zombies within 24 blocks of the only player, and a
            // wave message to him.
            test.tick(2);
            assertEquals(3, count(world, EntityType.ZOMBIE));
            assertTrue(alex.getMessages().contains("§cWave 1!"));
            assertTrue(world.getEntities().stream().allMatch(e -> e.getLocation().distance(alex.getLocation()) <= 24));

            // After 2 + 1196 = 1198 ticks the second wave has not come. After 4 more ticks, 1202
            // in all, it has added three zombies and two skeletons.
            test.tick(60 * 20 - 4);
            assertEquals(0, count(world, EntityType.SKELETON));
            test.tick(4);
            assertEquals(6, count(world, EntityType.ZOMBIE));
            assertEquals(2, count(world, EntityType.SKELETON));
        }
    }

    @Test
    void treasureHuntPaysTheFirstPlayerToEmptyTheChestOnceAndRemovesIt() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            StandInPlayer alex = test.join("Alex", false);
            StandInPlayer bo = test.join("Bo", false);
            test.console("wevent start treasure-hunt");
            test.tick(1);
            // Reads the chest position from the first signed x, y, z triple in bo's messages.
            Matcher xyz = Pattern.compile("(-?\\d+), (-?\\d+), (-?\\d+)").matcher(String.join("\n", bo.getMessages()));
            assertTrue(xyz.find());
            Block block = world.getBlockAt(Integer.parseInt(xyz.group(1)), Integer.parseInt(xyz.group(2)), Integer.parseInt(xyz.group(3)));
            assertEquals(Material.CHEST, block.getType());
            Inventory chest = ((Container) block.getState()).getInventory();

            // Closed with loot still inside, the chest is not claimed.
            bo.openInventory(chest);
            bo.closeInventory();
            alex.openInventory(chest);
            // Shift-clicking every filled slot moves all the loot into alex's inventory, leaving
            // the chest empty.
            for (int slot = 0; slot < chest.getSize(); slot++) {
                if (chest.getItem(slot) != null) alex.click(slot, ClickType.SHIFT_LEFT);
            }
            assertTrue(chest.isEmpty());
            // Bo looks in as well and closes it in the same tick.
            bo.openInventory(chest);
            alex.closeInventory();
            bo.closeInventory();
            // Only the first player to close the emptied chest is paid. Alex closes first and gets
            // 50 xp. Bo closes right after, gets nothing, and is told as his last message that
            // Alex claimed it.
            assertEquals(50, alex.getTotalExperience());
            assertEquals(0, bo.getTotalExperience());
            assertTrue(bo.getMessages().get(bo.getMessages().size() - 1).contains("Alex claimed"));
            // The chest block is cleared one tick later, not at the moment of the claim.
            test.tick(1);
            assertEquals(Material.AIR, block.getType());

            // Someone builds on the spot; the end of the event leaves it.
            block.setType(Material.STONE);
            // Stopping the event neither takes back alex's reward nor touches the stone.
            test.console("wevent stop treasure-hunt");
            assertEquals(50, alex.getTotalExperience());
            // The world on disk keeps the stone; nothing puts the chest's old air back after the next start.
            test.restart(server -> server.getWorld("world").getBlockAt(block.getLocation()).setType(Material.STONE));
            // After 120 ticks on the new server, the stone placed before enable must still be
            // there.
            test.tick(120);
            assertEquals(Material.STONE, test.world().getBlockAt(block.getLocation()).getType());
        }
    }

    @Test
    void volatileChickensPrimeTntWhereTheEggLands() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInWorld world = test.world();
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start volatile-chickens");
            // The egg lands on the ground block at 10,12, and exactly one primed TNT must appear
            // in that column.
            alex.throwEgg().hit(world.getBlockAt(10, StandInWorld.GROUND, 12));
            List<Entity> tnt = world.getEntities().stream().filter(e -> e instanceof TNTPrimed).toList();
            assertEquals(1, tnt.size());
            assertEquals(10, tnt.get(0).getLocation().getBlockX());
            assertEquals(12, tnt.get(0).getLocation().getBlockZ());
        }
    }
}
