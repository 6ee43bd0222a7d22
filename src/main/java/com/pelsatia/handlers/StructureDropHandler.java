/*
 * Pastes a schematic into a world when an event starts, fills its containers with loot, spawns
 * configured mobs at it and can roll the area back when the event stops. activateEffect validates
 * the event data, opens the schematic, checks its size, picks a world and a paste origin, and
 * prepares the broadcast, loot and mobs. The paste itself is then scheduled on the thread that
 * owns the origin. Two collections keyed by event name hold the shared state: pendingDrops for
 * pastes that are scheduled but have not run, and activeDrops for pastes that finished. Stopping
 * removes the name from both and restores the saved blocks when restore was on.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.hooks.SchematicFiles;
import com.pelsatia.hooks.SchematicPaster;
import com.pelsatia.hooks.SchematicSession;
import com.pelsatia.managers.BlockRestoreManager;
import com.pelsatia.managers.HookManager;
import com.pelsatia.managers.MessagesManager;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;
import com.pelsatia.utils.MessageFormatter;
import com.pelsatia.utils.SafeLocationFinder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * STRUCTURE_DROP: pastes a schematic at a safe location in the event's world.
 * Containers in the pasted structure are filled with loot. Optional
 * snapshot/restore rolls the area back on stop.
 */
public class StructureDropHandler implements EventEffectHandler {

    /**
     * Default cap on schematic volume when the data gives no "max-blocks"; 4096 is, for example, a
     * 16 by 16 by 16 box.
     */
    public static final int DEFAULT_MAX_BLOCKS = 4096;
    /**
     * Under Folia, a schematic wider than 48 blocks on X or on Z is refused before any world or
     * location is chosen.
     */
    public static final int FOLIA_MAX_HORIZONTAL_SPAN = 48;

    private final WorldEventsPlugin plugin;
    private final HookManager hookManager;
    private final Random random = new Random();
    private final File schematicsFolder;

    /**
     * Keyed by event name and filled only after a paste finishes, so isActive reports only
     * completed drops.
     */
    private final Map<String, DropData> activeDrops = new ConcurrentHashMap<>();
    /** Events whose paste is scheduled but has not run; a stop before it runs cancels the paste. */
    private final Set<String> pendingDrops = ConcurrentHashMap.newKeySet();
    private SchematicPaster paster;

    /**
     * Only the first skip caused by a missing paster logs the longer install hint; later skips log
     * a short line.
     */
    private boolean missingWeLogged;

    public StructureDropHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
        this.hookManager = plugin.getHookManager();
        this.schematicsFolder = new File(plugin.getDataFolder(), "schematics");

        ensureSchematicsFolder();
        // This can be null; startEvent tries to create the paster again on each start while it is
        // null.
        this.paster = SchematicPaster.create(plugin.getLogger());
    }

    @Override
    public void activateEffect(WorldEvent event) {
        startEvent(event.getName(), event);
    }

    @Override
    public void deactivateEffect() {
        // Clearing the pending names first makes any scheduled paste skip itself when it runs. The
        // loop runs over a copy of the keys because stopEvent removes entries as it goes.
        pendingDrops.clear();
        for (String key : new ArrayList<>(activeDrops.keySet())) {
            stopEvent(key);
        }
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        stopEvent(event.getName());
    }

    @Override
    public EventType getHandledType() {
        return EventType.STRUCTURE_DROP;
    }

    @Override
    public boolean isActive() {
        // Pastes that are scheduled but have not run do not count.
        return !activeDrops.isEmpty();
    }

    private void startEvent(String eventName, WorldEvent event) {
        Map<String, Object> data = event.getEffectData();

        if (paster == null) {
            paster = SchematicPaster.create(plugin.getLogger());
        }
        if (paster == null) {
            if (!missingWeLogged) {
                plugin.getLogger().warning("STRUCTURE_DROP requires WorldEdit or FastAsyncWorldEdit. "
                        + "Event '" + eventName + "' was skipped.");
                missingWeLogged = true;
            } else {
                plugin.getLogger().warning("STRUCTURE_DROP: skipped '" + eventName + "' (WorldEdit not installed)");
            }
            return;
        }

        // A name is picked from the configured candidates with the shared random source and
        // resolved against the schematics folder; if no file is found, the start ends with a
        // warning.
        List<String> candidates = SchematicFiles.configuredNames(data);
        String picked = SchematicFiles.pickName(candidates, random);
        File file = SchematicFiles.resolve(schematicsFolder, picked);
        if (file == null) {
            plugin.getLogger().warning("STRUCTURE_DROP: No schematic file for event '" + eventName + "'. "
                    + "Put a .schem under plugins/WorldEvents/schematics/");
            return;
        }

        boolean ignoreAir = getBoolean(data, "ignore-air", true);
        boolean restore = getBoolean(data, "restore", true);
        boolean skipProtected = getBoolean(data, "skip-protected", true);
        // Values below 1 are raised to 1, so max-blocks 0 admits only one-block schematics.
        int maxBlocks = Math.max(1, getInt(data, "max-blocks", DEFAULT_MAX_BLOCKS));
        // The default search radius is 500; for a localized event it is replaced further down.
        int scanRadius = getInt(data, "radius", 500);
        String worldOverride = getString(data, "world", null);

        SchematicSession session;
        try {
            // The session opened here is reused for the size checks, the snapshot offsets, the
            // container offsets and the paste.
            session = paster.open(file, ignoreAir);
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "STRUCTURE_DROP: Failed to read " + file.getName(), e);
            return;
        }

        // A schematic larger than the cap skips the event; for example, 20 by 20 by 12 is 4800
        // blocks, which exceeds the default 4096.
        if (session.meta().volume() > maxBlocks) {
            plugin.getLogger().warning("STRUCTURE_DROP: " + file.getName() + " has "
                    + session.meta().volume() + " blocks (max-blocks=" + maxBlocks + ")");
            return;
        }
        if (FoliaTaskScheduler.isFolia()
                && (session.meta().spanX() > FOLIA_MAX_HORIZONTAL_SPAN || session.meta().spanZ() > FOLIA_MAX_HORIZONTAL_SPAN)) {
            plugin.getLogger().warning("STRUCTURE_DROP: " + file.getName() + " is too wide for Folia "
                    + "(max " + FOLIA_MAX_HORIZONTAL_SPAN + " blocks on X/Z)");
            return;
        }

        Location snapshotCenter = event.getLocalizedCenter();
        if (event.isLocalized()) {
            // The event's own radius replaces the configured one after rounding, with a minimum of
            // 1, so 37.6 gives 38 and 0.3 gives 1.
            scanRadius = Math.max(1, (int) Math.round(event.getLocalizedRadius()));
        }

        World world = SafeLocationFinder.pickOverworld(plugin, event, worldOverride, snapshotCenter, random);
        if (world == null) {
            plugin.getLogger().warning("STRUCTURE_DROP: No valid world for event " + eventName);
            return;
        }

        // The schematic's min and max corners are passed to the location search together with the
        // radius and the center.
        SafeLocationFinder.Bounds bounds = new SafeLocationFinder.Bounds(
                session.meta().minX(), session.meta().minY(), session.meta().minZ(),
                session.meta().maxX(), session.meta().maxY(), session.meta().maxZ());

        Location origin = SafeLocationFinder.find(world, scanRadius, snapshotCenter, event, hookManager,
                skipProtected, bounds, 50, random);
        if (origin == null) {
            plugin.getLogger().warning("STRUCTURE_DROP: Could not find a safe paste location for " + eventName);
            return;
        }

        String broadcast = getString(data, "broadcast", null);
        if (broadcast == null) {
            MessagesManager messages = plugin.getMessagesManager();
            if (messages != null) {
                broadcast = messages.getMessage("structure-drop.spawn-broadcast");
                // A lookup result starting with "message not found:", in any letter case, counts
                // as missing. A missing or empty message falls back to the built-in template,
                // whose %x%, %y%, %z% and %world% are filled in at broadcast time.
                if (broadcast != null && broadcast.toLowerCase().startsWith("message not found:")) {
                    broadcast = null;
                }
            }
            if (broadcast == null || broadcast.isEmpty()) {
                broadcast = "<gradient:#FFD700:#FFA500>Drop</gradient> <gray>at <yellow>%x%, %y%, %z%</yellow> in <aqua>%world%</aqua>";
            }
        }
        // A final copy is needed because broadcast was reassigned above and the lambda below
        // captures it.
        String finalBroadcast = broadcast;
        // Loot and boss mobs are parsed now, before scheduling, so the scheduled task only applies
        // values that are already prepared.
        List<ItemStack> lootItems = resolveLootItems(data);
        var bossMobs = EventMobSpawner.parse(data,
                msg -> plugin.getLogger().warning("STRUCTURE_DROP: " + msg));
        int bossScatter = EventMobSpawner.scatterRadius(data);

        // The name is added before scheduling so that a stop arriving before the task runs can
        // remove it.
        pendingDrops.add(eventName);
        FoliaTaskScheduler.runTaskAtLocation(plugin, origin, () -> {
            // remove returns false when a stop or deactivateEffect has already taken the name out,
            // and then nothing is pasted.
            if (!pendingDrops.remove(eventName)) return;
            try {
                // The snapshot is taken before the paste, so the saved blocks are the ones the
                // paste overwrites.
                if (restore) {
                    snapshot(eventName, origin, session.snapshotOffsets());
                }
                session.paste(origin);
                // Containers exist only after the paste, so loot goes in afterwards, at the same
                // offsets.
                if (!lootItems.isEmpty()) {
                    fillContainers(origin, session.snapshotOffsets(), lootItems);
                }
                EventMobSpawner.spawn(plugin, plugin.getMythicMobsHook(), eventName, bossMobs, origin, bossScatter);

                // The drop is recorded only after the paste, loot and mobs succeed; an exception
                // above is logged and leaves the drop unrecorded.
                activeDrops.put(eventName, new DropData(origin, restore));
                broadcast(event, origin, finalBroadcast);
                plugin.getLogger().info("STRUCTURE_DROP: Pasted " + file.getName()
                        + " at " + origin.getBlockX() + ", " + origin.getBlockY() + ", " + origin.getBlockZ());
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "STRUCTURE_DROP: Paste failed for " + eventName, e);
            }
        });
    }

    private void stopEvent(String eventName) {
        // remove makes stopping happen at most once per drop. A name that is not active, or a
        // second stop, does nothing, beyond cancelling a paste that has not run yet.
        pendingDrops.remove(eventName);
        DropData data = activeDrops.remove(eventName);
        if (data == null) return;
        // Blocks are restored only for drops pasted with restore on, and restoreAll uses the same
        // event name that snapshot saved under.
        if (data.restore) {
            BlockRestoreManager restoreManager = plugin.getBlockRestoreManager();
            if (restoreManager != null) {
                restoreManager.restoreAll(eventName);
            }
        }
    }

    /**
     * Each offset is {dx, dy, dz} from the origin, so an origin at 100, 64, -20 with offset {2, 0,
     * -1} saves the block at 102, 64, -21. Nothing is saved when the restore manager or the
     * origin's world is missing.
     */
    private void snapshot(String eventName, Location origin, List<int[]> offsets) {
        BlockRestoreManager restoreManager = plugin.getBlockRestoreManager();
        if (restoreManager == null || origin.getWorld() == null) {
            return;
        }
        List<org.bukkit.block.Block> blocks = new ArrayList<>(offsets.size());
        World world = origin.getWorld();
        int ox = origin.getBlockX();
        int oy = origin.getBlockY();
        int oz = origin.getBlockZ();
        for (int[] p : offsets) {
            blocks.add(world.getBlockAt(ox + p[0], oy + p[1], oz + p[2]));
        }
        restoreManager.saveBlocks(eventName, blocks);
    }

    /**
     * Visits the same offsets as the snapshot and fills each block whose state is a container; all
     * other blocks are skipped.
     */
    private void fillContainers(Location origin, List<int[]> offsets, List<ItemStack> lootItems) {
        World world = origin.getWorld();
        if (world == null || lootItems.isEmpty()) return;
        int ox = origin.getBlockX();
        int oy = origin.getBlockY();
        int oz = origin.getBlockZ();
        for (int[] p : offsets) {
            org.bukkit.block.Block block = world.getBlockAt(ox + p[0], oy + p[1], oz + p[2]);
            if (!(block.getState() instanceof Container container)) {
                continue;
            }
            fillContainer(container, lootItems);
        }
    }

    private int fillContainer(Container container, List<ItemStack> lootItems) {
        Inventory inv;
        try {
            // The snapshot inventory is filled and then written back by update. If that method is
            // missing or unsupported, the live inventory is used instead.
            inv = container.getSnapshotInventory();
        } catch (NoSuchMethodError | UnsupportedOperationException e) {
            inv = container.getInventory();
        }
        for (ItemStack stack : lootItems) {
            if (stack == null || stack.getType() == Material.AIR) {
                continue;
            }
            // Each container receives a clone of every loot stack that is not null and not air, so
            // the shared list is left unchanged and every container gets the full set.
            inv.addItem(stack.clone());
        }
        try {
            // update(true, false) forces the state onto the block without applying physics; a
            // failure here is only logged.
            container.update(true, false);
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "STRUCTURE_DROP: Failed to update container", e);
        }
        return 0;
    }

    private void broadcast(WorldEvent event, Location origin, String template) {
        // Placeholders are replaced with the block coordinates and the world name, which is empty
        // when the world is missing.
        String msg = template
                .replace("%x%", String.valueOf(origin.getBlockX()))
                .replace("%y%", String.valueOf(origin.getBlockY()))
                .replace("%z%", String.valueOf(origin.getBlockZ()))
                .replace("%world%", origin.getWorld() != null ? origin.getWorld().getName() : "");
        // The message goes only to players in enabled worlds whom the event applies to.
        for (Player player : plugin.getConfigManager().getEnabledWorldPlayers()) {
            if (!event.appliesToPlayer(player)) continue;
            player.sendMessage(MessageFormatter.formatComponent(msg));
        }
    }

    /**
     * Combines the strings in the "loot" list, skipping non-strings and unknown items, with the
     * items generated from a "loot-pool" name; listed items come first.
     */
    private List<ItemStack> resolveLootItems(Map<String, Object> data) {
        List<ItemStack> items = new ArrayList<>();

        Object lootObj = data.get("loot");
        if (lootObj instanceof List<?> raw) {
            for (Object entry : raw) {
                if (!(entry instanceof String str)) continue;
                ItemStack parsed = parseItemString(str);
                if (parsed != null) {
                    items.add(parsed);
                }
            }
        }

        Object poolObj = data.get("loot-pool");
        if (poolObj instanceof String poolName && plugin.getLootPoolManager() != null) {
            List<ItemStack> fromPool = plugin.getLootPoolManager().generateFromReference(poolName);
            if (fromPool != null) {
                items.addAll(fromPool);
            }
        }
        return items;
    }

    private ItemStack parseItemString(String input) {
        // Returns null for blank input or when no item manager is present.
        if (input == null || input.isBlank() || plugin.getItemManager() == null) {
            return null;
        }
        String trimmed = input.trim();
        int count = 1;
        // A trailing ":number" is read as the amount, split at the last colon. "diamond:5" gives 5
        // of "diamond", "ns:item:3" gives 3 of "ns:item", and "ns:item" keeps the whole id with
        // amount 1 because "item" is not a number. A colon at index 0 is never split, and amounts
        // below 1 become 1.
        int colon = trimmed.lastIndexOf(':');
        if (colon > 0) {
            try {
                count = Integer.parseInt(trimmed.substring(colon + 1).trim());
                trimmed = trimmed.substring(0, colon).trim();
            } catch (NumberFormatException ignored) {
                // Item ID ended with something that was not a quantity; use the full string.
            }
        }
        ItemStack stack = plugin.getItemManager().getItem(trimmed);
        if (stack == null) {
            return null;
        }
        stack.setAmount(Math.max(1, count));
        return stack;
    }

    private void ensureSchematicsFolder() {
        // If the folder is missing and cannot be created, no readme is written. An existing readme
        // is never overwritten, and write errors are ignored.
        if (!schematicsFolder.exists() && !schematicsFolder.mkdirs()) {
            return;
        }
        File readme = new File(schematicsFolder, "README.txt");
        if (readme.exists()) return;
        String text = "Put WorldEdit/FAWE .schem files here for STRUCTURE_DROP events.\n"
                + "Example: plugins/WorldEvents/schematics/supply_crate.schem\n";
        try {
            Files.writeString(readme.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /**
     * Any Number is truncated to an int, so 4096.9 gives 4096; a string such as "4096" falls back
     * to the default.
     */
    private int getInt(Map<String, Object> data, String key, int defaultValue) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return defaultValue;
    }

    private String getString(Map<String, Object> data, String key, String defaultValue) {
        Object value = data.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        return defaultValue;
    }

    /**
     * Accepts a Boolean or a string. A string counts as true only for "true" in any letter case,
     * so "yes" reads as false, and any other type uses the default.
     */
    private boolean getBoolean(Map<String, Object> data, String key, boolean defaultValue) {
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * The record stored in activeDrops for each drop; stopEvent reads its restore flag.
     */
    private static final class DropData {
        final Location origin;
        final boolean restore;

        DropData(Location origin, boolean restore) {
            this.origin = origin;
            this.restore = restore;
        }
    }
}
