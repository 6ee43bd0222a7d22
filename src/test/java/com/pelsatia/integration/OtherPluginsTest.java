/*
 * Checks each world-event job that goes through another plug-in, first with that plug-in installed
 * through OtherPlugins before the TestServer starts. The last test installs none and expects each
 * job to be skipped with a log message and nothing severe. setUp adds this class's events and
 * captures the plug-in's log, which logged searches by substring. The at, count and throwEgg
 * helpers place players, count entities and trigger egg hits on the ground.
 */
package com.pelsatia.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import com.palmergames.bukkit.towny.TownyAPI;
import com.nexomc.nexo.api.NexoItems;
import com.pelsatia.TestServer;
import com.pelsatia.managers.EventManager;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import dev.aurelium.auraskills.api.event.skill.XpGainEvent;
import dev.lone.itemsadder.api.CustomStack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import me.angeschossen.lands.api.integration.LandsIntegration;
import me.angeschossen.lands.api.land.Area;
import me.clip.placeholderapi.PlaceholderAPI;
import me.ryanhamshire.GriefPrevention.GriefPrevention;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.Node;
import standin.StandInPlayer;
import standin.StandInWorld;
import standin.plugins.OtherPlugins;
import standin.plugins.StandInEconomy;
import standin.plugins.StandInLuckPerms;

/** The jobs that go through other plug-ins, each with its stand-in present, and without it. */
class OtherPluginsTest {

    /**
     * shout runs a console command holding a placeholder. payday pays money and three items when
     * it ends: an ItemsAdder id with amount 3, a Nexo id and a plain material. arena-speed gives
     * Speed only under its region conditions. knights spawns one wave of two mobs under
     * mythic-mobs and one through the "mythic:" prefix, so three in all, each sent the signal
     * charge.
     */
    private static final String EVENTS = """
        events:
          shout:
            type: CONSOLE_COMMAND
            duration: 60
            start-commands: ["say %worldevents_type% runs"]
          payday:
            type: CONSOLE_COMMAND
            duration: 60
            rewards: {money: 25, items: ["IA:gems:ruby:3", "NEXO:amber", "DIAMOND"]}
          arena-speed:
            type: POTION_EFFECT
            duration: 60
            effects: [{type: SPEED, amplifier: 1, duration: 60}]
            conditions: {regions: [arena], denied-regions: [jail]}
          knights:
            type: MOB_WAVE
            duration: 60
            scatter-radius: 4
            waves: [{delay: 0, mythic-mobs: {SkeletalKnight: 2}, mobs: {"mythic:SkeletalKnight": 1}, mythic-signal: charge}]
        """;

    /** Adds this class's events and returns the plug-in's log from now on. */
    private static List<LogRecord> setUp(TestServer test) throws Exception {
        // The events are added first, so the returned log holds only records from later steps.
        test.addEvents(EVENTS);
        // A CopyOnWriteArrayList lets records be appended while a test streams over the list.
        List<LogRecord> log = new CopyOnWriteArrayList<>();
        // The handler sits on the plug-in's own logger. flush and close do nothing because records
        // are only kept in memory.
        test.plugin.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord r) { log.add(r); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        return log;
    }

    private static Location at(StandInWorld world, int x, int z) {
        // Centres on the block and stands one above StandInWorld.GROUND. For example, (105, 105)
        // gives x 105.5, z 105.5.
        return new Location(world, x + 0.5, StandInWorld.GROUND + 1, z + 0.5);
    }

    private static long count(StandInWorld world, EntityType type) {
        return world.getEntities().stream().filter(e -> e.getType() == type).count();
    }

    private static boolean logged(List<LogRecord> log, String text) {
        // Matches on the raw message text of each record, with no formatting applied.
        return log.stream().anyMatch(r -> r.getMessage().contains(text));
    }

    /** Throws an egg from where the player stands onto the ground there. */
    private static void throwEgg(StandInPlayer player, Location where) {
        // The teleport comes first, so the egg is thrown from the spot, and it hits the block just
        // under the player's feet.
        player.teleport(where);
        player.throwEgg().hit(where.getBlock().getRelative(0, -1, 0));
    }

    @Test
    void placeholdersAnswerWithAndWithoutAnEventAndExpandInConsoleCommands() throws Exception {
        try (TestServer test = TestServer.start(server -> OtherPlugins.installPlaceholderAPI())) {
            List<LogRecord> log = setUp(test);
            StandInPlayer alex = test.join("Alex", false);
            String all = "%worldevents_active%|%worldevents_active_plain%|%worldevents_type%|%worldevents_time%|%worldevents_next_run%";
            // With no event running, every name shows "&7None" and the time shows 00:00. The next
            // run still shows minutes and seconds, and a failure prints the real expansion.
            assertTrue(PlaceholderAPI.setPlaceholders(alex, all).matches("&7None\\|&7None\\|&7None\\|00:00\\|\\d+m \\d+s"),
                PlaceholderAPI.setPlaceholders(alex, all));

            test.console("wevent start acid-rain");
            // The leading .* allows colour codes before the display name. The duration shows as
            // 05:00.
            assertTrue(PlaceholderAPI.setPlaceholders(alex, all).matches(".*Acid Rain\\|Acid Rain\\|ACID_RAIN\\|05:00\\|\\d+m \\d+s"),
                PlaceholderAPI.setPlaceholders(alex, all));
            // With no player (a global or console context) the values come all the same.
            assertEquals("ACID_RAIN", PlaceholderAPI.setPlaceholders(null, "%worldevents_type%"));

            test.console("wevent start shout");
            // acid-rain is still running when shout starts, so the type placeholder expands to
            // both types joined by ", ".
            assertTrue(logged(log, "Executed start command: say ACID_RAIN, CONSOLE_COMMAND runs"));
        }
    }

    @Test
    void endOfEventRewardsPayVaultMoneyAndItemsAdderAndNexoItems() throws Exception {
        // A one-element array lets the start lambda hand back the economy, since locals captured
        // by a lambda must be effectively final.
        StandInEconomy[] economy = new StandInEconomy[1];
        try (TestServer test = TestServer.start(server -> {
            economy[0] = OtherPlugins.installVault();
            OtherPlugins.installItemsAdder();
            OtherPlugins.installNexo();
        })) {
            setUp(test);
            // Both ids are registered before payday ends, so they resolve when its rewards are
            // paid.
            CustomStack.register("gems:ruby", new ItemStack(Material.EMERALD));
            NexoItems.register("amber", new ItemStack(Material.GOLD_INGOT));
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start payday");
            test.console("wevent stop payday");
            // Rewards are paid on stop. The balance is 25.0, slot 0 holds three emeralds for the
            // ruby and slot 1 one gold ingot for the amber.
            assertEquals(25.0, economy[0].getBalance(alex));
            assertEquals(new ItemStack(Material.EMERALD, 3), alex.getInventory().getItem(0));
            assertEquals(new ItemStack(Material.GOLD_INGOT), alex.getInventory().getItem(1));
        }
    }

    @Test
    void regionLimitedEventStartsOnlyWhereItsRegionHoldsAndNotInADeniedOne() throws Exception {
        try (TestServer test = TestServer.start(server -> OtherPlugins.installWorldGuard())) {
            setUp(test);
            RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(test.world()));
            // arena covers x and z 100 to 120, and jail is its corner from 110 to 120. So (115,
            // 115) is in both regions, while (105, 105) is in arena only.
            regions.addRegion(new ProtectedCuboidRegion("arena", BlockVector3.at(100, 0, 100), BlockVector3.at(120, 255, 120)));
            regions.addRegion(new ProtectedCuboidRegion("jail", BlockVector3.at(110, 0, 110), BlockVector3.at(120, 255, 120)));
            EventManager events = test.plugin.getEventManager();
            StandInPlayer bea = test.join("Bea", false);
            StandInPlayer cy = test.join("Cy", false);
            cy.teleport(at(test.world(), 115, 115));
            // One player is outside both regions and the other stands in the denied jail, so the
            // scheduled start returns false.
            assertFalse(events.startScheduledEvent(test.plugin.getConfigManager().getEventByName("arena-speed")));

            StandInPlayer alex = test.join("Alex", false);
            alex.teleport(at(test.world(), 105, 105));
            // Once a player stands in arena outside jail, the start succeeds. Only that player
            // gets Speed; the player outside and the one in jail do not.
            assertTrue(events.startScheduledEvent(test.plugin.getConfigManager().getEventByName("arena-speed")));
            assertTrue(alex.hasPotionEffect(PotionEffectType.SPEED));
            assertFalse(bea.hasPotionEffect(PotionEffectType.SPEED));
            assertFalse(cy.hasPotionEffect(PotionEffectType.SPEED));
        }
    }

    @Test
    void explosionsAreRefusedInRegionsClaimsTownsAndLands() throws Exception {
        try (TestServer test = TestServer.start(server -> {
            OtherPlugins.installWorldGuard();
            OtherPlugins.installGriefPrevention();
            OtherPlugins.installTowny();
            OtherPlugins.installLands();
        })) {
            StandInWorld world = test.world();
            ProtectedCuboidRegion mine = new ProtectedCuboidRegion("mine", BlockVector3.at(100, 0, 0), BlockVector3.at(110, 255, 10));
            // Denying OTHER_EXPLOSION is what makes this region refuse the event's blast.
            mine.setFlag(Flags.OTHER_EXPLOSION, StateFlag.State.DENY);
            WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world)).addRegion(mine);
            // The four zones span x 100 to 110, 200 to 210, 300 to 310 and 400 to 410, with z 0 to
            // 10. Each egg lands at x + 5 and z 5, in a zone's middle.
            GriefPrevention.instance.dataStore.addClaim(at(world, 200, 0), at(world, 210, 10));
            TownyAPI.getInstance().addTown(at(world, 300, 0), at(world, 310, 10));
            LandsIntegration.AREAS.add(new Area(at(world, 400, 0), at(world, 410, 10)));
            test.console("wevent start volatile-chickens");
            StandInPlayer alex = test.join("Alex", false);
            for (int x : new int[] {105, 205, 305, 405}) {
                throwEgg(alex, at(world, x, 5));
            }
            // No TNT appears in any of the four protected zones. One egg at (5, 5), outside them
            // all, makes exactly one.
            assertEquals(0, count(world, EntityType.TNT));
            throwEgg(alex, at(world, 5, 5));
            assertEquals(1, count(world, EntityType.TNT));

            // hooks.griefprevention.ignore-claims lets events through claims (read at enable).
            Path config = test.folder.resolve("WorldEvents/config.yml");
            // Plain text replacement, so the config must contain "ignore-claims: false" exactly;
            // otherwise nothing changes and the final assertion fails.
            Files.writeString(config, Files.readString(config).replace("ignore-claims: false", "ignore-claims: true"));
            // Only GriefPrevention is installed again, and its claim has to be added again on the
            // new server.
            test.restart(server -> OtherPlugins.installGriefPrevention());
            GriefPrevention.instance.dataStore.addClaim(at(test.world(), 200, 0), at(test.world(), 210, 10));
            test.console("wevent start volatile-chickens");
            throwEgg(test.join("Bea", false), at(test.world(), 205, 5));
            // With claims ignored, the egg thrown inside the claim now makes a TNT.
            assertEquals(1, count(test.world(), EntityType.TNT));
        }
    }

    @Test
    void mythicMobsWaveScattersItsMobsAndSignalsThem() throws Exception {
        // SkeletalKnight is registered as a skeleton, which is how the spawned mobs are counted
        // afterwards.
        try (TestServer test = TestServer.start(server -> OtherPlugins.installMythicMobs().register("SkeletalKnight", EntityType.SKELETON))) {
            setUp(test);
            Location alex = test.join("Alex", false).getLocation();
            test.console("wevent start knights");
            // Two ticks let the wave with delay 0 spawn.
            test.tick(2);
            Collection<ActiveMob> mobs = MythicBukkit.inst().getMobManager().getActiveMobs();
            // 2 from mythic-mobs plus 1 from the prefixed key make 3. Each mob's signals must be
            // exactly ["charge"].
            assertEquals(3, mobs.size());
            assertTrue(mobs.stream().allMatch(mob -> mob.getSignals().equals(List.of("charge"))));
            List<Location> spots = test.world().getEntities().stream()
                    .filter(e -> e.getType() == EntityType.SKELETON).map(e -> e.getLocation().getBlock().getLocation()).toList();
            assertEquals(3, spots.size());
            // Every mob must be within scatter-radius 4 of the player on x and z. At least two
            // distinct blocks rule out all three standing on one spot.
            assertTrue(spots.stream().allMatch(at -> Math.abs(at.getX() - alex.getBlockX()) <= 4 && Math.abs(at.getZ() - alex.getBlockZ()) <= 4));
            assertTrue(new HashSet<>(spots).size() > 1, spots::toString);
        }
    }

    @Test
    void structureDropPastesASchematicAndRestoresIt() throws Exception {
        try (TestServer test = TestServer.start(server -> OtherPlugins.installWorldEdit())) {
            // Sponge v2: a gold block with glowstone on top.
            CompoundBinaryTag schematic = CompoundBinaryTag.builder().putInt("Version", 2)
                .putShort("Width", (short) 1).putShort("Height", (short) 2).putShort("Length", (short) 1)
                .put("Palette", CompoundBinaryTag.builder().putInt("minecraft:gold_block", 0).putInt("minecraft:glowstone", 1).build())
                .putByteArray("BlockData", new byte[] {0, 1}).build();
            // Palette ids 0 and 1 are gold and glowstone. With width and length 1, BlockData {0,
            // 1} puts gold at y 0 and glowstone at y 1. The file is written as gzip before the
            // event starts.
            BinaryTagIO.writer().write(schematic, test.folder.resolve("WorldEvents/schematics/supply_crate.schem"), BinaryTagIO.Compression.GZIP);
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start supply-drop");
            test.tick(2);
            // The first "x, y, z" triple of integers in the player's messages is read as the gold
            // block's position.
            Matcher where = Pattern.compile("(-?\\d+), (-?\\d+), (-?\\d+)").matcher(String.join("\n", alex.getMessages()));
            assertTrue(where.find(), alex.getMessages().toString());
            var gold = test.world().getBlockAt(Integer.parseInt(where.group(1)), Integer.parseInt(where.group(2)), Integer.parseInt(where.group(3)));
            assertEquals(Material.GOLD_BLOCK, gold.getType());
            assertEquals(Material.GLOWSTONE, gold.getRelative(0, 1, 0).getType());

            test.console("wevent stop supply-drop");
            test.tick(1);
            // One tick after the stop, both pasted blocks are air again.
            assertEquals(Material.AIR, gold.getType());
            assertEquals(Material.AIR, gold.getRelative(0, 1, 0).getType());
        }
    }

    @Test
    void temporaryPermissionIsGrantedToPlayersAndLateJoinersAndRevoked() throws Exception {
        StandInLuckPerms[] luckPerms = new StandInLuckPerms[1];
        // Same one-element array as above, so the lambda can return the LuckPerms instance.
        try (TestServer test = TestServer.start(server -> luckPerms[0] = OtherPlugins.installLuckPerms())) {
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start fly-time");
            // The node is given to players online at the start and also to those who join while
            // the event runs.
            assertTrue(luckPerms[0].hasPermission(alex.getUniqueId(), "essentials.fly"));
            StandInPlayer bea = test.join("Bea", false);
            assertTrue(luckPerms[0].hasPermission(bea.getUniqueId(), "essentials.fly"));

            test.server.removePlayer(alex);
            // A player who leaves loses the node at once, before the event stops.
            assertFalse(luckPerms[0].hasPermission(alex.getUniqueId(), "essentials.fly"));
            test.console("wevent stop fly-time");
            assertFalse(luckPerms[0].hasPermission(bea.getUniqueId(), "essentials.fly"));

            // Bea holds the permission for good: the event's node neither replaces nor takes it.
            LuckPermsProvider.get().getUserManager().getUser(bea.getUniqueId()).data().add(Node.builder("essentials.fly").build());
            // Bea's own permanent node survives an event start and stop.
            test.console("wevent start fly-time");
            test.console("wevent stop fly-time");
            assertTrue(luckPerms[0].hasPermission(bea.getUniqueId(), "essentials.fly"));
        }
    }

    @Test
    void auraSkillsXpIsMultipliedWhileTheEventRuns() throws Exception {
        try (TestServer test = TestServer.start(server -> OtherPlugins.installAuraSkills())) {
            StandInPlayer alex = test.join("Alex", false);
            test.console("wevent start double-xp");
            XpGainEvent gain = new XpGainEvent(alex, 15);
            test.server.getPluginManager().callEvent(gain);
            // A 15 gain becomes 30 while double-xp runs and stays 15 after it stops.
            assertEquals(30, gain.getAmount());

            test.console("wevent stop double-xp");
            gain = new XpGainEvent(alex, 15);
            test.server.getPluginManager().callEvent(gain);
            assertEquals(15, gain.getAmount());
        }
    }

    @Test
    void debugReportsFloodgate() throws Exception {
        try (TestServer test = TestServer.start(server -> OtherPlugins.installFloodgate())) {
            // The status line carries § colour codes, so the match must include them.
            assertTrue(test.console("wevent debug").contains("Floodgate: §a✓ Active"));
        }
    }

    @Test
    void withoutTheOtherPluginsTheirJobsAreSkippedWithoutError() throws Exception {
        try (TestServer test = TestServer.start()) {
            List<LogRecord> log = setUp(test);
            StandInWorld world = test.world();
            StandInPlayer alex = test.join("Alex", false);
            assertTrue(test.console("wevent debug").contains("Floodgate: §c✗ Not Found"));

            // Console commands keep their placeholders; money and custom items are not given.
            test.console("wevent start shout");
            // With no expansion available, the command is logged with its placeholder untouched.
            assertTrue(logged(log, "Executed start command: say %worldevents_type% runs"));
            test.console("wevent start payday");
            test.console("wevent stop payday");
            assertTrue(logged(log, "no Vault economy provider"));
            assertTrue(logged(log, "ItemsAdder is not installed"));
            assertTrue(logged(log, "Nexo is not installed"));
            // Only the plain DIAMOND reward arrives; no emerald or gold ingot stands in for the
            // custom items.
            assertTrue(alex.getInventory().contains(Material.DIAMOND));
            assertFalse(alex.getInventory().contains(Material.EMERALD) || alex.getInventory().contains(Material.GOLD_INGOT));

            // A region filter fails closed.
            alex.teleport(at(world, 105, 105));
            // With no region plug-in, the region condition refuses. The scheduled start returns
            // false, and even a console start gives no Speed.
            assertFalse(test.plugin.getEventManager().startScheduledEvent(test.plugin.getConfigManager().getEventByName("arena-speed")));
            test.console("wevent start arena-speed");
            assertFalse(alex.hasPotionEffect(PotionEffectType.SPEED));

            // Eggs explode anywhere; no mythic mob, schematic or permission; AuraSkills gains unchanged.
            test.console("wevent start volatile-chickens");
            // This spot would be a claim in the earlier test, but with no protection plug-in the
            // egg makes a TNT.
            throwEgg(alex, at(world, 205, 5));
            assertEquals(1, count(world, EntityType.TNT));
            // Stops the running event before the next batch is started.
            test.console("wevent stop");
            test.console("wevent start knights");
            test.console("wevent start supply-drop");
            test.console("wevent start fly-time");
            test.console("wevent start double-xp");
            // Two ticks for the wave and the drop to run their first step.
            test.tick(2);
            assertTrue(logged(log, "uses 'mythic-mobs' but MythicMobs is not installed"));
            assertEquals(0, count(world, EntityType.SKELETON));
            assertTrue(logged(log, "STRUCTURE_DROP requires WorldEdit"));
            assertTrue(logged(log, "No effect handler for type TEMPORARY_PERMISSION"));
            XpGainEvent gain = new XpGainEvent(alex, 15);
            test.server.getPluginManager().callEvent(gain);
            assertEquals(15, gain.getAmount());
            // No record may be SEVERE or carry a throwable, so each skipped job fails softly.
            assertNull(log.stream().filter(r -> r.getLevel() == Level.SEVERE || r.getThrown() != null).findFirst().orElse(null));
        }
    }
}
