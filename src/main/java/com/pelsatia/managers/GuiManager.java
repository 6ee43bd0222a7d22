/*
 * Builds and runs a chest-inventory editor for world events and loot pools. Each open method
 * builds an Inventory, either from a menus config section or from a fixed layout, and passes it to
 * openGui, which opens it and stores a GuiSession keyed by player UUID. onInventoryClick cancels
 * every click in these inventories and routes it in this order: by the item's event-name tag, then
 * by its action tag through handleAction, and otherwise by the session's GuiType to a slot-based
 * handler. Text edits close the GUI and store a callback that onPlayerChat runs on the next chat
 * message. A per-player generation number lets onInventoryClose tell a real close from one screen
 * replacing another.
 */
package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Inventory GUI for editing events and loot pools.
 */
public class GuiManager implements Listener {

    /**
     * Provides the loot pool manager, the edition string, the plugin version and the pro
     * dashboard. It is also the owner passed to every namespaced key and to every task scheduled
     * through FoliaTaskScheduler.
     */
    private final WorldEventsPlugin plugin;
    /**
     * Used only for live runtime state: whether an event is running, starting one by name, and
     * stopping each running instance by its runtime id.
     */
    private final EventManager eventManager;
    /**
     * Holds the event definitions and the menus config. Every edit made in this GUI goes through
     * its update, cycle, toggle and adjust methods, and the Save buttons call its saveEvents.
     */
    private final ConfigManager configManager;
    /**
     * Non-strict parsing, so config text with unclosed or mismatched tags still renders instead of
     * failing to parse. Every component in this class is built with this one instance.
     */
    private final MiniMessage miniMessage = MiniMessage.builder().strict(false).build();

    /**
     * Persistent-data key that tags an item with an action string. createItemFromConfig writes it
     * from a config "action" entry, and onInventoryClick reads it back and passes it to
     * handleAction.
     */
    private final NamespacedKey actionKey;
    /**
     * Persistent-data key that holds an event's internal name on list icons. A click on such an
     * icon finds its event from the item itself, not from the slot it sits in.
     */
    private final NamespacedKey eventNameKey;
    /**
     * Current screen for each player. Only registerSession writes it, after the inventory is
     * actually open, and clearSession removes it. Slot handlers read it to know which layout a
     * slot number belongs to.
     */
    private final Map<UUID, GuiSession> sessions = new ConcurrentHashMap<>();
    /**
     * Generation of each player's most recently registered session. onInventoryClose reads it when
     * the close happens, compares it again a moment later, and clears the session only if it has
     * not changed.
     */
    private final Map<UUID, Long> sessionGenerations = new ConcurrentHashMap<>();
    /**
     * One counter shared by all players, so every registered session gets a distinct, increasing
     * generation and an old value can never match a newer session.
     */
    private final AtomicLong nextSessionGeneration = new AtomicLong();
    /**
     * Pending chat prompts, at most one per player, because a new prompt overwrites the old one. A
     * ConcurrentHashMap, since GUI clicks add entries while the asynchronous chat event removes
     * them.
     */
    private final Map<UUID, ChatInputHandler> chatInputHandlers = new ConcurrentHashMap<>();

    // Premium symbols
    private static final String SYM_STAR = "★";
    private static final String SYM_ARROW_RIGHT = "▶";
    private static final String SYM_ARROW_LEFT = "◀";
    private static final String SYM_CHECK = "✔";
    private static final String SYM_CROSS = "✘";
    private static final String SYM_LIGHTNING = "⚡";
    private static final String SYM_CLOCK = "⏱";
    private static final String SYM_WEIGHT = "⚖";
    private static final String SYM_SOUND = "♪";
    private static final String SYM_SHIELD = "🛡";
    private static final String SYM_COIN = "⛃";
    private static final String SYM_SPARKLE = "✦";
    private static final String SYM_DIAMOND = "◆";
    private static final String SYM_CIRCLE = "●";
    private static final String SYM_BULLET = "•";
    /**
     * Allowlist of action strings that handleAction acts on. A config item whose action is not in
     * this set skips handleAction and falls through to the slot handler for the current screen. A
     * new action needs both an entry here and a case in handleAction's switch.
     */
    static final Set<String> HANDLED_GUI_ACTIONS = Set.of(
        "OPEN_EVENT_LIST",
        "OPEN_CATEGORY_SELECTION",
        "CREATE_EVENT",
        "OPEN_LOOT_POOLS",
        "OPEN_MAIN_MENU",
        "OPEN_PRO_DASHBOARD",
        "BACK",
        "PREV_PAGE",
        "NEXT_PAGE",
        "SAVE",
        "TOGGLE_STATUS",
        "EDIT_DURATION",
        "EDIT_WEIGHT",
        "EDIT_DISPLAY_NAME",
        "EDIT_BOSS_BAR_COLOR",
        "EDIT_BOSS_BAR_STYLE",
        "TOGGLE_HIDDEN",
        "EDIT_CONDITIONS",
        "EDIT_REWARDS",
        "EDIT_START_SOUND",
        "EDIT_END_SOUND",
        "EDIT_AMBIENT_SOUND",
        "TOGGLE_ACTIVE",
        "DELETE_EVENT",
        "EDIT_PERMISSION",
        "CREATE_POOL",
        "EDIT_SPAWN_FILTERS",
        "TOGGLE_METEOR_DROP_PROTECTED",
        "TOGGLE_METEOR_BREAK_BLOCKS",
        "TOGGLE_METEOR_SET_FIRE",
        "TOGGLE_METEOR_FALLING_BLOCKS",
        "EDIT_METEOR_EXPLOSION_POWER",
        "OPEN_LOOT_POOL_SELECTOR",
        "EDIT_TIME",
        "EDIT_WEATHER",
        "EDIT_MIN_PLAYERS",
        "EDIT_MAX_PLAYERS",
        "EDIT_WORLDS",
        "EDIT_REGIONS",
        "EDIT_DENIED_REGIONS"
    );

    private static final int ROWS = 6;

    /**
     * Size of a full six-row chest. The fixed layouts use it and put their footer in slots 45 to
     * 53.
     */
    private static final int SLOTS = 54;

    /**
     * Events per list page, four rows' worth. Both openEventList and handleEventListClick compute
     * page offsets from it; for example, page 2 (zero-based) starts at event index 72.
     */
    private static final int EVENTS_PER_PAGE = 36;

    /**
     * The layout a session belongs to. onInventoryClick switches on it to choose a slot handler,
     * and BACK, PREV_PAGE and NEXT_PAGE in handleAction use it to decide where to go.
     */
    private enum GuiType {
        MAIN_MENU, EVENT_LIST, EVENT_EDITOR, CREATE_EVENT, SELECT_TYPE,
        EDIT_CONDITIONS, EDIT_REWARDS, CONFIRM_DELETE,
        LOOT_POOL_LIST, LOOT_POOL_EDITOR, SPAWN_FILTER_EDITOR, LOOT_POOL_SELECTOR,
        CATEGORY_SELECTION
    }

    /**
     * Groups used to filter the event list. getCategory maps every EventType to one of the first
     * five, and ALL means no filter. Declaration order decides where openCategorySelection places
     * each button and how handleCategorySelectionClick maps a slot back to a category.
     */
    private enum EventCategory {
        COMBAT(Material.DIAMOND_SWORD, "Combat Events", "#FF5555", "#AA0000"),
        GATHERING(Material.IRON_PICKAXE, "Gathering Events", "#55FF55", "#00AA00"),
        UTILITY(Material.EXPERIENCE_BOTTLE, "Utility Events", "#55FFFF", "#00AAAA"),
        ENVIRONMENT(Material.SUNFLOWER, "Environment Events", "#FFFF55", "#FFAA00"),
        MISC(Material.CHEST, "Misc Events", "#FFAA00", "#FF5500"),
        ALL(Material.NETHER_STAR, "All Events", "#FFFFFF", "#AAAAAA");

        final Material icon;
        final String displayName;
        /**
         * Start and end colours of the MiniMessage gradient used for this category's button name
         * in the category selection screen.
         */
        final String color1;
        final String color2;

        EventCategory(Material icon, String displayName, String color1, String color2) {
            this.icon = icon;
            this.displayName = displayName;
            this.color1 = color1;
            this.color2 = color2;
        }
    }

    /**
     * Immutable snapshot of what a screen showed. eventName also carries the pool name for
     * LOOT_POOL_EDITOR. eventList keeps the filtered, sorted list exactly as it was drawn, so list
     * clicks index into the same order.
     */
    private static class GuiSession {
        final GuiType type;
        final int page;
        final String eventName;
        final List<WorldEvent> eventList;
        final EventCategory category;

        /**
         * Sets the category to ALL. Only event list sessions pass a real category, and paging in a
         * list carries it forward.
         */
        GuiSession(GuiType type, int page, String eventName, List<WorldEvent> eventList) {
            this(type, page, eventName, eventList, EventCategory.ALL);
        }

        GuiSession(GuiType type, int page, String eventName, List<WorldEvent> eventList, EventCategory category) {
            this.type = type;
            this.page = page;
            this.eventName = eventName;
            this.eventList = eventList;
            this.category = category;
        }
    }

    /**
     * A pending prompt. callback receives the next chat message. returnGui, when not null, runs in
     * place of the callback if the player types cancel.
     */
    private static class ChatInputHandler {
        final Consumer<String> callback;
        final Runnable returnGui;

        ChatInputHandler(Consumer<String> callback, Runnable returnGui) {
            this.callback = callback;
            this.returnGui = returnGui;
        }
    }

    /**
     * Marker that identifies this plugin's GUIs. The click, drag and close listeners test the
     * holder with instanceof instead of comparing inventory titles.
     */
    private static class WorldEventsHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        /**
         * Called right after creation. Bukkit.createInventory needs the holder before the
         * inventory exists, so the holder's link back to its inventory can only be set afterwards.
         */
        void bind(Inventory inventory) {
            this.inventory = inventory;
        }
    }

    /**
     * The two keys are namespaced to the plugin, so the tags written onto GUI items stay separate
     * from other plugins' persistent data.
     */
    public GuiManager(WorldEventsPlugin plugin, EventManager eventManager, ConfigManager configManager) {
        this.plugin = plugin;
        this.eventManager = eventManager;
        this.configManager = configManager;
        this.actionKey = new NamespacedKey(plugin, "gui_action");
        this.eventNameKey = new NamespacedKey(plugin, "gui_event_name");
    }

    /**
     * Every GUI inventory in this class is created here, so it always carries a WorldEventsHolder.
     * An inventory created any other way would not be recognised by the click, drag and close
     * listeners. Bukkit requires the size of a chest inventory to be a multiple of 9.
     */
    private Inventory createGuiInventory(int size, Component title) {
        WorldEventsHolder holder = new WorldEventsHolder();
        Inventory inventory = Bukkit.createInventory(holder, size, title);
        holder.bind(inventory);
        return inventory;
    }

    private Component mm(String text) {
        return miniMessage.deserialize(text);
    }

    /**
     * Wraps text in a gradient tag. For example, gradient("Hi", "#FF0000", "#0000FF") parses
     * "<gradient:#FF0000:#0000FF>Hi</gradient>". The text is not escaped, so any tags inside it
     * are parsed too.
     */
    private Component gradient(String text, String c1, String c2) {
        return mm("<gradient:" + c1 + ":" + c2 + ">" + text + "</gradient>");
    }

    private Component gradientBold(String text, String c1, String c2) {
        return mm("<bold><gradient:" + c1 + ":" + c2 + ">" + text + "</gradient></bold>");
    }

    // ==================== PUBLIC OPEN METHODS ====================

    public void openEditor(Player player) {
        // The editor always starts at the main menu.
        openMainMenu(player);
    }

    // ==================== DATA-DRIVEN GUI METHODS ====================

    public void openMainMenu(Player player) {
        // The main menu layout comes entirely from the menus config. Without a main-menu section
        // the player only gets an error message and no inventory opens.
        ConfigurationSection section = configManager.getMenusConfig().getConfigurationSection("main-menu");
        if (section == null) {
            player.sendMessage(mm("<red>Error: Main menu configuration missing!</red>"));
            return;
        }

        String title = section.getString("title", "WorldEvents Editor");
        // Rows default to 3. The size is rows * 9, so 3 rows give 27 slots, and configured slots
        // outside that range are skipped below.
        int rows = section.getInt("rows", 3);

        Inventory inv = createGuiInventory(rows * 9, mm(title));

        // Fillers go in first, so configured items placed afterwards replace them in any slot they
        // share.
        if (section.contains("fillers")) {
            applyFillers(inv, section.getConfigurationSection("fillers"));
        }

        // These tokens are replaced literally in the material, name and lore of each configured
        // item by createItemFromConfig.
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("%total_events%", String.valueOf(configManager.getAllEvents().size()));
        placeholders.put("%active_events%", String.valueOf(eventManager.getActiveEvents().size()));
        placeholders.put("%version%", plugin.getDescription().getVersion());

        ConfigurationSection items = section.getConfigurationSection("items");
        if (items != null) {
            // Items are read in config key order. When two items list the same slot, the later one
            // wins.
            for (String key : items.getKeys(false)) {
                ConfigurationSection itemSection = items.getConfigurationSection(key);
                if (itemSection == null)
                    continue;

                ItemStack item = createItemFromConfig(itemSection, placeholders);
                List<Integer> slots = getSlotsFromConfig(itemSection);

                for (int slot : slots) {
                    if (slot >= 0 && slot < inv.getSize()) {
                        inv.setItem(slot, item);
                    }
                }
            }
        }

        // A main menu click is handled either by the clicked item's action tag or by the fixed
        // slots in handleMainMenuClick.
        openGui(player, inv, new GuiSession(GuiType.MAIN_MENU, 0, null, null));
    }

    public void openLootPoolList(Player player, int page) {
        // Without a loot pool manager the list cannot be built, so the player only gets a message
        // and the current screen stays open.
        if (plugin.getLootPoolManager() == null) {
            player.sendMessage(mm("<red>" + SYM_CROSS + " Loot Pool Manager not initialized!</red>"));
            return;
        }

        ConfigurationSection section = configManager.getMenusConfig().getConfigurationSection("loot-pool-list");
        if (section == null) {
            player.sendMessage(mm("<red>Error: Loot pool list configuration missing!</red>"));
            return;
        }

        // The names are copied into a new list and sorted. handleLootPoolListClick sorts the same
        // names again to turn a clicked slot back into a pool.
        List<String> poolNames = new ArrayList<>(plugin.getLootPoolManager().getLootPoolNames());
        Collections.sort(poolNames);
        final int poolsPerPage = 36;

        // There is always at least one page, even with no pools; 37 pools give ceil(37 / 36) = 2
        // pages. The requested page is then clamped, so page 5 of 2 becomes index 1 and a negative
        // page becomes 0.
        int totalPages = Math.max(1, (int) Math.ceil((double) poolNames.size() / poolsPerPage));
        page = Math.max(0, Math.min(page, totalPages - 1));

        String title = section.getString("title", "Loot Pools")
                .replace("%page%", String.valueOf(page + 1))
                .replace("%total_pages%", String.valueOf(totalPages));
        int rows = section.getInt("rows", 6);

        Inventory inv = createGuiInventory(rows * 9, mm(title));

        if (section.contains("fillers")) {
            applyFillers(inv, section.getConfigurationSection("fillers"));
        }

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("%page%", String.valueOf(page + 1));
        // Placeholders are 1-based for display. On zero-based page 1 of 3, %page% is 2,
        // %prev_page% is max(1, 1) = 1 and %next_page% is min(3, 3) = 3.
        placeholders.put("%prev_page%", String.valueOf(Math.max(1, page)));
        placeholders.put("%next_page%", String.valueOf(Math.min(totalPages, page + 2)));
        placeholders.put("%total_pages%", String.valueOf(totalPages));

        ConfigurationSection items = section.getConfigurationSection("items");
        Set<Integer> usedSlots = new HashSet<>();
        if (items != null) {
            for (String key : items.getKeys(false)) {
                ConfigurationSection itemSection = items.getConfigurationSection(key);
                if (itemSection == null)
                    continue;
                // Paging buttons are left out at the ends: there is no previous-page on the first
                // page and no next-page on the last. This relies on the config using exactly these
                // two key names.
                if (key.equals("previous-page") && page == 0)
                    continue;
                if (key.equals("next-page") && page >= totalPages - 1)
                    continue;

                ItemStack item = createItemFromConfig(itemSection, placeholders);
                List<Integer> slots = getSlotsFromConfig(itemSection);
                for (int slot : slots) {
                    if (slot >= 0 && slot < inv.getSize()) {
                        inv.setItem(slot, item);
                        // Only slots that were actually written are recorded, so a configured slot
                        // outside the inventory does not reserve anything.
                        usedSlots.add(slot);
                    }
                }
            }
        }

        // Index range of this page's pools. Page 1 covers indexes 36 to 71, and the range is cut
        // short at the end of the list.
        int startIndex = page * poolsPerPage;
        int endIndex = Math.min(startIndex + poolsPerPage, poolNames.size());
        int poolIndex = startIndex;

        // Pools go into slots that hold neither a config item nor a filler
        for (int slot = 0; slot < inv.getSize() && poolIndex < endIndex; slot++) {
            if (usedSlots.contains(slot))
                continue;
            ItemStack existing = inv.getItem(slot);
            if (existing != null && existing.getType() != Material.AIR)
                continue;

            // poolIndex moves forward only when a slot is used, so the pools keep their sorted
            // order across the gaps left by buttons and fillers.
            String poolName = poolNames.get(poolIndex);
            ItemStack item = createPremiumItem(Material.CHEST,
                    mm("<gradient:#FFD93D:#FFA500><bold>" + poolName + "</bold></gradient>"),
                    List.of(Component.empty(), mm("<gray>Click to view contents</gray>"), Component.empty(),
                            mm("<yellow>" + SYM_ARROW_RIGHT + " Left Click to Edit</yellow>")));
            inv.setItem(slot, item);
            poolIndex++;
        }

        // The session stores the clamped page, so PREV_PAGE and NEXT_PAGE step from the page
        // actually shown.
        openGui(player, inv, new GuiSession(GuiType.LOOT_POOL_LIST, page, null, null));
    }

    public void openLootPoolEditor(Player player, String poolName) {
        // With no manager this returns without a message. A name that is not found sends the
        // player back to the first page of the pool list instead.
        if (plugin.getLootPoolManager() == null)
            return;
        com.pelsatia.models.LootPool pool = plugin.getLootPoolManager().getLootPool(poolName);
        if (pool == null) {
            player.sendMessage(mm("<red>" + SYM_CROSS + " Loot pool not found!</red>"));
            openLootPoolList(player, 0);
            return;
        }

        // Fixed six-row layout: pool entries in slots 0 to 44, with a footer in 45 to 53.
        Inventory inv = createGuiInventory(SLOTS, gradientBold(SYM_COIN + " Editing: " + poolName + " " + SYM_COIN, "#FFD93D", "#FFA500"));

        List<com.pelsatia.models.LootPool.LootEntry> entries = pool.getEntries();
        // slot is also the entry index, so entry n sits in slot n. handleLootPoolEditorClick
        // relies on this when it removes an entry by slot. Entries after the 45th are not shown.
        int slot = 0;
        for (com.pelsatia.models.LootPool.LootEntry entry : entries) {
            if (slot >= 45)
                break;
            ItemStack item = new ItemStack(Material.PAPER);
            try {
                // The icon comes from the part of the item id before the first colon. An id that
                // matches no Material keeps the PAPER icon, and an exception from the lookup is
                // swallowed with the same result.
                String materialName = entry.getItemId().split(":")[0];
                Material mat = Material.matchMaterial(materialName);
                if (mat != null)
                    item = new ItemStack(mat);
            } catch (Exception ignored) {
            }

            ItemMeta meta = item.getItemMeta();
            // Item numbers are 1-based: the entry in slot 0 shows as Item #1.
            meta.displayName(mm("<yellow>Item #" + (slot + 1) + "</yellow>"));
            List<Component> lore = new ArrayList<>();
            lore.add(mm("<gray>Item: <white>" + entry.getItemId() + "</white></gray>"));
            // Chance is stored as a fraction and shown as a percent, so a stored 0.5 shows as
            // 50.0%.
            lore.add(mm("<gray>Chance: <white>" + (entry.getChance() * 100.0) + "%</white></gray>"));
            lore.add(mm(
                    "<gray>Amount: <white>" + entry.getMinAmount() + "-" + entry.getMaxAmount() + "</white></gray>"));
            lore.add(mm("<gray>Weight: <white>" + entry.getWeight() + "</white></gray>"));
            lore.add(Component.empty());
            lore.add(mm("<red>" + SYM_CROSS + " Right Click to Remove</red>"));
            meta.lore(lore);
            item.setItemMeta(meta);
            inv.setItem(slot++, item);
        }

        // The footer row is filled with panes first. Back and Add Item then replace the panes at
        // 45 and 49, the slots handleLootPoolEditorClick checks.
        for (int i = 45; i < SLOTS; i++)
            inv.setItem(i, createFiller(Material.BLACK_STAINED_GLASS_PANE));
        inv.setItem(45, createPremiumItem(Material.DARK_OAK_DOOR,
                mm("<gradient:#FF6B6B:#EE5A5A><bold>" + SYM_ARROW_LEFT + " Back</bold></gradient>"),
                List.of(mm("<gray>Return to pool list</gray>"))));
        inv.setItem(49, createPremiumItem(Material.EMERALD,
                mm("<gradient:#6BCB77:#2ECC71><bold>" + SYM_SPARKLE + " Add Item</bold></gradient>"),
                List.of(mm("<gray>Add new item to pool</gray>"))));

        // The pool name is stored in the session's eventName field, and handleLootPoolEditorClick
        // reads it back from there.
        openGui(player, inv, new GuiSession(GuiType.LOOT_POOL_EDITOR, 0, poolName, null));
    }

    public void openEventList(Player player, int page) {
        // Unfiltered list, used by Back buttons, deletion and other callers with no category.
        openEventList(player, page, EventCategory.ALL);
    }

    public void openEventList(Player player, int page, EventCategory category) {
        // As in the other config-driven menus, a missing event-list section stops here with an
        // error message.
        ConfigurationSection section = configManager.getMenusConfig().getConfigurationSection("event-list");
        if (section == null) {
            player.sendMessage(mm("<red>Error: Event list configuration missing!</red>"));
            return;
        }

        // Keeps the events in the requested category (ALL keeps all of them) and sorts them by
        // internal name. This list is stored in the session, so later clicks index into the same
        // order that was drawn.
        List<WorldEvent> allEvents = configManager.getAllEvents().values().stream()
                .filter(e -> category == EventCategory.ALL || getCategory(e.getType()) == category)
                .sorted(Comparator.comparing(WorldEvent::getName))
                .collect(Collectors.toList());

        // Pages are counted over the filtered list; 80 combat events give ceil(80 / 36) = 3 pages,
        // and the page is clamped just as in the pool list.
        int totalPages = Math.max(1, (int) Math.ceil((double) allEvents.size() / EVENTS_PER_PAGE));
        page = Math.max(0, Math.min(page, totalPages - 1));

        String titleTemplate = section.getString("title", "Events");
        // A filtered view adds the category name to the template before the page placeholders are
        // replaced, giving for example "Events (Combat Events)".
        if (category != EventCategory.ALL) {
            titleTemplate += " (" + category.displayName + ")";
        }

        String title = titleTemplate.replace("%page%", String.valueOf(page + 1))
                .replace("%total_pages%", String.valueOf(totalPages));
        int rows = section.getInt("rows", 6);

        Inventory inv = createGuiInventory(rows * 9, mm(title));

        if (section.contains("fillers")) {
            applyFillers(inv, section.getConfigurationSection("fillers"));
        }

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("%page%", String.valueOf(page + 1));
        placeholders.put("%prev_page%", String.valueOf(Math.max(1, page)));
        placeholders.put("%next_page%", String.valueOf(Math.min(totalPages, page + 2)));
        placeholders.put("%total_pages%", String.valueOf(totalPages));
        placeholders.put("%total_events%", String.valueOf(allEvents.size()));

        ConfigurationSection items = section.getConfigurationSection("items");
        Set<Integer> usedSlots = new HashSet<>();
        if (items != null) {
            for (String key : items.getKeys(false)) {
                ConfigurationSection itemSection = items.getConfigurationSection(key);
                if (itemSection == null)
                    continue;
                if (key.equals("previous-page") && page == 0)
                    continue;
                if (key.equals("next-page") && page >= totalPages - 1)
                    continue;

                ItemStack item = createItemFromConfig(itemSection, placeholders);
                List<Integer> slots = getSlotsFromConfig(itemSection);
                // Every configured slot is reserved, including slots outside the inventory. Filler
                // slots are not recorded here, so an event icon can be placed over a filler.
                usedSlots.addAll(slots);
                for (int slot : slots) {
                    if (slot >= 0 && slot < inv.getSize()) {
                        inv.setItem(slot, item);
                    }
                }
            }
        }

        int startIndex = page * EVENTS_PER_PAGE;
        int endIndex = Math.min(startIndex + EVENTS_PER_PAGE, allEvents.size());
        // Events take the lowest free slots from 0 upward, skipping reserved ones.
        int currentSlot = 0;

        for (int i = startIndex; i < endIndex; i++) {
            // Skips reserved slots. Once currentSlot reaches SLOTS, no more events are placed for
            // this page.
            while (usedSlots.contains(currentSlot) && currentSlot < SLOTS)
                currentSlot++;
            if (currentSlot >= SLOTS)
                break;

            WorldEvent event = allEvents.get(i);
            ItemStack item = createEventItem(event);
            // Each icon carries its event name tag, so a click on it is resolved from the tag, not
            // from this slot position.
            inv.setItem(currentSlot++, item);
        }

        // Add Category Filter button if missing from config
        if (inv.getItem(50) == null || inv.getItem(50).getType() == Material.AIR) {
            // The default filter button is added only when slot 50 is empty. A configured item, a
            // filler or an event icon already in slot 50 keeps its place.
            inv.setItem(50, createPremiumItem(Material.HOPPER,
                    mm("<gradient:#FFD93D:#FFA500><bold>" + SYM_SPARKLE + " Filter: " + category.displayName
                            + "</bold></gradient>"),
                    List.of(mm("<gray>Click to filter events by category</gray>"), Component.empty(),
                            mm("<yellow>" + SYM_ARROW_RIGHT + " Click to change</yellow>"))));
            // Tag the filter button with its action
            ItemStack item = inv.getItem(50);
            // The action tag is written onto the item read back from slot 50. Clicking it then
            // goes through handleAction, which opens the category selection screen.
            ItemMeta meta = item.getItemMeta();
            meta.getPersistentDataContainer().set(this.actionKey, PersistentDataType.STRING, "OPEN_CATEGORY_SELECTION");
            item.setItemMeta(meta);
        }

        // The session stores the category and the exact list drawn, so paging and clicks stay
        // within the same filter.
        openGui(player, inv, new GuiSession(GuiType.EVENT_LIST, page, null, allEvents, category));
    }

    public void openCategorySelection(Player player) {
        // Three rows of 27 slots: a border around one middle row, whose inner slots hold the
        // category buttons.
        Inventory inv = createGuiInventory(27, mm("Select Category"));
        
        fillBorders(inv, Material.BLACK_STAINED_GLASS_PANE);
        
        int slotIndex = 0;
        
        // Categories are placed in consecutive slots starting at 11
        int startSlot = 11; 
        // With six categories the buttons fill slots 11 to 16 in declaration order, COMBAT at 11
        // and ALL at 16. A seventh category would land on border slot 17.
        for (EventCategory cat : EventCategory.values()) {
             inv.setItem(startSlot + slotIndex, createPremiumItem(cat.icon,
                mm("<gradient:" + cat.color1 + ":" + cat.color2 + "><bold>" + cat.displayName + "</bold></gradient>"),
                List.of(Component.empty(), mm("<gray>Click to filter events</gray>"), mm("<yellow>" + SYM_ARROW_RIGHT + " Select</yellow>"))));
             slotIndex++;
        }
        
        // Back replaces the corner pane at slot 26.
        inv.setItem(26, createPremiumItem(Material.DARK_OAK_DOOR,
                mm("<gradient:#FF6B6B:#EE5A5A><bold>" + SYM_ARROW_LEFT + " Back</bold></gradient>"),
                List.of(mm("<gray>Return to event list</gray>"))));
        
        // Back is tagged OPEN_EVENT_LIST, so its click goes through handleAction and opens page 0
        // of the unfiltered list.
        ItemMeta meta = inv.getItem(26).getItemMeta();
        meta.getPersistentDataContainer().set(this.actionKey, PersistentDataType.STRING, "OPEN_EVENT_LIST");
        inv.getItem(26).setItemMeta(meta);

        openGui(player, inv, new GuiSession(GuiType.CATEGORY_SELECTION, 0, null, null));
    }

    public void openEventEditor(Player player, String eventName) {
        // An unknown name only produces a message, and no new screen opens.
        WorldEvent event = configManager.getEventByName(eventName);
        if (event == null) {
            player.sendMessage(mm("<red>" + SYM_CROSS + " Event not found!</red>"));
            return;
        }

        ConfigurationSection section = configManager.getMenusConfig().getConfigurationSection("event-editor");
        if (section == null) {
            player.sendMessage(mm("<red>Error: Event editor configuration missing!</red>"));
            return;
        }

        // Live state is read once, so the title, the placeholders and the summary item all agree.
        boolean isActive = eventManager.isEventActive(eventName);
        // The cleaned name, with tags and colour codes removed, goes into the title and
        // %event_name%. %display_name% keeps the raw markup.
        String cleanDisplayName = parseDisplayName(event.getDisplayName());
        String title = section.getString("title", "Editing Event").replace("%event_name%", cleanDisplayName);
        int rows = section.getInt("rows", 6);

        Inventory inv = createGuiInventory(rows * 9, mm(title));

        if (section.contains("fillers")) {
            applyFillers(inv, section.getConfigurationSection("fillers"));
        }

        // Prepare placeholders
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("%event_name%", cleanDisplayName);
        placeholders.put("%display_name%", event.getDisplayName());
        placeholders.put("%duration%", formatDuration(event.getDuration()));
        placeholders.put("%weight%", String.valueOf(event.getWeight()));
        placeholders.put("%start_sound%", event.getStartSound() != null ? event.getStartSound() : "None");
        placeholders.put("%end_sound%", event.getEndSound() != null ? event.getEndSound() : "None");
        placeholders.put("%ambient_sound%", event.getAmbientSound() != null ? event.getAmbientSound() : "None");
        placeholders.put("%conditions_status%",
                hasConditions(event) ? "<green>Configured</green>" : "<yellow>None</yellow>");
        placeholders.put("%rewards_status%", hasRewards(event) ? "<green>Configured</green>" : "<yellow>None</yellow>");

        // Boss bar and status placeholders
        placeholders.put("%color%", event.getBossBarColor().name());
        placeholders.put("%style%", event.getBossBarStyle().name());
        // Material placeholders are meant for an item's material entry. For example, material
        // "%status_material%" becomes LIME_DYE for an enabled event and is then matched to a
        // Material.
        placeholders.put("%status_material%", event.isEnabled() ? "LIME_DYE" : "GRAY_DYE");
        placeholders.put("%hidden_material%", event.isHidden() ? "ENDER_EYE" : "ENDER_PEARL");
        placeholders.put("%hidden_status%", event.isHidden() ? "<green>Hidden</green>" : "<gray>Visible</gray>");
        // A switch expression has to cover every BossBar.Color constant. A new colour would need a
        // case here and in createBossBarColorItem.
        placeholders.put("%boss_bar_color_material%", switch (event.getBossBarColor()) {
            case PINK -> "PINK_DYE";
            case BLUE -> "BLUE_DYE";
            case RED -> "RED_DYE";
            case GREEN -> "GREEN_DYE";
            case YELLOW -> "YELLOW_DYE";
            case PURPLE -> "PURPLE_DYE";
            case WHITE -> "WHITE_DYE";
        });
        placeholders.put("%boss_bar_style_material%", "IRON_BARS"); // Style doesn't have colors, use generic item
        // The start/stop button shows the opposite of the current state: a red Stop while the
        // event runs, and a green Start otherwise.
        placeholders.put("%start_stop_material%", isActive ? "RED_CONCRETE" : "LIME_CONCRETE");
        placeholders.put("%start_stop_name%", isActive ?
                "<gradient:#FF6B6B:#EE5A5A><bold>" + SYM_CROSS + " Stop Event</bold></gradient>" :
                "<gradient:#6BCB77:#2ECC71><bold>" + SYM_LIGHTNING + " Start Event</bold></gradient>");

        // Meteor shower settings
        if (event.getType() == EventType.METEOR_SHOWER) {
            // Meteor placeholders exist only for meteor showers, which matches the meteor- items
            // being skipped for other types. The defaults match the fallbacks in
            // toggleMeteorBoolean: only use-falling-blocks defaults to true.
            Map<String, Object> effectData = event.getEffectData();
            placeholders.put("%meteor_drop_protected%",
                    String.valueOf(asBoolean(effectData.get("drop-materials-in-protected"), false)));
            placeholders.put("%meteor_break_blocks%", String.valueOf(asBoolean(effectData.get("break-blocks"), false)));
            placeholders.put("%meteor_set_fire%", String.valueOf(asBoolean(effectData.get("set-fire"), false)));
            placeholders.put("%meteor_falling_blocks%",
                    String.valueOf(asBoolean(effectData.get("use-falling-blocks"), true)));
            // explosion-power is shown as stored, or 3.0 when it is missing.
            placeholders.put("%meteor_explosion_power%",
                    String.valueOf(effectData.getOrDefault("explosion-power", 3.0D)));
        }

        // The summary goes in slot 4 before the config items, so a configured item at slot 4 would
        // replace it.
        inv.setItem(4, createEventDisplayItem(event, isActive));

        ConfigurationSection items = section.getConfigurationSection("items");
        Set<Integer> usedSlots = new HashSet<>();
        if (items != null) {
            // The skip checks below compare exact key names. permission applies only to
            // TEMPORARY_PERMISSION, spawn-filters only to BUFF_SPAWNED_MOBS, and any key starting
            // with meteor- only to METEOR_SHOWER. Renaming one of these keys in config makes its
            // item show for every type.
            for (String key : items.getKeys(false)) {
                ConfigurationSection itemSection = items.getConfigurationSection(key);
                if (itemSection == null)
                    continue;

                // Skip items that only apply to other event types
                if (key.equals("permission") && event.getType() != EventType.TEMPORARY_PERMISSION)
                    continue;
                if (key.equals("spawn-filters") && event.getType() != EventType.BUFF_SPAWNED_MOBS)
                    continue;
                if (key.startsWith("meteor-") && event.getType() != EventType.METEOR_SHOWER)
                    continue;

                ItemStack item = createItemFromConfig(itemSection, placeholders);
                List<Integer> slots = getSlotsFromConfig(itemSection);
                for (int slot : slots) {
                    if (slot >= 0 && slot < inv.getSize()) {
                        inv.setItem(slot, item);
                        usedSlots.add(slot);
                    }
                }
            }
        }

        openGui(player, inv, new GuiSession(GuiType.EVENT_EDITOR, 0, eventName, null));
    }

    public void openCreateEvent(Player player) {
        // Fixed layout with one button per EventType, in declaration order from slot 0, for up to
        // 45 types. handleSelectTypeClick maps a slot back through the same values() order.
        Inventory inv = createGuiInventory(SLOTS,
                gradientBold(SYM_SPARKLE + " Create Event " + SYM_BULLET + " Select Type " + SYM_SPARKLE, "#6BCB77",
                        "#2ECC71"));

        EventType[] types = EventType.values();
        for (int i = 0; i < types.length && i < 45; i++) {
            inv.setItem(i, createEventTypeItem(types[i]));
        }

        for (int i = 45; i < SLOTS; i++)
            inv.setItem(i, createFiller(Material.BLACK_STAINED_GLASS_PANE));
        // Cancel sits at slot 49 over a footer pane. handleSelectTypeClick sends it back to the
        // main menu.
        inv.setItem(49, createPremiumItem(Material.BARRIER,
                mm("<gradient:#FF6B6B:#EE5A5A><bold>" + SYM_CROSS + " Cancel</bold></gradient>"),
                List.of(mm("<gray>Return to main menu</gray>"))));

        openGui(player, inv, new GuiSession(GuiType.SELECT_TYPE, 0, null, null));
    }

    public void openConditionsEditor(Player player, String eventName) {
        WorldEvent event = configManager.getEventByName(eventName);
        // Returns without a message for an unknown event.
        if (event == null)
            return;

        // May be null. Every value below then shows the permissive default: ANY, 0 players, or an
        // empty list.
        com.pelsatia.models.EventConditions cond = event.getConditions();
        ConfigurationSection section = configManager.getMenusConfig().getConfigurationSection("conditions-editor");
        if (section == null) {
            player.sendMessage(mm("<red>Error: Missing conditions-editor in menus.yml</red>"));
            return;
        }

        // Rows default to 5, which gives 45 slots. The title may contain %event_name%, which is
        // replaced with the cleaned display name.
        Inventory inv = createGuiInventory(
                section.getInt("rows", 5) * 9, 
                mm(section.getString("title", "<bold><gradient:#A855F7:#EC4899>" + SYM_SHIELD + " Conditions</gradient></bold>")
                        .replace("%event_name%", parseDisplayName(event.getDisplayName())))
        );

        // applyFillers accepts a null section, so a missing fillers entry is fine here.
        applyFillers(inv, section.getConfigurationSection("fillers"));

        ConfigurationSection items = section.getConfigurationSection("items");
        if (items != null) {
            // %event_name% is the only placeholder in this menu.
            Map<String, String> placeholders = Map.of(
                    "%event_name%", parseDisplayName(event.getDisplayName()));
            for (String key : items.getKeys(false)) {
                ConfigurationSection itemSection = items.getConfigurationSection(key);
                if (itemSection == null)
                    continue;
                // Each item reads a single "slot"; a "slots" list is not used in this menu. Items
                // outside the inventory are skipped.
                int slot = itemSection.getInt("slot");
                if (slot < 0 || slot >= inv.getSize())
                    continue;

                String action = itemSection.getString("action", "");
                ItemStack item = createItemFromConfig(itemSection, placeholders);

                // Dynamic values injected from model
                ItemMeta meta = item.getItemMeta();
                // Lore from config is kept, and the live value lines are inserted at indexes 0
                // upward, so the config lines end up below them.
                List<Component> lore = meta.hasLore() ? new ArrayList<>(meta.lore()) : new ArrayList<>();

                if ("EDIT_TIME".equals(action)) {
                    // For example, a NIGHT condition shows "Current: NIGHT" above the three option
                    // descriptions and the cycle hint.
                    com.pelsatia.models.EventConditions.TimeCondition val = cond != null ? cond.getTime()
                            : com.pelsatia.models.EventConditions.TimeCondition.ANY;
                    lore.add(0, Component.empty());
                    lore.add(1, mm("<white>Current: <aqua>" + val.name() + "</aqua></white>"));
                    // Add descriptions for each value
                    lore.add(2, Component.empty());
                    lore.add(3, mm("<gray>" + SYM_BULLET + " DAY - Daytime only</gray>"));
                    lore.add(4, mm("<gray>" + SYM_BULLET + " NIGHT - Nighttime only</gray>"));
                    lore.add(5, mm("<gray>" + SYM_BULLET + " ANY - No restriction</gray>"));
                    lore.add(6, Component.empty());
                    lore.add(7, mm("<yellow>" + SYM_ARROW_RIGHT + " Click to cycle</yellow>"));
                    meta.lore(lore);
                } else if ("EDIT_WEATHER".equals(action)) {
                    com.pelsatia.models.EventConditions.WeatherCondition val = cond != null ? cond.getWeather()
                            : com.pelsatia.models.EventConditions.WeatherCondition.ANY;
                    lore.add(0, Component.empty());
                    lore.add(1, mm("<white>Current: <aqua>" + val.name() + "</aqua></white>"));
                    // Add descriptions for each value
                    lore.add(2, Component.empty());
                    lore.add(3, mm("<gray>" + SYM_BULLET + " CLEAR - Clear weather</gray>"));
                    lore.add(4, mm("<gray>" + SYM_BULLET + " RAIN - Raining</gray>"));
                    lore.add(5, mm("<gray>" + SYM_BULLET + " STORM - Thunderstorm</gray>"));
                    lore.add(6, mm("<gray>" + SYM_BULLET + " ANY - No restriction</gray>"));
                    lore.add(7, Component.empty());
                    lore.add(8, mm("<yellow>" + SYM_ARROW_RIGHT + " Click to cycle</yellow>"));
                    meta.lore(lore);
                } else if ("EDIT_MIN_PLAYERS".equals(action)) {
                    // 0 means no limit, as the line added below it tells the player.
                    int val = cond != null ? cond.getMinPlayers() : 0;
                    lore.add(0, Component.empty());
                    lore.add(1, mm("<white>Current: <aqua>" + val + "</aqua></white>"));
                    lore.add(2, mm("<gray>0 = No minimum</gray>"));
                    lore.add(3, Component.empty());
                    lore.add(4, mm("<green>" + SYM_ARROW_RIGHT + " Left Click: +1</green>"));
                    lore.add(5, mm("<red>" + SYM_ARROW_LEFT + " Right Click: -1</red>"));
                    meta.lore(lore);
                } else if ("EDIT_MAX_PLAYERS".equals(action)) {
                    int val = cond != null ? cond.getMaxPlayers() : 0;
                    lore.add(0, Component.empty());
                    lore.add(1, mm("<white>Current: <aqua>" + val + "</aqua></white>"));
                    lore.add(2, mm("<gray>0 = No maximum</gray>"));
                    lore.add(3, Component.empty());
                    lore.add(4, mm("<green>" + SYM_ARROW_RIGHT + " Left Click: +1</green>"));
                    lore.add(5, mm("<red>" + SYM_ARROW_LEFT + " Right Click: -1</red>"));
                    meta.lore(lore);
                } else if ("EDIT_WORLDS".equals(action)) {
                    // An empty list shows as "All Worlds"; otherwise the names are joined with ",
                    // ".
                    List<String> worlds = cond != null ? cond.getWorlds() : List.of();
                    lore.add(0, Component.empty());
                    lore.add(1, mm("<white>Current: <aqua>"
                            + (worlds.isEmpty() ? "All Worlds" : String.join(", ", worlds)) + "</aqua></white>"));
                    lore.add(2, mm("<gray>Empty = All worlds allowed</gray>"));
                    lore.add(3, Component.empty());
                    lore.add(4, mm("<yellow>" + SYM_ARROW_RIGHT + " Click to edit</yellow>"));
                    meta.lore(lore);
                } else if ("EDIT_REGIONS".equals(action)) {
                    List<String> regions = cond != null ? cond.getRegions() : List.of();
                    lore.add(0, Component.empty());
                    lore.add(1, mm("<white>Current: <aqua>"
                            + (regions.isEmpty() ? "Any region" : String.join(", ", regions)) + "</aqua></white>"));
                    lore.add(2, mm("<gray>WorldGuard region IDs (comma-separated)</gray>"));
                    lore.add(3, mm("<gray>Empty = no allowlist</gray>"));
                    lore.add(4, Component.empty());
                    lore.add(5, mm("<yellow>" + SYM_ARROW_RIGHT + " Click to edit</yellow>"));
                    meta.lore(lore);
                } else if ("EDIT_DENIED_REGIONS".equals(action)) {
                    List<String> denied = cond != null ? cond.getDeniedRegions() : List.of();
                    lore.add(0, Component.empty());
                    lore.add(1, mm("<white>Current: <aqua>"
                            + (denied.isEmpty() ? "None denied" : String.join(", ", denied)) + "</aqua></white>"));
                    lore.add(2, mm("<gray>WorldGuard region IDs to exclude</gray>"));
                    lore.add(3, mm("<gray>Deny wins over allow on overlap</gray>"));
                    lore.add(4, Component.empty());
                    lore.add(5, mm("<yellow>" + SYM_ARROW_RIGHT + " Click to edit</yellow>"));
                    meta.lore(lore);
                }

                // The meta is written back for every item, including items whose action gets no
                // live values.
                item.setItemMeta(meta);
                inv.setItem(slot, item);
            }
        }

        openGui(player, inv, new GuiSession(GuiType.EDIT_CONDITIONS, 0, eventName, null));
    }

    public void openRewardsEditor(Player player, String eventName) {
        WorldEvent event = configManager.getEventByName(eventName);
        if (event == null)
            return;

        // Rewards sit under effectData's "rewards" key as a nested map. When the key is missing,
        // the screen shows 0 money, 0 XP and no items or commands.
        Map<String, Object> effectData = event.getEffectData();
        Map<String, Object> rewards = effectData.containsKey("rewards") ? (Map<String, Object>) effectData.get("rewards")
                : new HashMap<>();

        Inventory inv = createGuiInventory(5 * 9,
                gradientBold(SYM_COIN + " Rewards " + SYM_BULLET + " " +
                        parseDisplayName(event.getDisplayName()) + " " + SYM_COIN, "#FFD93D", "#FFA500"));

        // Money
        Object moneyObj = rewards.get("money");
        // A missing or non-numeric value shows as 0. Money is printed as a double, so 250 shows as
        // $250.0.
        double money = moneyObj instanceof Number ? ((Number) moneyObj).doubleValue() : 0.0;
        inv.setItem(10, createPremiumItem(Material.GOLD_INGOT,
                mm("<gradient:#FFD93D:#FFA500><bold>" + SYM_COIN + " Money</bold></gradient>"),
                List.of(Component.empty(), mm("<white>Current: <gold>$" + money + "</gold></white>"),
                        mm("<gray>Requires Vault + Economy</gray>"),
                        Component.empty(), mm("<yellow>" + SYM_ARROW_RIGHT + " Click to set amount</yellow>"))));

        // XP
        Object xpObj = rewards.get("xp");
        int xp = xpObj instanceof Number ? ((Number) xpObj).intValue() : 0;
        inv.setItem(12, createPremiumItem(Material.EXPERIENCE_BOTTLE,
                mm("<gradient:#6BCB77:#2ECC71><bold>" + SYM_SPARKLE + " Experience</bold></gradient>"),
                List.of(Component.empty(), mm("<white>Current: <green>" + xp + " XP</green></white>"),
                        Component.empty(), mm("<yellow>" + SYM_ARROW_RIGHT + " Click to set amount</yellow>"))));

        // Items
        List<String> items = rewards.containsKey("items") ? (List<String>) rewards.get("items") : List.of();
        // Items and commands are shown only as counts; two entries show as "2 item(s)".
        inv.setItem(14, createPremiumItem(Material.CHEST,
                mm("<gradient:#4ECDC4:#44A08D><bold>" + SYM_DIAMOND + " Items</bold></gradient>"),
                List.of(Component.empty(),
                        mm("<white>Current: <aqua>" + (items.isEmpty() ? "None" : items.size() + " item(s)")
                                + "</aqua></white>"),
                        mm("<gray>Format: MATERIAL:amount</gray>"),
                        Component.empty(), mm("<yellow>" + SYM_ARROW_RIGHT + " Click to edit</yellow>"))));

        // Commands
        List<String> commands = rewards.containsKey("commands") ? (List<String>) rewards.get("commands") : List.of();
        inv.setItem(16, createPremiumItem(Material.COMMAND_BLOCK,
                mm("<gradient:#A855F7:#EC4899><bold>" + SYM_LIGHTNING + " Commands</bold></gradient>"),
                List.of(Component.empty(),
                        mm("<white>Current: <light_purple>"
                                + (commands.isEmpty() ? "None" : commands.size() + " command(s)")
                                + "</light_purple></white>"),
                        mm("<gray>Use %player% placeholder</gray>"),
                        Component.empty(), mm("<yellow>" + SYM_ARROW_RIGHT + " Click to edit</yellow>"))));

        // Footer
        for (int i = 36; i < 45; i++)
            inv.setItem(i, createFiller(Material.ORANGE_STAINED_GLASS_PANE));
        // The footer row 36 to 44 is orange panes, with Back placed over 36 and Save over 40.
        // handleRewardsClick checks the same slots.
        inv.setItem(36, createPremiumItem(Material.DARK_OAK_DOOR,
                mm("<gradient:#FF6B6B:#EE5A5A><bold>" + SYM_ARROW_LEFT + " Back</bold></gradient>"),
                List.of(mm("<gray>Return to event editor</gray>"))));
        inv.setItem(40, createPremiumItem(Material.WRITABLE_BOOK,
                mm("<gradient:#6BCB77:#2ECC71><bold>" + SYM_CHECK + " Save</bold></gradient>"),
                List.of(mm("<gray>Save rewards</gray>"))));

        // Grey panes go in last and only fill null slots, so nothing placed above is overwritten.
        fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        openGui(player, inv, new GuiSession(GuiType.EDIT_REWARDS, 0, eventName, null));
    }

    public void openSpawnFiltersEditor(Player player, String eventName) {
        WorldEvent event = configManager.getEventByName(eventName);
        // Only BUFF_SPAWNED_MOBS events have spawn filters. For other types this returns without
        // opening anything.
        if (event == null || event.getType() != EventType.BUFF_SPAWNED_MOBS)
            return;

        Inventory inv = createGuiInventory(SLOTS,
                gradientBold(SYM_SHIELD + " Spawn Filters " + SYM_SHIELD, "#A855F7", "#EC4899"));

        // Slot i shows allowedReasons[i], which puts the reasons in slots 0 to 9.
        // handleSpawnFilterClick declares the same array, and both must list the reasons in the
        // same order.
        String[] allowedReasons = {
                "NATURAL", "SPAWNER", "SPAWNER_EGG", "CUSTOM", "COMMAND",
                "RAID", "PATROL", "REINFORCEMENTS", "BREEDING", "BUILD_SNOWMAN"
        };

        // Missing lists count as empty, so every reason then shows as Default.
        List<String> allowed = event.getEffectData().containsKey("allowed-spawn-reasons")
                ? (List<String>) event.getEffectData().get("allowed-spawn-reasons")
                : new ArrayList<>();
        List<String> blocked = event.getEffectData().containsKey("blocked-spawn-reasons")
                ? (List<String>) event.getEffectData().get("blocked-spawn-reasons")
                : new ArrayList<>();

        for (int i = 0; i < allowedReasons.length; i++) {
            String reason = allowedReasons[i];
            boolean isAllowed = allowed.contains(reason);
            boolean isBlocked = blocked.contains(reason);

            Material mat;
            String status;
            String c1, c2;

            // A reason found in both lists shows as allowed, because the allowed test comes first.
            if (isAllowed) {
                mat = Material.LIME_DYE;
                status = "Allowed (Whitelist)";
                c1 = "#6BCB77";
                c2 = "#2ECC71";
            } else if (isBlocked) {
                mat = Material.RED_DYE;
                status = "Blocked (Blacklist)";
                c1 = "#FF6B6B";
                c2 = "#EE5A5A";
            } else {
                mat = Material.GRAY_DYE;
                status = "Default";
                c1 = "#B0B0B0";
                c2 = "#808080";
            }

            List<Component> lore = new ArrayList<>();
            lore.add(Component.empty());
            lore.add(mm("<gray>Status: <white>" + status + "</white></gray>"));
            lore.add(Component.empty());
            lore.add(mm("<yellow>" + SYM_BULLET + " Left Click: <green>Whitelist</green></yellow>"));
            lore.add(mm("<yellow>" + SYM_BULLET + " Right Click: <red>Blacklist</red></yellow>"));
            lore.add(mm("<yellow>" + SYM_BULLET + " Shift+Click: <gray>Reset</gray></yellow>"));

            inv.setItem(i, createPremiumItem(mat,
                    gradientBold(reason, c1, c2), lore));
        }

        // Footer 36 to 44 in purple panes: Back at 36, Reset All at 40 and Save at 44, the slots
        // handleSpawnFilterClick checks.
        for (int i = 36; i < 45; i++)
            inv.setItem(i, createFiller(Material.PURPLE_STAINED_GLASS_PANE));
        inv.setItem(36, createPremiumItem(Material.DARK_OAK_DOOR,
                mm("<gradient:#FF6B6B:#EE5A5A><bold>" + SYM_ARROW_LEFT + " Back</bold></gradient>"),
                List.of(mm("<gray>Return to event editor</gray>"))));
        inv.setItem(40, createPremiumItem(Material.BARRIER,
                mm("<gradient:#FFD93D:#FFA500><bold>" + SYM_CROSS + " Reset All</bold></gradient>"),
                List.of(mm("<gray>Clear all filters (use defaults)</gray>"))));
        inv.setItem(44, createPremiumItem(Material.WRITABLE_BOOK,
                mm("<gradient:#6BCB77:#2ECC71><bold>" + SYM_CHECK + " Save</bold></gradient>"),
                List.of(mm("<gray>Save spawn filter settings</gray>"))));

        openGui(player, inv, new GuiSession(GuiType.SPAWN_FILTER_EDITOR, 0, eventName, null));
    }

    public void openLootPoolSelector(Player player, String eventName) {
        if (plugin.getLootPoolManager() == null) {
            player.sendMessage(mm("<red>Loot Pool Manager not available!</red>"));
            return;
        }

        List<String> poolNames = new ArrayList<>(plugin.getLootPoolManager().getLootPoolNames());
        Collections.sort(poolNames);

        // One row per 9 pools plus two, capped at 6. 0 pools give 2 rows, 10 give 3, and 40 or
        // more give 6.
        int rows = Math.min(6, (poolNames.size() / 9) + 2);
        Inventory inv = createGuiInventory(rows * 9, gradientBold("Select Loot Pool", "#FFD93D", "#FFA500"));
        // Borders are drawn first, so the pools and Back placed below sit on top of the glass.
        fillBorders(inv, Material.BLACK_STAINED_GLASS_PANE);

        for (int i = 0; i < poolNames.size(); i++) {
            String poolName = poolNames.get(i);
            // At most 53 pools are shown, in slots 0 to 52.
            if (i >= 53)
                break;

            ItemStack item = createPremiumItem(Material.CHEST,
                    mm("<gradient:#FFD93D:#FFA500><bold>" + poolName + "</bold></gradient>"),
                    List.of(Component.empty(), mm("<gray>Click to select this pool</gray>")));
            // Pools are placed from slot 0 in sorted order. handleLootPoolSelectorClick rebuilds
            // the same order to turn a slot back into a name.
            inv.setItem(i, item);
        }

        // Back sits in the first slot of the last row, where handleLootPoolSelectorClick looks for it.
        inv.setItem(rows * 9 - 9, createPremiumItem(Material.DARK_OAK_DOOR,
                mm("<gradient:#FF6B6B:#EE5A5A><bold>" + SYM_ARROW_LEFT + " Back</bold></gradient>"),
                List.of(mm("<gray>Return to rewards editor</gray>"))));

        openGui(player, inv, new GuiSession(GuiType.LOOT_POOL_SELECTOR, 0, eventName, null));
    }

    public void openDeleteConfirm(Player player, String eventName) {
        WorldEvent event = configManager.getEventByName(eventName);
        if (event == null)
            return;

        // Three-row confirm screen: warning at 4, confirm at 11 and cancel at 15, the same slots
        // handleDeleteConfirmClick checks.
        Inventory inv = createGuiInventory(27,
                gradientBold(SYM_CROSS + " Confirm Delete " + SYM_CROSS, "#FF0000", "#8B0000"));

        inv.setItem(4, createPremiumItem(Material.TNT,
                mm("<red><bold>" + SYM_CROSS + " WARNING " + SYM_CROSS + "</bold></red>"),
                List.of(Component.empty(),
                        mm("<white>You are about to delete:</white>"),
                        mm("<gold>" + parseDisplayName(event.getDisplayName()) + "</gold>"),
                        Component.empty(),
                        mm("<red><bold>This cannot be undone!</bold></red>"))));

        inv.setItem(11, createPremiumItem(Material.LIME_CONCRETE,
                mm("<gradient:#6BCB77:#2ECC71><bold>" + SYM_CHECK + " Confirm Delete</bold></gradient>"),
                List.of(mm("<gray>Permanently delete this event</gray>"))));

        inv.setItem(15, createPremiumItem(Material.RED_CONCRETE,
                mm("<gradient:#FF6B6B:#EE5A5A><bold>" + SYM_CROSS + " Cancel</bold></gradient>"),
                List.of(mm("<gray>Go back without deleting</gray>"))));

        // Empty slots are filled after the buttons are placed, so the buttons stay.
        fillEmpty(inv, Material.RED_STAINED_GLASS_PANE);
        openGui(player, inv, new GuiSession(GuiType.CONFIRM_DELETE, 0, eventName, null));
    }

    // ==================== ITEM CREATION ====================

    private ItemStack createEventItem(WorldEvent event) {
        // The icon follows the event type through getEventIcon. Colour and symbol follow state,
        // checked in this order: active, then enabled, then disabled.
        Material mat = getEventIcon(event.getType());
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        boolean isActive = eventManager.isEventActive(event.getName());
        boolean isEnabled = event.isEnabled();

        String name = parseDisplayName(event.getDisplayName());
        // A running event gets the lightning symbol and a green gradient even if it is disabled.
        // An idle enabled event gets a check in gold, and an idle disabled one a cross in red.
        String status = isActive ? SYM_LIGHTNING : (isEnabled ? SYM_CHECK : SYM_CROSS);
        String color1 = isActive ? "#00FF00" : (isEnabled ? "#FFD93D" : "#FF6B6B");
        String color2 = isActive ? "#32CD32" : (isEnabled ? "#FFA500" : "#EE5A5A");

        meta.displayName(mm("<bold><gradient:" + color1 + ":" + color2 + ">" + status + " " + name + "</gradient></bold>"));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());

        if (isActive)
            lore.add(mm("<green><bold>" + SYM_LIGHTNING + " ACTIVE</bold></green>"));
        else if (isEnabled)
            lore.add(mm("<yellow>" + SYM_CHECK + " Enabled</yellow>"));
        else
            lore.add(mm("<red>" + SYM_CROSS + " Disabled</red>"));

        lore.add(Component.empty());
        lore.add(mm("<gray>" + SYM_DIAMOND + " Type: </gray><aqua>" + formatTypeName(event.getType().name()) + "</aqua>"));
        lore.add(mm("<gray>" + SYM_CLOCK + " Duration: </gray><white>" + formatDuration(event.getDuration()) + "</white>"));
        lore.add(mm("<gray>" + SYM_WEIGHT + " Weight: </gray><white>" + event.getWeight() + "</white>"));

        if (event.isHidden())
            lore.add(mm("<dark_gray>" + SYM_CIRCLE + " Hidden</dark_gray>"));
        if (hasConditions(event))
            lore.add(mm("<light_purple>" + SYM_SHIELD + " Has Conditions</light_purple>"));
        if (hasRewards(event))
            lore.add(mm("<gold>" + SYM_COIN + " Has Rewards</gold>"));

        lore.add(Component.empty());
        lore.add(mm("<dark_gray>" + SYM_BULLET + " Left Click: <gray>Edit</gray></dark_gray>"));
        lore.add(mm("<dark_gray>" + SYM_BULLET + " Right Click: <gray>Toggle</gray></dark_gray>"));
        lore.add(mm("<dark_gray>" + SYM_BULLET + " Shift+Left: <gray>Start</gray></dark_gray>"));
        lore.add(mm("<dark_gray>" + SYM_BULLET + " Shift+Right: <gray>Stop</gray></dark_gray>"));

        meta.lore(lore);
        if (isActive) {
            // Running events get a hidden Unbreaking I, which only adds the enchantment glint. If
            // the registry has no such entry, the item simply has no glint.
            Enchantment unbreaking = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("unbreaking"));
            if (unbreaking != null) {
                meta.addEnchant(unbreaking, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
        }
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // onInventoryClick reads this internal-name tag and sends the click to
        // handleEventItemClick, whatever screen the item is in.
        meta.getPersistentDataContainer().set(eventNameKey, PersistentDataType.STRING, event.getName());

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Summary item for slot 4 of the editor. Unlike createEventItem it has no name tag, so a click
     * on it is not treated as an event click.
     */
    private ItemStack createEventDisplayItem(WorldEvent event, boolean isActive) {
        Material mat = getEventIcon(event.getType());
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        String name = parseDisplayName(event.getDisplayName());
        // Running events get a green gradient, others gold, between two stars.
        meta.displayName(mm("<bold><gradient:" + (isActive ? "#00FF00:#32CD32" : "#FFD93D:#FFA500") + ">" + SYM_STAR + " " + name
                + " " + SYM_STAR + "</gradient></bold>"));

        List<Component> lore = new ArrayList<>();
        lore.add(mm("<dark_gray>ID: " + event.getName() + "</dark_gray>"));
        lore.add(mm("<gray>Type: <aqua>" + formatTypeName(event.getType().name()) + "</aqua></gray>"));
        if (isActive)
            lore.add(mm("<green><bold>" + SYM_LIGHTNING + " Currently Active</bold></green>"));
        meta.lore(lore);
        if (isActive) {
            Enchantment unbreaking = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("unbreaking"));
            if (unbreaking != null) {
                meta.addEnchant(unbreaking, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
        }
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Type picker button. Its first lore line shows the raw enum name beside the formatted one.
     */
    private ItemStack createEventTypeItem(EventType type) {
        Material mat = getEventIcon(type);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(mm("<gradient:#6BCB77:#2ECC71><bold>" + SYM_SPARKLE + " " + formatTypeName(type.name())
                + "</bold></gradient>"));
        meta.lore(List.of(
                mm("<dark_gray>" + type.name() + "</dark_gray>"),
                Component.empty(),
                mm("<yellow>" + SYM_ARROW_RIGHT + " Click to create</yellow>")));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Lime dye and ON when enabled, grey dye and OFF otherwise. Each info string becomes a grey
     * lore line between two blank lines, followed by the toggle hint.
     */
    private ItemStack createToggleItem(String name, boolean enabled, String... info) {
        ItemStack item = new ItemStack(enabled ? Material.LIME_DYE : Material.GRAY_DYE);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(mm("<gradient:" + (enabled ? "#6BCB77:#2ECC71" : "#FF6B6B:#EE5A5A") + "><bold>" + name + ": "
                + (enabled ? "ON" : "OFF") + "</bold></gradient>"));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        for (String line : info)
            lore.add(mm("<gray>" + line + "</gray>"));
        lore.add(Component.empty());
        lore.add(mm("<yellow>" + SYM_ARROW_RIGHT + " Click to toggle</yellow>"));

        meta.lore(lore);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createBossBarColorItem(BossBar.Color color) {
        // Maps each of the seven BossBar.Color values to the dye of the same colour.
        Material mat = switch (color) {
            case PINK -> Material.PINK_DYE;
            case BLUE -> Material.BLUE_DYE;
            case RED -> Material.RED_DYE;
            case GREEN -> Material.GREEN_DYE;
            case YELLOW -> Material.YELLOW_DYE;
            case PURPLE -> Material.PURPLE_DYE;
            case WHITE -> Material.WHITE_DYE;
        };
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(mm("<gradient:#A855F7:#EC4899><bold>" + SYM_DIAMOND + " Boss Bar Color</bold></gradient>"));
        meta.lore(List.of(Component.empty(),
                mm("<white>Current: <aqua>" + color.name() + "</aqua></white>"),
                Component.empty(),
                mm("<yellow>" + SYM_ARROW_RIGHT + " Click to cycle</yellow>")));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createBossBarStyleItem(BossBar.Overlay style) {
        ItemStack item = new ItemStack(Material.IRON_BARS);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(mm("<gradient:#667EEA:#764BA2><bold>" + SYM_DIAMOND + " Boss Bar Style</bold></gradient>"));
        meta.lore(List.of(Component.empty(),
                mm("<white>Current: <aqua>" + style.name() + "</aqua></white>"),
                Component.empty(),
                mm("<yellow>" + SYM_ARROW_RIGHT + " Click to cycle</yellow>")));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Base for most buttons: sets the name and lore and hides attributes and enchantments.
     */
    private ItemStack createPremiumItem(Material mat, Component name, List<Component> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name);
        meta.lore(lore);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Gets an empty display name, so hovering over a filler shows no text.
     */
    private ItemStack createFiller(Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.empty());
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Fills only null slots. In the delete screen every slot except 4, 11 and 15 gets a red pane.
     */
    private void fillEmpty(Inventory inv, Material filler) {
        ItemStack fillerItem = createFiller(filler);
        for (int i = 0; i < inv.getSize(); i++)
            if (inv.getItem(i) == null)
                inv.setItem(i, fillerItem);
    }

    /**
     * Outlines the inventory: the whole first and last rows plus the first and last slot of each
     * middle row. For 27 slots that is 0 to 8, 18 to 26, 9 and 17. For 18 slots it is just the two
     * full rows.
     */
    private void fillBorders(Inventory inv, Material filler) {
        ItemStack fillerItem = createFiller(filler);
        int size = inv.getSize();
        int rows = size / 9;
        for (int i = 0; i < 9; i++) {
            inv.setItem(i, fillerItem);
            inv.setItem(size - 9 + i, fillerItem);
        }
        for (int i = 1; i < rows - 1; i++) {
            inv.setItem(i * 9, fillerItem);
            inv.setItem(i * 9 + 8, fillerItem);
        }
    }

    // ==================== ACTION HANDLING ====================

    private boolean handleAction(Player player, String action, ClickType clickType) {
        // A null or unlisted action, or a click with no session, returns false, so
        // onInventoryClick falls back to the slot handler for the current screen.
        if (action == null || !HANDLED_GUI_ACTIONS.contains(action)) return false;

        GuiSession session = sessions.get(player.getUniqueId());
        if (session == null) {
            return false;
        }

        // event stays null when the session has no name or the event has since been deleted, and
        // most event-specific cases below then do nothing.
        WorldEvent event = null;
        if (session.eventName != null) {
            event = configManager.getEventByName(session.eventName);
        }

        switch (action) {
            case "OPEN_EVENT_LIST" -> openEventList(player, 0);
            case "OPEN_CATEGORY_SELECTION" -> openCategorySelection(player);
            case "CREATE_EVENT" -> openCreateEvent(player);
            case "OPEN_LOOT_POOLS" -> openLootPoolList(player, 0);
            case "OPEN_MAIN_MENU" -> openMainMenu(player);
            case "OPEN_PRO_DASHBOARD" -> { 
                plugin.openProDashboard(player);
                // The dashboard is opened for every edition. A Lite edition, compared
                // case-insensitively, also gets the notice.
                if (plugin.getEdition().equalsIgnoreCase("Lite")) {
                    player.sendMessage(mm("<red>" + SYM_CROSS + " PRO features require WorldEvents PRO!</red>"));
                }
            }
            case "BACK" -> {
                // Back depends on the screen. Lists go to the main menu, the event editor to list
                // page 0, and the pool editor to pool page 0. The conditions, rewards and spawn
                // filter editors go to their event's editor, and do nothing if they have no event
                // name. Every other screen goes to the main menu.
                if (session.type == GuiType.EVENT_LIST || session.type == GuiType.LOOT_POOL_LIST) openMainMenu(player);
                else if (session.type == GuiType.EVENT_EDITOR) openEventList(player, 0);
                else if (session.type == GuiType.LOOT_POOL_EDITOR) openLootPoolList(player, 0);
                else if (session.type == GuiType.EDIT_CONDITIONS || session.type == GuiType.EDIT_REWARDS || session.type == GuiType.SPAWN_FILTER_EDITOR) {
                    if (session.eventName != null) {
                        openEventEditor(player, session.eventName);
                    }
                }
                else openMainMenu(player);
            }
            case "PREV_PAGE" -> {
                if (session.type == GuiType.EVENT_LIST) {
                    // Previous is ignored on page 0. Next has no check, because openEventList and
                    // openLootPoolList clamp a page past the end back to the last page.
                    if (session.page > 0) openEventList(player, session.page - 1, session.category);
                } else if (session.type == GuiType.LOOT_POOL_LIST) {
                    if (session.page > 0) openLootPoolList(player, session.page - 1);
                }
            }
            case "NEXT_PAGE" -> {
                if (session.type == GuiType.EVENT_LIST) {
                    openEventList(player, session.page + 1, session.category);
                } else if (session.type == GuiType.LOOT_POOL_LIST) {
                    openLootPoolList(player, session.page + 1);
                }
            }
            case "SAVE" -> {
                // Saves all events whatever the screen. The conditions editor and the event editor
                // then reopen the event editor; on any other screen the current inventory stays
                // open.
                configManager.saveEvents();
                if (session.type == GuiType.EDIT_CONDITIONS && session.eventName != null) {
                    player.sendMessage(mm("<green>" + SYM_CHECK + " Conditions saved!</green>"));
                    openEventEditor(player, session.eventName);
                }
                else {
                    player.sendMessage(mm("<green>" + SYM_CHECK + " Changes saved!</green>"));
                    if (session.type == GuiType.EVENT_EDITOR && session.eventName != null) {
                        openEventEditor(player, session.eventName);
                    }
                }
            }
            case "TOGGLE_STATUS" -> {
                if (event != null) {
                    configManager.setEventEnabled(session.eventName, !event.isEnabled());
                    openEventEditor(player, session.eventName);
                }
            }
            case "EDIT_DURATION" -> {
                if (event != null) {
                    // Text edits close the GUI first, and that close clears the session shortly
                    // afterwards. The callback later reopens the editor through
                    // FoliaTaskScheduler.runTaskForEntity, which registers a new session.
                    player.closeInventory();
                    // The name is copied into a local because the callback runs later, after the
                    // session it came from has been cleared.
                    String evName = session.eventName;
                    requestChatInput(player, SYM_CLOCK + " Enter new duration in seconds (1-86400):", input -> {
                        try {
                            int dur = Integer.parseInt(input.trim());
                            // Accepted range is 1 to 86400 seconds. Out-of-range or non-numeric
                            // input leaves the duration unchanged, and the editor reopens in every
                            // case.
                            if (dur > 0 && dur <= 86400) {
                                configManager.updateEventDuration(evName, dur);
                                player.sendMessage(
                                        mm("<green>" + SYM_CHECK + " Duration updated to " + formatDuration(dur) + "</green>"));
                            } else
                                player.sendMessage(mm("<red>" + SYM_CROSS + " Duration must be 1-86400 seconds</red>"));
                        } catch (NumberFormatException e) {
                            player.sendMessage(mm("<red>" + SYM_CROSS + " Invalid number!</red>"));
                        }
                        FoliaTaskScheduler.runTaskForEntity(plugin, player,
                                () -> openEventEditor(player, evName));
                    });
                }
            }
            case "EDIT_WEIGHT" -> {
                if (event != null) {
                    player.closeInventory();
                    String evName = session.eventName;
                    requestChatInput(player, SYM_WEIGHT + " Enter new weight (1-1000):", input -> {
                        try {
                            int w = Integer.parseInt(input.trim());
                            // Weights from 1 to 1000 are accepted; anything else keeps the old
                            // weight.
                            if (w >= 1 && w <= 1000) {
                                configManager.updateEventWeight(evName, w);
                                player.sendMessage(mm("<green>" + SYM_CHECK + " Weight updated to " + w + "</green>"));
                            } else
                                player.sendMessage(mm("<red>" + SYM_CROSS + " Weight must be 1-1000</red>"));
                        } catch (NumberFormatException e) {
                            player.sendMessage(mm("<red>" + SYM_CROSS + " Invalid number!</red>"));
                        }
                        FoliaTaskScheduler.runTaskForEntity(plugin, player,
                                () -> openEventEditor(player, evName));
                    });
                }
            }
            case "EDIT_DISPLAY_NAME" -> {
                if (event != null) {
                    player.closeInventory();
                    String evName = session.eventName;
                    requestChatInput(player, SYM_DIAMOND + " Enter new display name (supports MiniMessage):", input -> {
                        // Blank input or cancel keeps the name. Otherwise the trimmed text is
                        // stored and may contain MiniMessage tags, which parseDisplayName strips
                        // wherever a plain name is needed.
                        if (!input.trim().isEmpty() && !input.equalsIgnoreCase("cancel")) {
                            configManager.updateEventDisplayName(evName, input.trim());
                            player.sendMessage(mm("<green>" + SYM_CHECK + " Display name updated!</green>"));
                        }
                        FoliaTaskScheduler.runTaskForEntity(plugin, player,
                                () -> openEventEditor(player, evName));
                    });
                }
            }
            case "EDIT_BOSS_BAR_COLOR" -> {
                if (event != null) {
                    // Cycle and toggle edits apply at once and reopen the editor, so the new value
                    // shows straight away.
                    configManager.cycleEventBossBarColor(session.eventName);
                    openEventEditor(player, session.eventName);
                }
            }
            case "EDIT_BOSS_BAR_STYLE" -> {
                if (event != null) {
                    configManager.cycleEventBossBarStyle(session.eventName);
                    openEventEditor(player, session.eventName);
                }
            }
            case "TOGGLE_HIDDEN" -> {
                if (event != null) {
                    configManager.toggleEventHidden(session.eventName);
                    openEventEditor(player, session.eventName);
                }
            }
            case "EDIT_CONDITIONS" -> {
                if (event != null) openConditionsEditor(player, session.eventName);
            }
            case "EDIT_REWARDS" -> {
                if (event != null) openRewardsEditor(player, session.eventName);
            }
            case "EDIT_START_SOUND" -> {
                if (event != null) {
                    player.closeInventory();
                    String evName = session.eventName;
                    requestChatInput(player, SYM_SOUND + " Enter start sound (e.g., entity.player.levelup) or 'none':", input -> {
                        // none, in any case, clears the sound by storing null. Any other input is
                        // stored trimmed, exactly as typed.
                        String sound = input.trim().equalsIgnoreCase("none") ? null : input.trim();
                        configManager.updateEventSound(evName, "start", sound);
                        player.sendMessage(mm("<green>" + SYM_CHECK + " Start sound updated!</green>"));
                        FoliaTaskScheduler.runTaskForEntity(plugin, player,
                                () -> openEventEditor(player, evName));
                    });
                }
            }
            case "EDIT_END_SOUND" -> {
                if (event != null) {
                    player.closeInventory();
                    String evName = session.eventName;
                    requestChatInput(player, SYM_SOUND + " Enter end sound (e.g., entity.dragon_fireball.explode) or 'none':", input -> {
                        String sound = input.trim().equalsIgnoreCase("none") ? null : input.trim();
                        configManager.updateEventSound(evName, "end", sound);
                        player.sendMessage(mm("<green>" + SYM_CHECK + " End sound updated!</green>"));
                        FoliaTaskScheduler.runTaskForEntity(plugin, player,
                                () -> openEventEditor(player, evName));
                    });
                }
            }
            case "EDIT_AMBIENT_SOUND" -> {
                if (event != null) {
                    player.closeInventory();
                    String evName = session.eventName;
                    requestChatInput(player, SYM_SOUND + " Enter ambient sound or 'none':", input -> {
                        String sound = input.trim().equalsIgnoreCase("none") ? null : input.trim();
                        configManager.updateEventSound(evName, "ambient", sound);
                        player.sendMessage(mm("<green>" + SYM_CHECK + " Ambient sound updated!</green>"));
                        FoliaTaskScheduler.runTaskForEntity(plugin, player,
                                () -> openEventEditor(player, evName));
                    });
                }
            }
            case "TOGGLE_ACTIVE" -> {
                if (event != null) {
                    String evName = session.eventName;
                    // A running event is stopped by stopping each runtime id returned for its
                    // name.
                    if (eventManager.isEventActive(evName)) {
                        for (String runtimeId : eventManager.getActiveEventIdsByName(evName)) {
                            eventManager.stopEvent(runtimeId);
                        }
                        player.sendMessage(mm("<yellow>" + SYM_CROSS + " Stopped: " + parseDisplayName(event.getDisplayName()) + "</yellow>"));
                    } else {
                        // startSpecificEvent reports whether the event started. A false result
                        // only changes the message.
                        if (eventManager.startSpecificEvent(evName)) {
                            player.sendMessage(mm("<green>" + SYM_CHECK + " Started: " + parseDisplayName(event.getDisplayName()) + "</green>"));
                        } else {
                            player.sendMessage(mm("<red>" + SYM_CROSS + " Not started: " + parseDisplayName(event.getDisplayName()) + "</red>"));
                        }
                    }
                    // The editor reopens in both branches so the start/stop button and the summary
                    // show the new state.
                    openEventEditor(player, evName);
                }
            }
            case "DELETE_EVENT" -> {
                if (event != null) openDeleteConfirm(player, session.eventName);
            }
            case "EDIT_PERMISSION" -> {
                if (event != null && event.getType() == EventType.TEMPORARY_PERMISSION) {
                    player.closeInventory();
                    String evName = session.eventName;
                    requestChatInput(player, SYM_SHIELD + " Enter permission node:", input -> {
                        if (!input.trim().isEmpty() && !input.equalsIgnoreCase("cancel")) {
                            configManager.updateEventData(evName, "permission", input.trim());
                            player.sendMessage(mm("<green>" + SYM_CHECK + " Permission updated!</green>"));
                        }
                        FoliaTaskScheduler.runTaskForEntity(plugin, player,
                                () -> openEventEditor(player, evName));
                    });
                }
            }
            case "CREATE_POOL" -> {
                player.closeInventory();
                requestChatInput(player, SYM_SPARKLE + " Enter name for new loot pool:", input -> {
                    // Pool names are lower-cased with spaces turned into underscores, so "Boss
                    // Drops" becomes boss_drops. Empty input or cancel returns to the list.
                    String rawName = input.toLowerCase().trim().replace(" ", "_");
                    if (rawName.isEmpty() || rawName.equalsIgnoreCase("cancel")) {
                        FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openLootPoolList(player, 0));
                        return;
                    }
                    // An existing name is rejected rather than replaced.
                    if (plugin.getLootPoolManager().getLootPool(rawName) != null) {
                        player.sendMessage(mm("<red>" + SYM_CROSS + " Pool already exists!</red>"));
                        FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openLootPoolList(player, 0));
                        return;
                    }
                    // A new pool starts with no entries, and its name doubles as its display name.
                    com.pelsatia.models.LootPool newPool = new com.pelsatia.models.LootPool(rawName, rawName, "Created via GUI", new ArrayList<>());
                    plugin.getLootPoolManager().updateLootPool(newPool);
                    player.sendMessage(mm("<green>" + SYM_CHECK + " Created pool: <white>" + rawName + "</white></green>"));
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openLootPoolEditor(player, rawName));
                });
            }
            case "EDIT_SPAWN_FILTERS" -> {
                if (event != null && event.getType() == EventType.BUFF_SPAWNED_MOBS) {
                    openSpawnFiltersEditor(player, session.eventName);
                }
            }
            case "TOGGLE_METEOR_DROP_PROTECTED" -> {
                if (event != null && event.getType() == EventType.METEOR_SHOWER) {
                    // Each meteor toggle flips one boolean in effectData. The last argument is the
                    // value assumed when the key is missing, and it matches the default
                    // openEventEditor shows.
                    toggleMeteorBoolean(player, session.eventName, event, "drop-materials-in-protected", false);
                }
            }
            case "TOGGLE_METEOR_BREAK_BLOCKS" -> {
                if (event != null && event.getType() == EventType.METEOR_SHOWER) {
                    toggleMeteorBoolean(player, session.eventName, event, "break-blocks", false);
                }
            }
            case "TOGGLE_METEOR_SET_FIRE" -> {
                if (event != null && event.getType() == EventType.METEOR_SHOWER) {
                    toggleMeteorBoolean(player, session.eventName, event, "set-fire", false);
                }
            }
            case "TOGGLE_METEOR_FALLING_BLOCKS" -> {
                if (event != null && event.getType() == EventType.METEOR_SHOWER) {
                    toggleMeteorBoolean(player, session.eventName, event, "use-falling-blocks", true);
                }
            }
            case "EDIT_METEOR_EXPLOSION_POWER" -> {
                if (event != null && event.getType() == EventType.METEOR_SHOWER) {
                    player.closeInventory();
                    String evName = session.eventName;
                    requestChatInput(player, SYM_LIGHTNING + " Enter explosion power (e.g. 3.0):", input -> {
                        // cancel or a value that fails to parse or falls outside the range keeps
                        // the old power, and the editor reopens afterwards in every case.
                        if (!input.equalsIgnoreCase("cancel")) {
                            try {
                                // Parsed as a float and accepted from 0 to 32 inclusive, so "4.5"
                                // is stored as 4.5 and "40" is rejected.
                                float val = Float.parseFloat(input.trim());
                                if (val < 0 || val > 32) {
                                    player.sendMessage(mm("<red>Power must be between 0 and 32.</red>"));
                                } else {
                                    configManager.updateEventData(evName, "explosion-power", val);
                                    player.sendMessage(mm("<green>" + SYM_CHECK + " Explosion power set to " + val + "</green>"));
                                }
                            } catch (NumberFormatException e) {
                                player.sendMessage(mm("<red>Invalid number.</red>"));
                            }
                        }
                        FoliaTaskScheduler.runTaskForEntity(plugin, player,
                                () -> openEventEditor(player, evName));
                    });
                }
            }
            case "OPEN_LOOT_POOL_SELECTOR" -> openLootPoolSelector(player, session.eventName);
            // Each condition edit needs an existing event, and its helper reopens the conditions
            // editor or a prompt.
            case "EDIT_TIME" -> { if (event != null) cycleTimeCondition(player, session.eventName); }
            case "EDIT_WEATHER" -> { if (event != null) cycleWeatherCondition(player, session.eventName); }
            case "EDIT_MIN_PLAYERS" -> { if (event != null) adjustMinPlayers(player, session.eventName, clickType); }
            case "EDIT_MAX_PLAYERS" -> { if (event != null) adjustMaxPlayers(player, session.eventName, clickType); }
            case "EDIT_WORLDS" -> { if (event != null) promptEventWorlds(player, session.eventName); }
            case "EDIT_REGIONS" -> { if (event != null) promptAllowedRegions(player, session.eventName); }
            case "EDIT_DENIED_REGIONS" -> { if (event != null) promptDeniedRegions(player, session.eventName); }
            default -> { return false; }
        }
        return true;
    }

    /**
     * LOWEST priority makes this run before other listeners. With ignoreCancelled = false it runs
     * even when an earlier listener has already cancelled the click.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player))
            return;
        GuiSession session = sessions.get(player.getUniqueId());
        // Ownership is decided by the holder type, not by the session, because the session is
        // registered only after the inventory is open.
        boolean ownedInventory = event.getInventory().getHolder() instanceof WorldEventsHolder;
        if (!ownedInventory) {
            // A player with an open GUI session may not interact with other inventories
            if (session != null) {
                // While a session still exists, the player cannot act in any other inventory. This
                // covers, for example, the short gap before a closed GUI's session is cleared.
                event.setCancelled(true);
                event.setResult(Event.Result.DENY);
                if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
                    player.setItemOnCursor(null);
                }
            }
            return;
        }

        // Clicks in our GUIs never move items; hotbar swaps and drops are ignored entirely
        event.setCancelled(true);
        event.setResult(Event.Result.DENY);
        if (event.getClick() == ClickType.NUMBER_KEY || event.getClick() == ClickType.SWAP_OFFHAND
                || event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP) {
            return;
        }

        // Clear anything the player is carrying on the cursor
        if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
            // A click made while holding an item only empties the cursor. The player must click
            // again with an empty cursor to trigger the button.
            player.setItemOnCursor(null);
            return;
        }

        // Raw slots at or beyond the top inventory's size belong to the player's own inventory and
        // are ignored.
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= event.getInventory().getSize())
            return;

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR)
            return;
        // Glass panes without item meta are treated as decoration.
        if (clicked.getType().name().contains("GLASS_PANE") && !clicked.hasItemMeta())
            return;

        if (clicked.hasItemMeta()) {
            ItemMeta meta = clicked.getItemMeta();
            // The event-name tag is checked before the action tag, and an item that has the name
            // tag stops here even if the stored value reads back null.
            if (meta.getPersistentDataContainer().has(eventNameKey, PersistentDataType.STRING)) {
                String eventName = meta.getPersistentDataContainer().get(eventNameKey, PersistentDataType.STRING);
                if (eventName != null) {
                    handleEventItemClick(player, eventName, event.getClick());
                }
                return;
            }
            if (meta.getPersistentDataContainer().has(actionKey, PersistentDataType.STRING)) {
                String action = meta.getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
                // handleAction returns false for an unlisted action or a missing session, and the
                // click then carries on to the slot handlers below.
                if (handleAction(player, action, event.getClick())) return;
            }
        }

        // Without a session the slot cannot be interpreted, so the GUI is closed and the player is
        // told how to reopen it.
        if (session == null) {
            player.closeInventory();
            player.sendMessage(mm("<yellow>" + SYM_CROSS +
                    " GUI session expired. Use </yellow><white>/wevent gui</white><yellow> to reopen.</yellow>"));
            return;
        }
        ClickType clickType = event.getClick();

        // Dispatch by screen. Each handler's slot numbers are the ones its open method lays out,
        // so a layout change must be made in both places.
        switch (session.type) {
            case MAIN_MENU -> handleMainMenuClick(player, slot);
            case EVENT_LIST -> handleEventListClick(player, session, slot, clickType);
            case EVENT_EDITOR -> handleEventEditorClick(player, session, slot, clickType);
            case SELECT_TYPE -> handleSelectTypeClick(player, slot);
            case EDIT_CONDITIONS -> handleConditionsClick(player, session, slot, clickType);
            case EDIT_REWARDS -> handleRewardsClick(player, session, slot, clickType);
            case CONFIRM_DELETE -> handleDeleteConfirmClick(player, session, slot);
            case LOOT_POOL_LIST -> handleLootPoolListClick(player, session, slot);
            case LOOT_POOL_EDITOR -> handleLootPoolEditorClick(player, session, slot, clickType);
            case SPAWN_FILTER_EDITOR -> handleSpawnFilterClick(player, session, slot, clickType);
            case LOOT_POOL_SELECTOR -> handleLootPoolSelectorClick(player, session, slot);
            case CATEGORY_SELECTION -> handleCategorySelectionClick(player, session, slot);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player))
            return;
        // A drag is blocked when the player has a session or the inventory is one of these GUIs,
        // so drags into other inventories are refused while a session exists.
        boolean ownedDrag = sessions.containsKey(player.getUniqueId())
                || event.getInventory().getHolder() instanceof WorldEventsHolder;
        if (!ownedDrag) return;
        event.setCancelled(true);
        event.setResult(Event.Result.DENY);
        if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
            player.setItemOnCursor(null);
        }
    }

    // ==================== CLICK HANDLERS ====================

    private void handleMainMenuClick(Player player, int slot) {
        // Fallback slots for main menu items without an accepted action: 11 opens the event list
        // and 13 opens type selection.
        switch (slot) {
            case 11 -> openEventList(player, 0);
            case 13 -> openCreateEvent(player);
        }
    }

    private void handleEventListClick(Player player, GuiSession session, int slot, ClickType clickType) {
        // Bottom-row buttons by slot: 45 main menu, 47 previous, 49 create, 50 categories, 53
        // next. Other bottom slots do nothing.
        if (slot >= 45) {
            switch (slot) {
                case 45 -> openMainMenu(player);
                case 47 -> {
                    if (session.page > 0)
                        openEventList(player, session.page - 1, session.category);
                }
                case 49 -> openCreateEvent(player);
                case 50 -> openCategorySelection(player);
                // Next has no upper bound here; openEventList clamps a page past the end back to
                // the last one.
                case 53 -> openEventList(player, session.page + 1, session.category);
            }
            return;
        }

        if (slot < EVENTS_PER_PAGE && session.eventList != null) {
            // For a slot below 36 the index is page * 36 + slot, so slot 5 on page 1 maps to entry
            // 41 of the stored list. Clicks past the list's end are ignored.
            int eventIndex = session.page * EVENTS_PER_PAGE + slot;
            if (eventIndex < session.eventList.size()) {
                WorldEvent event = session.eventList.get(eventIndex);
                handleEventItemClick(player, event.getName(), clickType);
            }
        }
    }

    private void handleEventItemClick(Player player, String eventName, ClickType clickType) {
        WorldEvent event = configManager.getEventByName(eventName);
        if (event == null)
            return;
        GuiSession session = sessions.get(player.getUniqueId());
        // Page and filter come from the current session, so the list reopens where the player was.
        // Without a session it reopens at page 0 with ALL.
        int page = session != null ? session.page : 0;
        EventCategory category = session != null ? session.category : EventCategory.ALL;

        // Left edits, right toggles enabled, shift-left starts and shift-right stops. Other click
        // types do nothing.
        switch (clickType) {
            case LEFT -> openEventEditor(player, eventName);
            case RIGHT -> {
                boolean newState = !event.isEnabled();
                configManager.setEventEnabled(eventName, newState);
                String status = newState ? "<green>enabled</green>" : "<red>disabled</red>";
                player.sendMessage(mm("<gray>" + SYM_ARROW_RIGHT + " </gray><white>"
                        + parseDisplayName(event.getDisplayName()) + "</white> " + status));
                openEventList(player, page, category);
            }
            case SHIFT_LEFT -> {
                if (!eventManager.isEventActive(eventName)) {
                    if (eventManager.startSpecificEvent(eventName)) {
                        player.sendMessage(
                                mm("<green>" + SYM_CHECK + " Started: " + parseDisplayName(event.getDisplayName())
                                        + "</green>"));
                    } else {
                        player.sendMessage(mm("<red>" + SYM_CROSS + " Not started: "
                                + parseDisplayName(event.getDisplayName()) + "</red>"));
                    }
                } else {
                    player.sendMessage(mm("<yellow>" + SYM_CROSS + " Event is already active!</yellow>"));
                }
                openEventList(player, page, category);
            }
            case SHIFT_RIGHT -> {
                if (eventManager.isEventActive(eventName)) {
                    for (String runtimeId : eventManager.getActiveEventIdsByName(eventName)) {
                        eventManager.stopEvent(runtimeId);
                    }
                    player.sendMessage(
                            mm("<yellow>" + SYM_CROSS + " Stopped: " + parseDisplayName(event.getDisplayName())
                                    + "</yellow>"));
                } else
                    player.sendMessage(mm("<yellow>" + SYM_CROSS + " Event is not active!</yellow>"));
                openEventList(player, page, category);
            }
        }
    }

    private void handleEventEditorClick(Player player, GuiSession session, int slot, ClickType clickType) {
        String eventName = session.eventName;
        WorldEvent event = configManager.getEventByName(eventName);
        if (event == null)
            return;

        // Fixed positions of the editor's controls. They are used only when the clicked item had
        // no tag, or a tag that handleAction did not accept.
        switch (slot) {
            case 10 -> {
                configManager.setEventEnabled(eventName, !event.isEnabled());
                openEventEditor(player, eventName);
            }
            case 12 -> {
                player.closeInventory();
                requestChatInput(player, SYM_CLOCK + " Enter new duration in seconds (1-86400):", input -> {
                    try {
                        int dur = Integer.parseInt(input.trim());
                        if (dur > 0 && dur <= 86400) {
                            configManager.updateEventDuration(eventName, dur);
                            player.sendMessage(
                                    mm("<green>" + SYM_CHECK + " Duration updated to " + formatDuration(dur)
                                            + "</green>"));
                        } else
                            player.sendMessage(mm("<red>" + SYM_CROSS + " Duration must be 1-86400 seconds</red>"));
                    } catch (NumberFormatException e) {
                        player.sendMessage(mm("<red>" + SYM_CROSS + " Invalid number!</red>"));
                    }
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openEventEditor(player, eventName));
                });
            }
            case 14 -> {
                player.closeInventory();
                requestChatInput(player, SYM_WEIGHT + " Enter new weight (1-1000):", input -> {
                    try {
                        int w = Integer.parseInt(input.trim());
                        if (w >= 1 && w <= 1000) {
                            configManager.updateEventWeight(eventName, w);
                            player.sendMessage(mm("<green>" + SYM_CHECK + " Weight updated to " + w + "</green>"));
                        } else
                            player.sendMessage(mm("<red>" + SYM_CROSS + " Weight must be 1-1000</red>"));
                    } catch (NumberFormatException e) {
                        player.sendMessage(mm("<red>" + SYM_CROSS + " Invalid number!</red>"));
                    }
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openEventEditor(player, eventName));
                });
            }
            case 16 -> {
                player.closeInventory();
                requestChatInput(player, SYM_DIAMOND + " Enter new display name (supports MiniMessage):", input -> {
                    if (!input.trim().isEmpty() && !input.equalsIgnoreCase("cancel")) {
                        configManager.updateEventDisplayName(eventName, input.trim());
                        player.sendMessage(mm("<green>" + SYM_CHECK + " Display name updated!</green>"));
                    }
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openEventEditor(player, eventName));
                });
            }
            case 19 -> {
                configManager.cycleEventBossBarColor(eventName);
                openEventEditor(player, eventName);
            }
            case 21 -> {
                configManager.cycleEventBossBarStyle(eventName);
                openEventEditor(player, eventName);
            }
            case 23 -> {
                configManager.toggleEventHidden(eventName);
                openEventEditor(player, eventName);
            }
            case 25 -> openConditionsEditor(player, eventName);
            case 28, 30, 32 -> {
                player.closeInventory();
                // Slot 28 edits the start sound, 30 the end sound and 32 the ambient sound.
                String soundType = slot == 28 ? "start" : slot == 30 ? "end" : "ambient";
                requestChatInput(player, SYM_SOUND + " Enter sound name (or 'none' to clear):", input -> {
                    // none or clear removes the sound. Any other input except cancel is trimmed,
                    // upper-cased and stored, so "entity.player.levelup" becomes
                    // ENTITY.PLAYER.LEVELUP.
                    if (input.equalsIgnoreCase("none") || input.equalsIgnoreCase("clear")) {
                        configManager.updateEventSound(eventName, soundType, null);
                        player.sendMessage(mm("<yellow>" + SYM_CHECK + " Sound cleared</yellow>"));
                    } else if (!input.equalsIgnoreCase("cancel")) {
                        configManager.updateEventSound(eventName, soundType, input.toUpperCase().trim());
                        player.sendMessage(mm("<green>" + SYM_CHECK + " Sound updated!</green>"));
                    }
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openEventEditor(player, eventName));
                });
            }
            case 34 -> openRewardsEditor(player, eventName);
            case 37 -> {
                // The permission prompt opens only for TEMPORARY_PERMISSION events. For other
                // types slot 37 does nothing.
                if (event.getType() == EventType.TEMPORARY_PERMISSION) {
                    player.closeInventory();
                    requestChatInput(player, SYM_SHIELD + " Enter the permission to grant (e.g., shopguiplus.discount.50):", input -> {
                        if (!input.trim().isEmpty() && !input.equalsIgnoreCase("cancel")) {
                            configManager.updateEventData(eventName, "permission", input.trim());
                            player.sendMessage(mm("<green>" + SYM_CHECK + " Permission set to: <white>" + input.trim() + "</white></green>"));
                        }
                        FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openEventEditor(player, eventName));
                    });
                }
            }
            case 39 -> {
                if (eventManager.isEventActive(eventName)) {
                    for (String runtimeId : eventManager.getActiveEventIdsByName(eventName)) {
                        eventManager.stopEvent(runtimeId);
                    }
                    player.sendMessage(mm("<yellow>" + SYM_CROSS + " Event stopped!</yellow>"));
                } else {
                    if (eventManager.startSpecificEvent(eventName)) {
                        player.sendMessage(mm("<green>" + SYM_CHECK + " Event started!</green>"));
                    } else {
                        player.sendMessage(mm("<red>" + SYM_CROSS + " Event not started!</red>"));
                    }
                }
                openEventEditor(player, eventName);
            }
            case 41 -> {
                // A delete needs a shift-click, which opens the confirm screen. A plain click only
                // warns.
                if (clickType == ClickType.SHIFT_LEFT || clickType == ClickType.SHIFT_RIGHT)
                    openDeleteConfirm(player, eventName);
                else
                    player.sendMessage(mm("<yellow>" + SYM_CROSS + " Shift+Click to delete!</yellow>"));
            }
            case 43 -> {
                if (event.getType() == EventType.BUFF_SPAWNED_MOBS)
                    openSpawnFiltersEditor(player, eventName);
            }
            case 45 -> openEventList(player, 0);
            // Saves without reopening, so the editor stays as it is.
            case 49 -> {
                configManager.saveEvents();
                player.sendMessage(mm("<green>" + SYM_CHECK + " Changes saved to disk!</green>"));
            }
        }
    }

    private void handleSelectTypeClick(Player player, int slot) {
        // Slot 49 cancels. A slot below the number of event types picks types[slot], matching
        // openCreateEvent's layout. Other slots do nothing.
        if (slot == 49) {
            openMainMenu(player);
            return;
        }
        EventType[] types = EventType.values();
        if (slot < types.length) {
            EventType type = types[slot];
            player.closeInventory();
            requestChatInput(player, SYM_SPARKLE + " Enter a unique name for the new event (no spaces):", input -> {
                // Names are lower-cased with spaces turned into underscores, so "Blood Moon"
                // becomes blood_moon. Empty input or cancel returns to the type list, and a name
                // already in use is rejected.
                String eventName = input.toLowerCase().trim().replace(" ", "_");
                if (eventName.isEmpty() || eventName.equalsIgnoreCase("cancel")) {
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openCreateEvent(player));
                    return;
                }
                if (configManager.getEventByName(eventName) != null) {
                    player.sendMessage(mm("<red>" + SYM_CROSS + " An event with that name already exists!</red>"));
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openCreateEvent(player));
                    return;
                }
                // The event is created with the type chosen before the prompt, and its editor
                // opens next.
                configManager.createEvent(eventName, type);
                player.sendMessage(mm("<green>" + SYM_CHECK + " Created event: <white>" + eventName + "</white></green>"));
                FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openEventEditor(player, eventName));
            });
        }
    }

    private void cycleTimeCondition(Player player, String eventName) {
        // Each condition helper changes the value through the config manager and reopens the
        // conditions editor at once to show it.
        configManager.cycleEventTimeCondition(eventName);
        openConditionsEditor(player, eventName);
    }

    private void cycleWeatherCondition(Player player, String eventName) {
        configManager.cycleEventWeatherCondition(eventName);
        openConditionsEditor(player, eventName);
    }

    private void adjustMinPlayers(Player player, String eventName, ClickType clickType) {
        // Left or shift-left adds 1, and any other click subtracts 1. A right click on 3 therefore
        // asks the config manager for 2.
        int delta = (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) ? 1 : -1;
        configManager.adjustEventMinPlayers(eventName, delta);
        openConditionsEditor(player, eventName);
    }

    private void adjustMaxPlayers(Player player, String eventName, ClickType clickType) {
        int delta = (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) ? 1 : -1;
        configManager.adjustEventMaxPlayers(eventName, delta);
        openConditionsEditor(player, eventName);
    }

    private static List<String> parseCommaList(String input) {
        // Splits on commas, trims each part and drops blanks, so " a, ,b " gives [a, b] and a
        // string of only commas gives an empty list.
        return Arrays.stream(input.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
    }

    private void promptEventWorlds(Player player, String eventName) {
        player.closeInventory();
        requestChatInput(player, SYM_DIAMOND + " Enter world names (comma-separated, or 'clear'):", input -> {
            // clear or none empties the list, which the editor shows as no world restriction.
            // cancel changes nothing, and any other input replaces the whole list.
            if (input.equalsIgnoreCase("clear") || input.equalsIgnoreCase("none")) {
                configManager.updateEventWorlds(eventName, List.of());
                player.sendMessage(mm("<yellow>" + SYM_CHECK + " World restrictions cleared</yellow>"));
            } else if (!input.equalsIgnoreCase("cancel")) {
                configManager.updateEventWorlds(eventName, parseCommaList(input));
                player.sendMessage(mm("<green>" + SYM_CHECK + " Worlds updated!</green>"));
            }
            FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openConditionsEditor(player, eventName));
        });
    }

    private void promptAllowedRegions(Player player, String eventName) {
        player.closeInventory();
        // Same flow as the worlds prompt, applied to the allowed list and reopening the conditions
        // editor afterwards.
        requestChatInput(player, SYM_DIAMOND + " Enter allowed WorldGuard regions (comma-separated, or 'clear'):", input -> {
            if (input.equalsIgnoreCase("clear") || input.equalsIgnoreCase("none")) {
                configManager.updateEventRegions(eventName, List.of());
                player.sendMessage(mm("<yellow>" + SYM_CHECK + " Allowed regions cleared</yellow>"));
            } else if (!input.equalsIgnoreCase("cancel")) {
                configManager.updateEventRegions(eventName, parseCommaList(input));
                player.sendMessage(mm("<green>" + SYM_CHECK + " Allowed regions updated!</green>"));
            }
            FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openConditionsEditor(player, eventName));
        });
    }

    private void promptDeniedRegions(Player player, String eventName) {
        player.closeInventory();
        // Same flow again for the denied list.
        requestChatInput(player, SYM_DIAMOND + " Enter denied WorldGuard regions (comma-separated, or 'clear'):", input -> {
            if (input.equalsIgnoreCase("clear") || input.equalsIgnoreCase("none")) {
                configManager.updateEventDeniedRegions(eventName, List.of());
                player.sendMessage(mm("<yellow>" + SYM_CHECK + " Denied regions cleared</yellow>"));
            } else if (!input.equalsIgnoreCase("cancel")) {
                configManager.updateEventDeniedRegions(eventName, parseCommaList(input));
                player.sendMessage(mm("<green>" + SYM_CHECK + " Denied regions updated!</green>"));
            }
            FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openConditionsEditor(player, eventName));
        });
    }

    /**
     * Fixed slots of the conditions editor, used when the clicked item had no accepted action tag.
     * 36 goes back, and 40 saves and then returns to the event editor.
     */
    private void handleConditionsClick(Player player, GuiSession session, int slot, ClickType clickType) {
        String eventName = session.eventName;
        switch (slot) {
            case 10 -> cycleTimeCondition(player, eventName);
            case 12 -> cycleWeatherCondition(player, eventName);
            case 14 -> adjustMinPlayers(player, eventName, clickType);
            case 16 -> adjustMaxPlayers(player, eventName, clickType);
            case 22 -> promptEventWorlds(player, eventName);
            case 28 -> promptAllowedRegions(player, eventName);
            case 30 -> promptDeniedRegions(player, eventName);
            case 36 -> openEventEditor(player, eventName);
            case 40 -> {
                configManager.saveEvents();
                player.sendMessage(mm("<green>" + SYM_CHECK + " Conditions saved!</green>"));
                openEventEditor(player, eventName);
            }
        }
    }

    private void handleRewardsClick(Player player, GuiSession session, int slot, ClickType clickType) {
        String eventName = session.eventName;
        switch (slot) {
            case 10 -> {
                player.closeInventory();
                requestChatInput(player, SYM_COIN + " Enter money amount (or 0 to disable):", input -> {
                    try {
                        // The parsed amount is stored as given. The prompt tells the player that 0
                        // turns the reward off.
                        double money = Double.parseDouble(input.trim());
                        configManager.updateEventRewardMoney(eventName, money);
                        player.sendMessage(mm("<green>" + SYM_CHECK + " Money reward updated!</green>"));
                    } catch (NumberFormatException e) {
                        player.sendMessage(mm("<red>" + SYM_CROSS + " Invalid number!</red>"));
                    }
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openRewardsEditor(player, eventName));
                });
            }
            case 12 -> {
                player.closeInventory();
                requestChatInput(player, SYM_SPARKLE + " Enter XP amount (or 0 to disable):", input -> {
                    try {
                        // Non-integer input such as "1.5" fails to parse, and the old XP value
                        // stays.
                        int xp = Integer.parseInt(input.trim());
                        configManager.updateEventRewardXP(eventName, xp);
                        player.sendMessage(mm("<green>" + SYM_CHECK + " XP reward updated!</green>"));
                    } catch (NumberFormatException e) {
                        player.sendMessage(mm("<red>" + SYM_CROSS + " Invalid number!</red>"));
                    }
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openRewardsEditor(player, eventName));
                });
            }
            case 14 -> {
                player.closeInventory();
                requestChatInput(player, SYM_DIAMOND + " Enter items (MATERIAL:amount, comma-separated, or 'clear'):", input -> {
                    if (input.equalsIgnoreCase("clear") || input.equalsIgnoreCase("none")) {
                        configManager.updateEventRewardItems(eventName, List.of());
                        player.sendMessage(mm("<yellow>" + SYM_CHECK + " Item rewards cleared</yellow>"));
                    } else if (!input.equalsIgnoreCase("cancel")) {
                        // Items are split on commas, and commands below on semicolons, each
                        // trimmed with blanks dropped. For example, "DIAMOND:2, IRON_INGOT:5"
                        // gives two entries, and the new list replaces the old one.
                        List<String> items = Arrays.stream(input.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
                        configManager.updateEventRewardItems(eventName, items);
                        player.sendMessage(mm("<green>" + SYM_CHECK + " Item rewards updated!</green>"));
                    }
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openRewardsEditor(player, eventName));
                });
            }
            case 16 -> {
                player.closeInventory();
                requestChatInput(player, SYM_LIGHTNING + " Enter commands (semicolon-separated, or 'clear'):", input -> {
                    if (input.equalsIgnoreCase("clear") || input.equalsIgnoreCase("none")) {
                        configManager.updateEventRewardCommands(eventName, List.of());
                        player.sendMessage(mm("<yellow>" + SYM_CHECK + " Command rewards cleared</yellow>"));
                    } else if (!input.equalsIgnoreCase("cancel")) {
                        // Semicolons allow commands that contain commas. "give %player% diamond 1;
                        // say hi" gives two commands.
                        List<String> commands = Arrays.stream(input.split(";")).map(String::trim).filter(s -> !s.isEmpty()).toList();
                        configManager.updateEventRewardCommands(eventName, commands);
                        player.sendMessage(mm("<green>" + SYM_CHECK + " Command rewards updated!</green>"));
                    }
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openRewardsEditor(player, eventName));
                });
            }
            case 36 -> openEventEditor(player, eventName);
            case 40 -> {
                configManager.saveEvents();
                player.sendMessage(mm("<green>" + SYM_CHECK + " Rewards saved!</green>"));
                openEventEditor(player, eventName);
            }
        }
    }

    private void handleDeleteConfirmClick(Player player, GuiSession session, int slot) {
        String eventName = session.eventName;
        switch (slot) {
            case 11 -> {
                // Deletes the event and opens page 0 of the unfiltered list.
                configManager.deleteEvent(eventName);
                player.sendMessage(mm("<red>" + SYM_CROSS + " Event deleted!</red>"));
                openEventList(player, 0);
            }
            case 15 -> openEventEditor(player, eventName);
        }
    }

    private void handleLootPoolListClick(Player player, GuiSession session, int slot) {
        // Footer slots: 45 main menu, 47 previous, 49 new pool, 53 next. A slot below 36 picks a
        // pool by index page * 36 + slot.
        if (slot == 45) {
            openMainMenu(player);
        } else if (slot == 47) {
            if (session.page > 0)
                openLootPoolList(player, session.page - 1);
        } else if (slot == 49) {
            player.closeInventory();
            requestChatInput(player, SYM_SPARKLE + " Enter name for new loot pool:", input -> {
                String rawName = input.toLowerCase().trim().replace(" ", "_");
                if (rawName.isEmpty() || rawName.equalsIgnoreCase("cancel")) {
                    // cancel or a duplicate name returns to the page the player was on, taken from
                    // the session captured when the prompt began.
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openLootPoolList(player, session.page));
                    return;
                }
                if (plugin.getLootPoolManager().getLootPool(rawName) != null) {
                    player.sendMessage(mm("<red>" + SYM_CROSS + " Pool already exists!</red>"));
                    FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openLootPoolList(player, session.page));
                    return;
                }
                com.pelsatia.models.LootPool newPool = new com.pelsatia.models.LootPool(rawName,
                        rawName, "Created via GUI", new ArrayList<>());
                plugin.getLootPoolManager().updateLootPool(newPool);
                player.sendMessage(mm("<green>" + SYM_CHECK + " Created pool: <white>" + rawName + "</white></green>"));
                FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> openLootPoolEditor(player, rawName));
            });
        } else if (slot == 53) {
            List<String> poolNames = new ArrayList<>(plugin.getLootPoolManager().getLootPoolNames());
            // Next opens only if another page exists. With 40 pools there are 2 pages, so next
            // works only from page 0.
            int totalPages = Math.max(1, (int) Math.ceil((double) poolNames.size() / 36));
            if (session.page < totalPages - 1)
                openLootPoolList(player, session.page + 1);
        } else if (slot < 36) {
            List<String> poolNames = new ArrayList<>(plugin.getLootPoolManager().getLootPoolNames());
            Collections.sort(poolNames);
            // Uses the same sorted order as openLootPoolList, so slot 3 on page 1 is pool 39.
            int index = (session.page * 36) + slot;
            if (index < poolNames.size()) {
                String poolName = poolNames.get(index);
                openLootPoolEditor(player, poolName);
            }
        }
    }

    private void handleLootPoolEditorClick(Player player, GuiSession session, int slot, ClickType clickType) {
        // On this screen the session's eventName field holds the pool name.
        String poolName = session.eventName;
        if (slot == 45) {
            openLootPoolList(player, 0);
        } else if (slot == 49) {
            player.closeInventory();
            requestChatInput(player, SYM_SPARKLE +
                    " Enter item data: MATERIAL:MIN-MAX:CHANCE:WEIGHT\n<gray>Example: IRON_INGOT:1-3:50:10</gray>",
                    input -> {
                        if (input.equalsIgnoreCase("cancel")) {
                            FoliaTaskScheduler.runTaskForEntity(plugin, player,
                                    () -> openLootPoolEditor(player, poolName));
                            return;
                        }
                        try {
                            // Input is MATERIAL:MIN-MAX:CHANCE:WEIGHT. "iron_ingot:1-3:50:10"
                            // becomes id IRON_INGOT, amounts 1 to 3, chance 0.5 and weight 10. A
                            // single amount such as "2" gives min = max = 2.
                            String[] parts = input.split(":");
                            // Fewer than four parts throws, and the catch below reports it with
                            // the same message as any other parse failure.
                            if (parts.length < 4)
                                throw new IllegalArgumentException("Invalid format");
                            String itemId = parts[0].toUpperCase();
                            String[] amountStr = parts[1].split("-");
                            int min = Integer.parseInt(amountStr[0]);
                            int max = amountStr.length > 1 ? Integer.parseInt(amountStr[1]) : min;
                            com.pelsatia.models.LootPool pool = plugin.getLootPoolManager()
                                    .getLootPool(poolName);
                            if (pool != null) {
                                // Chance is entered as a percent and stored as a fraction
                                double chance = Double.parseDouble(parts[2]) / 100.0;
                                int weight = Integer.parseInt(parts[3]);

                                // The entries go into a new list, a new LootPool is built from it
                                // with the old display name and description, and the result is
                                // passed to updateLootPool.
                                List<com.pelsatia.models.LootPool.LootEntry> entries = new ArrayList<>(
                                        pool.getEntries());
                                entries.add(new com.pelsatia.models.LootPool.LootEntry(itemId, min, max,
                                        chance, weight));

                                com.pelsatia.models.LootPool newPool = new com.pelsatia.models.LootPool(
                                        poolName, pool.getDisplayName(), pool.getDescription(), entries);
                                plugin.getLootPoolManager().updateLootPool(newPool);
                                player.sendMessage(mm("<green>" + SYM_CHECK + " Item added!</green>"));
                            }
                        } catch (Exception e) {
                            player.sendMessage(mm("<red>" + SYM_CROSS +
                                    " Invalid format! Use: MAT:MIN-MAX:CHANCE:WEIGHT</red>"));
                        }
                        FoliaTaskScheduler.runTaskForEntity(plugin, player,
                                () -> openLootPoolEditor(player, poolName));
                    });
        } else if (slot < 45) {
            // Item removal
            if (clickType.isRightClick()) {
                // Right-click removes the entry at index slot, since the editor lays entries out
                // one per slot from 0. Clicks past the last entry do nothing.
                com.pelsatia.models.LootPool pool = plugin.getLootPoolManager().getLootPool(poolName);
                if (pool != null && slot < pool.getEntries().size()) {
                    List<com.pelsatia.models.LootPool.LootEntry> entries = new ArrayList<>(pool.getEntries());
                    entries.remove(slot);
                    com.pelsatia.models.LootPool newPool = new com.pelsatia.models.LootPool(poolName,
                            pool.getDisplayName(), pool.getDescription(), entries);
                    plugin.getLootPoolManager().updateLootPool(newPool);
                    // The editor reopens before the message is sent; openGui only schedules the
                    // open.
                    openLootPoolEditor(player, poolName);
                    player.sendMessage(mm("<green>" + SYM_CHECK + " Item removed!</green>"));
                }
            } else {
                player.sendMessage(mm("<yellow>" + SYM_ARROW_RIGHT + " Right-click to remove this item.</yellow>"));
            }
        }
    }

    private void handleSpawnFilterClick(Player player, GuiSession session, int slot, ClickType clickType) {
        String eventName = session.eventName;
        WorldEvent event = configManager.getEventByName(eventName);
        if (event == null || event.getType() != EventType.BUFF_SPAWNED_MOBS)
            return;

        String[] allowedReasons = {
                "NATURAL", "SPAWNER", "SPAWNER_EGG", "CUSTOM", "COMMAND",
                "RAID", "PATROL", "REINFORCEMENTS", "BREEDING", "BUILD_SNOWMAN"
        };

        // Footer actions: 36 goes back, 40 empties both lists, and 44 saves and returns to the
        // event editor.
        if (slot == 36) {
            openEventEditor(player, eventName);
            return;
        }
        if (slot == 40) {
            // Reset all
            configManager.updateEventData(eventName, "allowed-spawn-reasons", new ArrayList<>());
            configManager.updateEventData(eventName, "blocked-spawn-reasons", new ArrayList<>());
            player.sendMessage(mm("<yellow>" + SYM_CHECK + " All spawn filters reset to default</yellow>"));
            openSpawnFiltersEditor(player, eventName);
            return;
        }
        if (slot == 44) {
            configManager.saveEvents();
            player.sendMessage(mm("<green>" + SYM_CHECK + " Spawn filters saved!</green>"));
            openEventEditor(player, eventName);
            return;
        }

        if (slot >= 0 && slot < allowedReasons.length) {
            String reason = allowedReasons[slot];
            // Both lists are copied into new lists, edited, and then written back whole through
            // updateEventData.
            List<String> allowed = event.getEffectData().containsKey("allowed-spawn-reasons")
                    ? new ArrayList<>((List<String>) event.getEffectData().get("allowed-spawn-reasons"))
                    : new ArrayList<>();
            List<String> blocked = event.getEffectData().containsKey("blocked-spawn-reasons")
                    ? new ArrayList<>((List<String>) event.getEffectData().get("blocked-spawn-reasons"))
                    : new ArrayList<>();

            // Shift is tested first because a shift-left click also counts as a left click. A
            // shift-click removes the reason from both lists.
            if (clickType.isShiftClick()) {
                allowed.remove(reason);
                blocked.remove(reason);
                player.sendMessage(mm("<yellow>" + reason + " reset to default</yellow>"));
            } else if (clickType.isLeftClick()) {
                // Adding a reason to one list removes it from the other, so after a click here no
                // reason is in both.
                blocked.remove(reason);
                if (!allowed.contains(reason))
                    allowed.add(reason);
                player.sendMessage(mm("<green>" + reason + " added to whitelist</green>"));
            } else if (clickType.isRightClick()) {
                allowed.remove(reason);
                if (!blocked.contains(reason))
                    blocked.add(reason);
                player.sendMessage(mm("<red>" + reason + " added to blacklist</red>"));
            }

            configManager.updateEventData(eventName, "allowed-spawn-reasons", allowed);
            configManager.updateEventData(eventName, "blocked-spawn-reasons", blocked);
            openSpawnFiltersEditor(player, eventName);
        }
    }

    private void handleLootPoolSelectorClick(Player player, GuiSession session, int slot) {
        String eventName = session.eventName;
        // Back is found by position: the first slot of the last row, computed from the open
        // inventory's size just as openLootPoolSelector placed it.
        if (slot == player.getOpenInventory().getTopInventory().getSize() - 9) {
            openRewardsEditor(player, eventName);
            return;
        }
        if (plugin.getLootPoolManager() == null)
            return;

        List<String> poolNames = new ArrayList<>(plugin.getLootPoolManager().getLootPoolNames());
        // Uses the same sort as when the selector was drawn, so slot n is the nth name.
        Collections.sort(poolNames);
        if (slot < poolNames.size()) {
            String poolName = poolNames.get(slot);
            // The stored value is the pool name followed by the fixed suffix ":8:100". It is
            // written to the event's loot-pool key, and then the rewards editor reopens.
            String poolReward = poolName + ":8:100";
            configManager.updateEventData(eventName, "loot-pool", poolReward);
            player.sendMessage(mm("<green>" + SYM_CHECK + " Loot pool set to: <white>" + poolReward + "</white></green>"));
            openRewardsEditor(player, eventName);
        }
    }

    private void handleCategorySelectionClick(Player player, GuiSession session, int slot) {
        // Categories occupy consecutive slots starting at 11
        if (slot >= 11 && slot < 11 + EventCategory.values().length) {
            // Slot 11 gives COMBAT and slot 16 gives ALL. The Back button at 26 is handled earlier
            // through its action tag.
            EventCategory cat = EventCategory.values()[slot - 11];
            openEventList(player, 0, cat);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        // Only closes of this plugin's own inventories matter.
        if (!(event.getInventory().getHolder() instanceof WorldEventsHolder)) return;
        Long generation = sessionGenerations.get(player.getUniqueId());
        // No generation means no session was registered for the player, or it has already been
        // cleared.
        if (generation == null) return;
        // Clearing waits (1L) because of screen changes. When one GUI replaces another,
        // openInventory fires this close before registerSession stores the new generation. The
        // captured value is therefore the old one, and the check later finds a newer value and
        // keeps the session.
        FoliaTaskScheduler.runTaskLater(plugin, () -> {
            // Opening another GUI changes the generation; only clear if none was opened
            if (!generation.equals(sessionGenerations.get(player.getUniqueId()))) return;
            clearSession(player.getUniqueId());
        }, 1L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Removes the session and its generation together when the player leaves.
        clearSession(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // remove reads and discards the handler in one step, so one prompt consumes exactly one
        // message. Players with no pending prompt chat normally.
        ChatInputHandler handler = chatInputHandlers.remove(player.getUniqueId());
        if (handler != null) {
            // Cancelled so the typed answer is not broadcast as a chat message.
            event.setCancelled(true);
            String message = event.getMessage();
            // cancel matches in any case but is not trimmed. It skips the callback and runs
            // returnGui, if one was given, through the scheduler.
            if (message.equalsIgnoreCase("cancel")) {
                player.sendMessage(mm("<yellow>" + SYM_CROSS + " Cancelled</yellow>"));
                FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> {
                    if (handler.returnGui != null)
                        handler.returnGui.run();
                });
            } else {
                // The callback runs on the thread that delivers the chat event. The callbacks in
                // this class reopen their GUI through FoliaTaskScheduler.runTaskForEntity.
                handler.callback.accept(message);
            }
        }
    }

    // ==================== HELPER METHODS ====================

    private void openGui(Player player, Inventory inv, GuiSession session) {
        // The open and the session registration are scheduled together through
        // FoliaTaskScheduler.runTaskForEntity for this player, not done inline.
        FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> {
            // The player may have logged out before the task runs
            if (!player.isOnline()) return;
            player.openInventory(inv);
            // Register the session only once the inventory is actually open
            registerSession(player, session);
        });
    }

    /**
     * Stores the session and a new generation together. onInventoryClose compares the generation,
     * so both must change on every open.
     */
    private void registerSession(Player player, GuiSession session) {
        UUID playerId = player.getUniqueId();
        sessions.put(playerId, session);
        sessionGenerations.put(playerId, nextSessionGeneration.incrementAndGet());
    }

    private void clearSession(UUID playerId) {
        sessions.remove(playerId);
        sessionGenerations.remove(playerId);
    }

    private void requestChatInput(Player player, String prompt, Consumer<String> callback) {
        // Replaces any earlier pending prompt for this player. No return screen is set here, so
        // typing cancel only shows the Cancelled message.
        chatInputHandlers.put(player.getUniqueId(), new ChatInputHandler(callback, null));
        player.sendMessage(mm("<gradient:#FFD93D:#FFA500>" + prompt + "</gradient>"));
        player.sendMessage(mm("<dark_gray>Type '<gray>cancel</gray>' to cancel.</dark_gray>"));
    }

    private String parseDisplayName(String displayName) {
        // A null or empty name shows as Unknown.
        if (displayName == null || displayName.isEmpty())
            return "Unknown";
        // Strips anything in angle brackets and & or § colour and format codes, so "<gold>&lBlood
        // Moon</gold>" becomes "Blood Moon". If nothing is left, the original string is returned
        // instead.
        String clean = displayName.replaceAll("<[^>]+>", "")
                .replaceAll("&[0-9a-fk-or]", "")
                .replaceAll("§[0-9a-fk-or]", "")
                .trim();
        return clean.isEmpty() ? displayName : clean;
    }

    private Material getEventIcon(EventType type) {
        // A switch expression with no default has to cover every EventType constant, so a new type
        // needs an icon here before this compiles.
        return switch (type) {
            case POTION_EFFECT -> Material.POTION;
            case MODIFY_BLOCK_DROPS -> Material.DIAMOND_ORE;
            case BUFF_SPAWNED_MOBS -> Material.ZOMBIE_HEAD;
            case MOB_SPAWN_MULTIPLIER -> Material.SPAWNER;
            case CONSOLE_COMMAND -> Material.COMMAND_BLOCK;
            case XP_MULTIPLIER -> Material.EXPERIENCE_BOTTLE;
            case DURABILITY_PROTECTION -> Material.ANVIL;
            case VAMPIRISM -> Material.REDSTONE;
            case MOB_LOOT_MULTIPLIER -> Material.ROTTEN_FLESH;
            case DAMAGE_IMMUNITY -> Material.SHIELD;
            case AUTO_SMELT -> Material.FURNACE;
            case BUMPER_HARVEST -> Material.WHEAT;
            case TREE_FELLER -> Material.IRON_AXE;
            case FISHING_FORTUNE -> Material.FISHING_ROD;
            case GRAVITY_TREES -> Material.OAK_LOG;
            case SILENT_MOBS -> Material.NOTE_BLOCK;
            case ACID_RAIN -> Material.CAULDRON;
            case SOLAR_FLARE -> Material.SUNFLOWER;
            case PARANOIA -> Material.ENDER_EYE;
            case THE_MIST -> Material.GRAY_STAINED_GLASS;
            case METEOR_SHOWER -> Material.FIRE_CHARGE;
            case RAMPANT_GROWTH -> Material.BONE_MEAL;
            case EXPLODING_MOBS -> Material.TNT;
            case TREASURE_HUNT -> Material.CHEST;
            case STRUCTURE_DROP -> Material.STRUCTURE_BLOCK;
            case GAME_RULE -> Material.KNOWLEDGE_BOOK;
            case TEMPORARY_PERMISSION -> Material.TRIPWIRE_HOOK;
            case MOB_WAVE -> Material.ZOMBIE_SPAWN_EGG;
            case SCRIPTED -> Material.WRITABLE_BOOK;
            case LOW_GRAVITY -> Material.FEATHER;
            case VOLATILE_CHICKENS -> Material.EGG;
            case THE_FLOOR_IS_LAVA -> Material.LAVA_BUCKET;
        };
    }

    /**
     * 45 gives "45s", 125 gives "2m 5s", and 3725 gives "1h 2m", because seconds are dropped once
     * the value reaches an hour.
     */
    private String formatDuration(int seconds) {
        if (seconds < 60)
            return seconds + "s";
        if (seconds < 3600)
            return (seconds / 60) + "m " + (seconds % 60) + "s";
        return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
    }

    private String formatTypeName(String name) {
        // Title-cases each underscore-separated word, so METEOR_SHOWER becomes "Meteor Shower".
        // Empty parts from double underscores are kept as they are.
        return Arrays.stream(name.split("_"))
                .map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1).toLowerCase())
                .reduce((a, b) -> a + " " + b).orElse(name);
    }

    private boolean asBoolean(Object value, boolean fallback) {
        // Booleans are returned as they are. A string is true only for "true" in any case, so
        // "yes" is false. Anything else, including null, gives the fallback.
        if (value instanceof Boolean bool)
            return bool;
        if (value instanceof String str)
            return Boolean.parseBoolean(str);
        return fallback;
    }

    private void toggleMeteorBoolean(Player player, String eventName, WorldEvent event, String key,
            boolean fallback) {
        // Reads the stored value with the same fallback the editor's placeholder uses, so the
        // toggle flips what was shown. A missing use-falling-blocks reads as true and is stored as
        // false.
        boolean next = !asBoolean(event.getEffectData().get(key), fallback);
        configManager.updateEventData(eventName, key, next);
        player.sendMessage(mm("<green>" + SYM_CHECK + " " + key + " → <white>" + next + "</white></green>"));
        openEventEditor(player, eventName);
    }

    private boolean hasConditions(WorldEvent event) {
        com.pelsatia.models.EventConditions cond = event.getConditions();
        if (cond == null)
            return false;
        // Counts as configured when time or weather is not ANY, the worlds list is not empty, or
        // either player limit is above 0.
        return cond.getTime() != com.pelsatia.models.EventConditions.TimeCondition.ANY ||
                cond.getWeather() != com.pelsatia.models.EventConditions.WeatherCondition.ANY ||
                !cond.getWorlds().isEmpty() || cond.getMinPlayers() > 0 || cond.getMaxPlayers() > 0;
    }

    private boolean hasRewards(WorldEvent event) {
        // Only checks that the rewards key exists, so an empty rewards map still counts.
        return event.getEffectData().containsKey("rewards");
    }

    private void applyFillers(Inventory inv, ConfigurationSection fillers) {
        if (fillers == null)
            return;
        for (String key : fillers.getKeys(false)) {
            ConfigurationSection fillerSec = fillers.getConfigurationSection(key);
            if (fillerSec == null)
                continue;
            // Fillers take no placeholders. Each one can cover several slots through
            // getSlotsFromConfig.
            ItemStack item = createItemFromConfig(fillerSec);
            for (int slot : getSlotsFromConfig(fillerSec)) {
                if (slot >= 0 && slot < inv.getSize())
                    inv.setItem(slot, item);
            }
        }
    }

    private ItemStack createItemFromConfig(ConfigurationSection section) {
        return createItemFromConfig(section, Collections.emptyMap());
    }

    private ItemStack createItemFromConfig(ConfigurationSection section, Map<String, String> placeholders) {
        // Placeholders are applied to the material name as well, which is then upper-cased and
        // matched. A name that does not match becomes STONE.
        String matName = section.getString("material", "STONE");
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                matName = matName.replace(entry.getKey(), entry.getValue());
            }
        }
        Material mat = Material.matchMaterial(matName.toUpperCase());
        if (mat == null) mat = Material.STONE;

        String name = section.getString("name", "");
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                name = name.replace(entry.getKey(), entry.getValue());
            }
        }

        List<String> rawLore = section.getStringList("lore");
        List<Component> lore = new ArrayList<>();
        for (String line : rawLore) {
            String processedLine = line;
            if (placeholders != null) {
                for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                    processedLine = processedLine.replace(entry.getKey(), entry.getValue());
                }
            }
            lore.add(mm(processedLine));
        }
        
        // amount defaults to 1 and is applied to the built stack.
        int amount = section.getInt("amount", 1);

        ItemStack item = createPremiumItem(mat, mm(name), lore);
        item.setAmount(amount);

        // The action string is copied onto the item unchanged. Whether it does anything is decided
        // at click time against HANDLED_GUI_ACTIONS.
        if (section.contains("action")) {
            String action = section.getString("action");
            ItemMeta meta = item.getItemMeta();
            meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * A single "slot" and a "slots" list are both read and combined, duplicates included.
     */
    private List<Integer> getSlotsFromConfig(ConfigurationSection section) {
        List<Integer> slots = new ArrayList<>();
        if (section.contains("slot"))
            slots.add(section.getInt("slot"));
        if (section.contains("slots")) {
            List<?> list = section.getList("slots");
            if (list != null) {
                for (Object obj : list) {
                    // Integer entries are added as they are. Entries that are neither Integer nor
                    // String are ignored.
                    if (obj instanceof Integer)
                        slots.add((Integer) obj);
                    else if (obj instanceof String) {
                        String s = (String) obj;
                        // A string with a dash is an inclusive range, so "45-53" adds 45 through
                        // 53, and a reversed range adds nothing. Entries that fail to parse are
                        // skipped silently; "-1" splits into an empty start and is dropped.
                        if (s.contains("-")) {
                            try {
                                String[] parts = s.split("-");
                                int start = Integer.parseInt(parts[0].trim());
                                int end = Integer.parseInt(parts[1].trim());
                                for (int i = start; i <= end; i++)
                                    slots.add(i);
                            } catch (Exception ignored) {
                            }
                        } else {
                            try {
                                slots.add(Integer.parseInt(s.trim()));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
        return slots;
    }

    private EventCategory getCategory(EventType type) {
        // Types not listed fall to MISC. ALL is never returned, because it only means no filter.
        return switch (type) {
            case BUFF_SPAWNED_MOBS, VAMPIRISM, MOB_LOOT_MULTIPLIER,
                 DAMAGE_IMMUNITY, EXPLODING_MOBS, MOB_WAVE -> EventCategory.COMBAT;
            case MODIFY_BLOCK_DROPS, AUTO_SMELT, BUMPER_HARVEST,
                 TREE_FELLER, FISHING_FORTUNE, GRAVITY_TREES -> EventCategory.GATHERING;
            case POTION_EFFECT, CONSOLE_COMMAND, XP_MULTIPLIER,
                 DURABILITY_PROTECTION, GAME_RULE, TEMPORARY_PERMISSION -> EventCategory.UTILITY;
            case MOB_SPAWN_MULTIPLIER, SILENT_MOBS,
                 ACID_RAIN, SOLAR_FLARE, THE_MIST,
                 METEOR_SHOWER, RAMPANT_GROWTH -> EventCategory.ENVIRONMENT;
            default -> EventCategory.MISC;
        };
    }
}
