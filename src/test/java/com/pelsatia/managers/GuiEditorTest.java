/*
 * Drives the chest editor as an operator would, by clicking top-inventory slots with a given click
 * type and answering chat prompts. Helpers tick after each click or answer so the menu's reaction
 * has run before the next check. Menus are found by plain-text titles and event icons by a
 * persistent tag. Changes are checked after a reload, which shows they were saved to file and not
 * only held in memory. The tests cover starting, stopping and toggling from the list, a
 * range-checked duration, keeping untouched keys on save, creating and deleting an event, adding a
 * loot-pool entry and choosing a pool.
 */
package com.pelsatia.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import com.pelsatia.TestServer;
import com.pelsatia.models.LootPool;
import com.pelsatia.models.WorldEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import standin.StandInPlayer;

/** The chest editor (/wevent editor) as an operator clicks through it and answers its chat prompts. */
class GuiEditorTest {

    private static String plain(net.kyori.adventure.text.Component text) {
        // Titles and names are compared as plain text, so colours and styles do not affect the
        // checks.
        return PlainTextComponentSerializer.plainText().serialize(text);
    }

    private static String title(StandInPlayer player) {
        return plain(player.getOpenInventory().title());
    }

    private static ItemStack item(StandInPlayer player, int slot) {
        // Slots refer to the open menu's top inventory, not to the player's own items.
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    private static void click(TestServer test, StandInPlayer player, int slot, ClickType type) {
        player.click(slot, type);
        // One tick after each click lets the menu's scheduled reaction run before the caller
        // checks anything.
        test.tick(1);
    }

    /** Answers the open chat prompt; the callback's reopen goes through two scheduled tasks. */
    private static String answer(TestServer test, StandInPlayer player, String text) {
        // Only messages sent after this count are returned, joined with newlines.
        int before = player.getMessages().size();
        player.chat(text);
        test.tick(2);
        List<String> got = player.getMessages();
        return String.join("\n", got.subList(before, got.size()));
    }

    /** Opens the event list from the main menu. */
    private static void openList(TestServer test, StandInPlayer player) {
        test.run(player, "wevent editor");
        test.tick(1);
        // Slot 11 of the main menu opens the event list.
        click(test, player, 11, ClickType.LEFT);
    }

    /** The list slot holding the event's icon, found by its gui_event_name tag. */
    private static int slotOf(TestServer test, StandInPlayer player, String event) {
        NamespacedKey key = new NamespacedKey(test.plugin, "gui_event_name");
        // Only the first 36 slots are searched, so the event must appear on the list's first page.
        // Otherwise the AssertionError fails the test with the event's name.
        for (int slot = 0; slot < 36; slot++) {
            ItemStack icon = item(player, slot);
            if (icon != null && icon.hasItemMeta()
                    && event.equals(icon.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING)))
                return slot;
        }
        throw new AssertionError(event + " not in the list");
    }

    private static void openEvent(TestServer test, StandInPlayer player, String event) {
        openList(test, player);
        click(test, player, slotOf(test, player, event), ClickType.LEFT);
    }

    @Test
    void listStartsStopsAndTogglesAnEvent() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", true);
            openList(test, alex);
            assertTrue(title(alex).startsWith("Events 1/"), title(alex));
            EventManager events = test.plugin.getEventManager();
            // On the list, shift-left starts the clicked event and shift-right stops it.
            click(test, alex, slotOf(test, alex, "acid-rain"), ClickType.SHIFT_LEFT);
            assertTrue(events.isEventActive("acid-rain"));
            click(test, alex, slotOf(test, alex, "acid-rain"), ClickType.SHIFT_RIGHT);
            assertFalse(events.isEventActive("acid-rain"));
            // Five more running events reach the maximum of 5, so the next start is refused with a
            // Not started message.
            for (String name : List.of("the-mist", "double-xp", "silent-mobs", "keep-inventory", "tree-feller"))
                test.console("wevent start " + name);
            click(test, alex, slotOf(test, alex, "acid-rain"), ClickType.SHIFT_LEFT);
            assertFalse(events.isEventActive("acid-rain"));
            assertTrue(alex.getMessages().get(alex.getMessages().size() - 1).contains("Not started: Acid Rain"));

            // A right click turns the event's enabled flag off. The reload shows that the change
            // was written to its file.
            click(test, alex, slotOf(test, alex, "acid-rain"), ClickType.RIGHT);
            test.console("wevent reload");
            assertFalse(test.plugin.getConfigManager().getEventByName("acid-rain").isEnabled());
        }
    }

    @Test
    void durationIsTypedInChatWithinItsRange() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", true);
            ConfigManager config = test.plugin.getConfigManager();
            int before = config.getEventByName("acid-rain").getDuration();
            openEvent(test, alex, "acid-rain");
            assertTrue(title(alex).startsWith("Editing"), title(alex));

            click(test, alex, 12, ClickType.LEFT);
            // 86401 is one more than the 86400-second maximum, so the duration stays unchanged and
            // the editor reopens.
            assertTrue(answer(test, alex, "86401").contains("Duration must be 1-86400 seconds"));
            assertEquals(before, config.getEventByName("acid-rain").getDuration());
            assertTrue(title(alex).startsWith("Editing"), title(alex));

            click(test, alex, 12, ClickType.LEFT);
            String got = answer(test, alex, "120");
            // The typed answer is taken by the prompt and not broadcast as a chat line.
            assertFalse(got.contains("<Alex>"), "the answer is not broadcast");
            test.console("wevent reload");
            assertEquals(120, config.getEventByName("acid-rain").getDuration());
        }
    }

    @Test
    void anEditKeepsTheEventsTriggersAndAmbientSound() throws Exception {
        try (TestServer test = TestServer.start()) {
            test.addEvents("""
                    events:
                      chained:
                        type: ACID_RAIN
                        duration: 60
                        ambient-volume: 0.5
                        triggers:
                          - event: the-mist
                            chance: 0.25
                    """);
            StandInPlayer alex = test.join("Alex", true);
            openEvent(test, alex, "chained");
            // Slot 14 prompts for the weight, and 7 is typed in.
            click(test, alex, 14, ClickType.LEFT);
            answer(test, alex, "7");
            test.console("wevent reload");
            WorldEvent event = test.plugin.getConfigManager().getEventByName("chained");
            assertEquals(7, event.getWeight());
            // Saving the edit keeps keys the edit did not touch, such as the ambient volume and
            // the trigger with its chance.
            assertEquals(0.5f, event.getAmbientVolume());
            assertEquals("the-mist", event.getTriggers().get(0).getEventName());
            assertEquals(0.25, event.getTriggers().get(0).getChance());
        }
    }

    @Test
    void createsAnEventByTypeAndNameAndDeletesIt() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", true);
            ConfigManager config = test.plugin.getConfigManager();
            test.run(alex, "wevent editor");
            test.tick(1);
            // Slot 13 of the main menu leads to creation, where slot 0 asks for a name. A name
            // that is already used is refused.
            click(test, alex, 13, ClickType.LEFT);
            click(test, alex, 0, ClickType.LEFT);
            assertTrue(answer(test, alex, "acid-rain").contains("already exists"));

            click(test, alex, 0, ClickType.LEFT);
            answer(test, alex, "My Event");
            // The name My Event is stored as the key my_event.
            assertNotNull(config.getEventByName("my_event"));
            assertTrue(title(alex).startsWith("Editing"), title(alex));

            // On the editing screen slot 41 deletes only with shift-left. The click on slot 11 of
            // the screen that follows completes the deletion, which the reload confirms.
            click(test, alex, 41, ClickType.LEFT);
            assertTrue(title(alex).startsWith("Editing"), "a plain click does not delete");
            click(test, alex, 41, ClickType.SHIFT_LEFT);
            click(test, alex, 11, ClickType.LEFT);
            test.console("wevent reload");
            assertNull(config.getEventByName("my_event"));
        }
    }

    @Test
    void addsAnEntryToALootPoolAndKeepsTheOthersCustomData() throws Exception {
        try (TestServer test = TestServer.start()) {
            // The pool file carries custom data on its one entry, so the test can check that it
            // survives the save.
            Files.writeString(test.folder.resolve("WorldEvents/loot-pools/diamond.yml"),
                    "items:\n  - {item: DIAMOND, amount: 1, custom-data: {tier: rare}}\n");
            test.console("wevent reload");
            StandInPlayer alex = test.join("Alex", true);
            test.run(alex, "wevent editor lootpool");
            test.tick(1);
            click(test, alex, 0, ClickType.LEFT);
            assertTrue(title(alex).contains("diamond"), title(alex));
            click(test, alex, 49, ClickType.LEFT);
            // The answer IRON_INGOT:1-3:50:10 gives item IRON_INGOT, amounts 1 to 3, chance 50
            // read as 0.5, and weight 10.
            answer(test, alex, "IRON_INGOT:1-3:50:10");

            test.console("wevent reload");
            List<LootPool.LootEntry> entries = test.plugin.getLootPoolManager().getLootPool("diamond").getEntries();
            LootPool.LootEntry added = entries.get(entries.size() - 1);
            assertEquals(List.of("IRON_INGOT", 1, 3, 0.5, 10.0), List.of(added.getItemId(), added.getMinAmount(),
                    added.getMaxAmount(), added.getChance(), added.getWeight()));
            // Entries are shown one per slot in list order, so the new entry's icon sits at the
            // last index.
            assertEquals(Material.IRON_INGOT, item(alex, entries.size() - 1).getType());
            // The first entry keeps its custom data after the file is rewritten.
            assertEquals(Map.of("tier", "rare"), entries.get(0).getCustomData());
        }
    }

    @Test
    void selectorShowsThePoolsAndSetsTheEventsPool() throws Exception {
        try (TestServer test = TestServer.start()) {
            StandInPlayer alex = test.join("Alex", true);
            openEvent(test, alex, "treasure-hunt");
            // Slot 52 of the event editor opens the pool selector, which lists the pool names from
            // slot 0 in the order below.
            click(test, alex, 52, ClickType.LEFT);
            assertEquals("Select Loot Pool", title(alex));
            List<String> pools = List.of("diamond", "iron", "misc", "potions", "treasure", "weapons");
            for (int slot = 0; slot < pools.size(); slot++) {
                assertEquals(pools.get(slot), plain(item(alex, slot).getItemMeta().displayName()));
            }
            // The dark oak door in slot 9 goes back to the rewards screen without choosing a pool.
            assertEquals(Material.DARK_OAK_DOOR, item(alex, 9).getType());
            click(test, alex, 9, ClickType.LEFT);
            assertTrue(title(alex).contains("Rewards"), title(alex));
            openEvent(test, alex, "treasure-hunt");
            click(test, alex, 52, ClickType.LEFT);

            click(test, alex, 1, ClickType.LEFT);
            // Choosing iron in slot 1 stores it in the event's loot-pool value, expected as
            // iron:8:100, and returns to the rewards screen.
            assertEquals("iron:8:100",
                    test.plugin.getConfigManager().getEventByName("treasure-hunt").getEffectData().get("loot-pool"));
            assertTrue(title(alex).contains("Rewards"), title(alex));
        }
    }
}
