/*
 * Drives events through the enabled plug-in, using console and player commands, listeners for its
 * start and end events, and ticks. The setUp helper replaces every events file with the YAML
 * below, rewrites chosen config.yml values and reloads, so each test sees only these events and
 * the limits it asks for. The tests check start and stop with boss bars, rewards and cooldowns,
 * expiry with a follow-up trigger, per-player message and bar preferences, weighted picks by the
 * scheduler and its cycle timing, and restarting the scheduler after a cycle that came while it
 * was off.
 */
package com.pelsatia.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.GameRule;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;
import com.pelsatia.events.WorldEventEndEvent;
import com.pelsatia.events.WorldEventStartEvent;
import com.pelsatia.models.SchedulingConfig;
import com.pelsatia.models.WorldEvent;

import standin.StandInPlayer;

/** The event lifecycle through the enabled plug-in: commands, ticks, the scheduler's cycle and preferences. */
class EventManagerTest {

    /**
     * boost and chain start only by hand; of the scheduler's three, crowded's condition never holds here.
     * deepslate-fortune, off, keeps the bundled one from being put back.
     */
    static final String EVENTS = """
            events:
              boost:
                type: POTION_EFFECT
                enabled: false
                display-name: "Boost"
                announcement: "<gold>%event% is on</gold>"
                duration: 120
                effects: [{type: SPEED, amplifier: 1, duration: 120}]
                rewards: {xp: 50}
              chain:
                type: GAME_RULE
                enabled: false
                announcement: "&6%name% follows"
                duration: 5
                game-rules: {KEEP_INVENTORY: true}
                triggers: [{event: boost, chance: 1.0}]
              heavy:
                type: XP_MULTIPLIER
                weight: 1000
                multiplier: 2.0
              light:
                type: DURABILITY_PROTECTION
                weight: 1
              crowded:
                type: SILENT_MOBS
                weight: 1000
                mobs: [ZOMBIE]
                conditions: {min-players: 5}
              deepslate-fortune:
                type: MODIFY_BLOCK_DROPS
                enabled: false
            """;

    /** Puts this class's events in place of the bundled ones, edits config.yml ("old" -> "new") and reloads. */
    static void setUp(TestServer test, String... edits) throws Exception {
        Path folder = test.folder.resolve("WorldEvents");
        // Every existing events file is deleted, so after the reload only the events in test.yml
        // are defined.
        for (File file : folder.resolve("events").toFile().listFiles()) file.delete();
        Files.writeString(folder.resolve("events/test.yml"), EVENTS);
        String config = Files.readString(folder.resolve("config.yml"));
        // Edits come in pairs of old text and new text, and replace changes every occurrence, so
        // each search string must be unique in config.yml.
        for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
        Files.writeString(folder.resolve("config.yml"), config);
        // The reload is what makes both rewritten files take effect for the test.
        test.console("wevent reload");
    }

    @Test
    void startRunsListsAndExtendsAndStopEndsWithCooldownAndRewards() throws Exception {
        try (TestServer test = TestServer.start()) {
            setUp(test);
            List<String> fired = new ArrayList<>();
            // The listener records each start and end event by name, so the order of the calls can
            // be asserted.
            test.server.getPluginManager().registerEvents(new Listener() {
                @EventHandler public void on(WorldEventStartEvent e) { fired.add("start " + e.getEvent().getName()); }
                @EventHandler public void on(WorldEventEndEvent e) { fired.add("end " + e.getEvent().getName()); }
            }, test.plugin);
            StandInPlayer alex = test.join("Alex", false);

            test.console("wevent start boost");
            // A second start of the running boost is refused, and the reply shows the count as 1
            // out of a maximum of 5.
            assertTrue(test.console("wevent start boost").contains("Too many events are running (1/5)."));
            assertTrue(alex.hasPotionEffect(PotionEffectType.SPEED));
            assertEquals(List.of("start boost"), fired);
            assertEquals(1, alex.getBossBars().size());
            // The 120-second duration shows as 02:00 left.
            assertTrue(test.console("wevent list").contains("boost §7- 02:00 left"));
            // Twenty ticks are one second, leaving 119 seconds. Extending by 60 gives 179 seconds,
            // shown as 02:59.
            test.tick(20);
            test.console("wevent extend boost 60");
            assertTrue(test.console("wevent list").contains("boost §7- 02:59 left"));

            test.console("wevent stop boost");
            // Stopping removes the effect and the boss bar and fires the end event after the start
            // event.
            assertFalse(alex.hasPotionEffect(PotionEffectType.SPEED));
            assertEquals(List.of("start boost", "end boost"), fired);
            assertTrue(alex.getBossBars().isEmpty());
            // (?s) lets the dots match across the lines of the listing, and either 59m or 1h 0m is
            // accepted as boost's cooldown.
            assertTrue(test.console("wevent cooldowns").matches("(?s).*boost §7- (59m|1h 0m).*"));
            // The xp reward of 50 goes to Alex when the event ends, and he starts from zero.
            assertEquals(50, alex.getTotalExperience());
        }
    }

    @Test
    void anEventEndsWhenItsTimeIsUpAndItsCertainTriggerStartsTheFollowUp() throws Exception {
        try (TestServer test = TestServer.start()) {
            setUp(test);
            test.console("wevent start chain");
            test.tick(1);
            test.console("wevent start chain");
            assertTrue(test.world().getGameRuleValue(GameRule.KEEP_INVENTORY));
            // 120 ticks are six seconds, past chain's five-second duration. When chain ends, its
            // trigger with chance 1.0 starts boost, although boost is disabled for the scheduler.
            test.tick(120);
            String list = test.console("wevent list");
            assertTrue(list.contains("boost") && !list.contains("chain"), list);
            // chain's end sets keepInventory back to false.
            assertFalse(test.world().getGameRuleValue(GameRule.KEEP_INVENTORY));
        }
    }

    @Test
    void playersWhoTurnedMessagesOrTheBarOffGetNeither() throws Exception {
        try (TestServer test = TestServer.start()) {
            setUp(test);
            StandInPlayer alex = test.join("Alex", false);
            StandInPlayer bob = test.join("Bob", false);
            // toggle turns off announcements for Alex only, and togglebar turns off the bar for
            // Bob only.
            test.run(alex, "wevent toggle");
            test.run(bob, "wevent togglebar");
            // The count is taken after the toggles, so only messages sent from the start onward
            // are checked.
            int alexBefore = alex.getMessages().size();

            test.console("wevent start boost");
            // The announcement's %event% becomes the display name Boost.
            assertTrue(alex.getMessages().subList(alexBefore, alex.getMessages().size()).stream().noneMatch(m -> m.contains("Boost is on")));
            assertEquals(1, alex.getBossBars().size());
            assertTrue(bob.getMessages().stream().anyMatch(m -> m.contains("Boost is on")));
            assertTrue(bob.getBossBars().isEmpty());
            // '&' codes and an alias together: the alias still gives the event's value.
            test.console("wevent start chain");
            // chain has no display-name, so the expected text shows its key, and &6 becomes §6.
            assertTrue(bob.getMessages().contains("§6chain follows"), bob.getMessages().toString());
            // One who joins while it runs gets its bar.
            assertEquals(1, test.join("Carol", false).getBossBars().size());
        }
    }

    @Test
    void theSchedulersCyclePicksByWeightAmongEventsWhoseConditionsHoldUpToTheMaximum() throws Exception {
        try (TestServer test = TestServer.start()) {
            // The edits set both intervals to one minute, the maximum to 2 running events, two
            // events per cycle, and one second between slots.
            setUp(test, "min-interval-minutes: 30", "min-interval-minutes: 1", "max-interval-minutes: 60",
                    "max-interval-minutes: 1", "max-concurrent-events: 5", "max-concurrent-events: 2",
                    "events-per-cycle: 3", "events-per-cycle: 2", "start-delay-seconds: 5", "start-delay-seconds: 1");
            // Weights 1000 and 1: the heavy event wins nearly every pick; crowded never.
            Map<String, Integer> picks = new HashMap<>();
            // A hundred direct picks are tallied by name. heavy should get about 1000 of every
            // 1001 picks, and crowded none, because no player is online and its condition needs
            // five.
            for (int i = 0; i < 100; i++) {
                WorldEvent pick = test.plugin.getEventManager().selectRandomEventWithConditions();
                picks.merge(pick.getName(), 1, Integer::sum);
            }
            assertTrue(picks.get("heavy") >= 80 && !picks.containsKey("crowded"), picks.toString());

            // The cycle comes a minute after the reload, its second slot a second later.
            test.tick(1180);
            // 1180 ticks are 59 seconds, just short of the 1200-tick minute, so nothing has
            // started yet.
            assertTrue(test.console("wevent list").contains("No events are running"));
            // Fifty more ticks reach 1230, past both the first slot at 1200 and the second at
            // 1220.
            test.tick(50);
            String list = test.console("wevent list");
            // Both slots are filled, and the test expects light as the second event, so the
            // running heavy is not picked again.
            assertTrue(list.contains("(2/2)") && list.contains("heavy") && list.contains("light"), list);
            // With the maximum of 2 reached, even a manual start is refused.
            assertTrue(test.console("wevent start crowded").contains("Too many events are running (2/2)."));
        }
    }

    @Test
    void aCycleThatComesWhileSchedulingIsOffLetsALaterStartScheduleAgain() throws Exception {
        try (TestServer test = TestServer.start()) {
            setUp(test, "min-interval-minutes: 30", "min-interval-minutes: 1", "max-interval-minutes: 60",
                    "max-interval-minutes: 1");
            var scheduler = test.plugin.getEventScheduler();
            // The loaded config is kept, so it can be put back after scheduling is turned off.
            SchedulingConfig on = scheduler.getConfig();
            SchedulingConfig off = new SchedulingConfig();
            off.setEnabled(false);
            scheduler.setConfig(off);
            // 1201 ticks pass the one-minute cycle while scheduling is off.
            test.tick(1201);
            scheduler.setConfig(on);
            // Putting the config back and calling start must schedule again, so another minute
            // later events are running.
            scheduler.start();
            test.tick(1201);
            assertFalse(test.console("wevent list").contains("No events are running"));
        }
    }
}
