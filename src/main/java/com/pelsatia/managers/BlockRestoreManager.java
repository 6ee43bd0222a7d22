package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Comprehensive block restoration system with crash recovery.
 *
 * Tracks all block changes made by events and provides:
 * - Restoration when events end
 * - Persistence for crash recovery
 * - Automatic restoration on startup if server crashed
 *
 * Thread-Safe: Uses ConcurrentHashMap for concurrent block tracking
 */
public class BlockRestoreManager {

  private final WorldEventsPlugin plugin;
  /**
   * Snapshots are kept per event runtime id in insertion order; restoreAll removes an id's list,
   * so each change is restored at most once.
   */
  private final File dataFile;

  // Thread-safe map: event runtime ID -> list of changed blocks
  private final Map<String, List<SavedBlock>> changedBlocks = new ConcurrentHashMap<>();

  // Blocks restored per tick during budget-based restoration
  private static final int RESTORE_BLOCKS_PER_TICK = 40;

  public BlockRestoreManager(WorldEventsPlugin plugin) {
    this.plugin = plugin;
    // Loading here lets the constructor queue crash recovery for blocks left by a previous run.
    this.dataFile = new File(plugin.getDataFolder(), "block_restore.yml");
    loadFromFile();
  }

  /**
   * Register a block change for restoration tracking.
   *
   * @param eventRuntimeId Unique event runtime identifier
   * @param block The block that was changed (original state should be captured before change)
   */
  public void saveBlock(String eventRuntimeId, Block block) {
    if (eventRuntimeId == null || block == null) return;

    // The snapshot is taken now, so this must be called before the block is changed.
    SavedBlock savedBlock = new SavedBlock(block);
    // Lists are synchronized because blocks may be added from several threads for one event.
    changedBlocks.computeIfAbsent(eventRuntimeId, k -> Collections.synchronizedList(new ArrayList<>()))
        .add(savedBlock);
  }

  /**
   * Register multiple block changes at once.
   *
   * @param eventRuntimeId Unique event runtime identifier
   * @param blocks Collection of blocks to track
   */
  public void saveBlocks(String eventRuntimeId, Collection<Block> blocks) {
    if (eventRuntimeId == null || blocks == null || blocks.isEmpty()) return;

    List<SavedBlock> list = changedBlocks.computeIfAbsent(eventRuntimeId,
        k -> Collections.synchronizedList(new ArrayList<>()));

    for (Block block : blocks) {
      list.add(new SavedBlock(block));
    }
  }

  /**
   * Restore all blocks for an event in reverse order (LIFO).
   * This ensures proper restoration if blocks were placed in multiple layers.
   *
   * @param eventRuntimeId Unique event runtime identifier
   * @return Number of blocks scheduled for restoration
   */
  public int restoreAll(String eventRuntimeId) {
    if (eventRuntimeId == null) return 0;
    // While the plug-in disables, its restore tasks would never run: the blocks stay tracked, so
    // saveToFile keeps them and the next start restores them.
    if (!plugin.isEnabled()) return 0;

    // Removing first means a second call for the same id returns 0 instead of restoring twice.
    List<SavedBlock> list = changedBlocks.remove(eventRuntimeId);
    if (list == null || list.isEmpty()) return 0;

    // Copy in reverse order (LIFO for proper restoration)
    List<SavedBlock> reversed = new ArrayList<>(list.size());
    // Newest first, so a block changed twice ends up in its earliest saved state.
    for (int i = list.size() - 1; i >= 0; i--) {
      reversed.add(list.get(i));
    }

    int totalBlocks = reversed.size();

    // Use budget-based restoration to avoid freezing the server
    scheduleBudgetedRestore(reversed, 0, eventRuntimeId, totalBlocks);

    return totalBlocks;
  }

  /**
   * Schedule budget-based block restoration across ticks using FoliaTaskScheduler.
   * Processes up to RESTORE_BLOCKS_PER_TICK blocks per tick to prevent server freezes.
   */
  private void scheduleBudgetedRestore(List<SavedBlock> blocks, int offset, String eventRuntimeId, int totalBlocks) {
    if (offset >= blocks.size()) {
      plugin.getLogger().info("Restored " + totalBlocks + "/" + totalBlocks + " blocks for event: " + eventRuntimeId);
      return;
    }

    // At 40 blocks per tick, 100 blocks take three batches: 40, 40 and 20.
    int end = Math.min(offset + RESTORE_BLOCKS_PER_TICK, blocks.size());

    // Process this batch
    for (int i = offset; i < end; i++) {
      // A block in an unloaded or missing world is skipped silently, though it still counts
      // towards the logged total.
      blocks.get(i).restore(plugin);
    }

    // Schedule next batch for next tick
    if (end < blocks.size()) {
      FoliaTaskScheduler.runTaskLater(plugin, () -> scheduleBudgetedRestore(blocks, end, eventRuntimeId, totalBlocks), 1L);
    } else {
      plugin.getLogger().info("Restored " + totalBlocks + "/" + totalBlocks + " blocks for event: " + eventRuntimeId);
    }
  }

  /**
   * Restore all tracked blocks from all events.
   * Also used for startup crash recovery.
   *
   * @return Total number of blocks restored
   */
  public int restoreAllEvents() {
    int total = 0;

    // Create a copy of keys to avoid ConcurrentModificationException
    Set<String> eventIds = new HashSet<>(changedBlocks.keySet());

    for (String eventRuntimeId : eventIds) {
      total += restoreAll(eventRuntimeId);
    }

    if (total > 0) {
      plugin.getLogger().info("Block restoration complete: " + total + " blocks restored");
    }

    return total;
  }

  /**
   * Check if an event has tracked blocks.
   *
   * @param eventRuntimeId Unique event runtime identifier
   * @return true if there are blocks to restore
   */
  public boolean hasTrackedBlocks(String eventRuntimeId) {
    List<SavedBlock> list = changedBlocks.get(eventRuntimeId);
    return list != null && !list.isEmpty();
  }

  /**
   * Get the number of tracked blocks for an event.
   *
   * @param eventRuntimeId Unique event runtime identifier
   * @return Number of tracked blocks
   */
  public int getTrackedBlockCount(String eventRuntimeId) {
    List<SavedBlock> list = changedBlocks.get(eventRuntimeId);
    return list != null ? list.size() : 0;
  }

  /**
   * Save all tracked blocks to file for crash recovery.
   * Deletes the file when nothing is tracked.
   */
  public void saveToFile() {
    // With nothing tracked, an old file is removed so the next startup restores nothing.
    if (changedBlocks.isEmpty()) {
      if (dataFile.exists()) {
        dataFile.delete();
      }
      return;
    }

    try {
      YamlConfiguration config = new YamlConfiguration();

      for (Map.Entry<String, List<SavedBlock>> entry : changedBlocks.entrySet()) {
        String eventRuntimeId = entry.getKey();
        List<SavedBlock> blocks = entry.getValue();

        List<Map<String, Object>> serialized = new ArrayList<>();
        // A copy is taken under the list's lock, as an active event may still add to it.
        for (SavedBlock block : new ArrayList<>(blocks)) {
          Map<String, Object> data = new HashMap<>();
          data.put("world", block.getWorldName());
          data.put("x", block.getX());
          data.put("y", block.getY());
          data.put("z", block.getZ());
          data.put("data", block.getBlockData());
          serialized.add(data);
        }

        // Keyed by runtime id, each entry a list of world, x, y, z and block data string maps.
        config.set(eventRuntimeId, serialized);
      }

      config.save(dataFile);
      plugin.getLogger().info("Saved " + changedBlocks.size() + " event(s) to block restore file");

    } catch (IOException e) {
      plugin.getLogger().log(Level.SEVERE, "Failed to save block restore data", e);
    }
  }

  /**
   * Load tracked blocks from file.
   * Called from the constructor to recover from crashes.
   */
  public void loadFromFile() {
    if (!dataFile.exists()) return;

    try {
      YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
      int loadedCount = 0;

      for (String eventRuntimeId : config.getKeys(false)) {
        List<?> blocks = config.getList(eventRuntimeId);
        if (blocks == null) continue;

        List<SavedBlock> savedBlocks = Collections.synchronizedList(new ArrayList<>());
        for (Object obj : blocks) {
          // Entries that are not maps are ignored; a map lacking any field throws and stops the
          // whole load, which is then logged.
          if (obj instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) obj;

            String worldName = (String) data.get("world");
            int x = ((Number) data.get("x")).intValue();
            int y = ((Number) data.get("y")).intValue();
            int z = ((Number) data.get("z")).intValue();
            String blockData = (String) data.get("data");

            savedBlocks.add(new SavedBlock(worldName, x, y, z, blockData));
          }
        }

        // Events with no usable entries are not tracked.
        if (!savedBlocks.isEmpty()) {
          changedBlocks.put(eventRuntimeId, savedBlocks);
          loadedCount += savedBlocks.size();
        }
      }

      if (loadedCount > 0) {
        plugin.getLogger().warning("Found " + loadedCount + " blocks pending restoration from previous session");

        // Auto-restore after a delay to allow worlds to load
        FoliaTaskScheduler.runTaskLater(plugin, () -> {
          int restored = restoreAllEvents();
          if (restored > 0) {
            plugin.getLogger().info("Crash recovery: Restored " + restored + " blocks");
          }
          // Clear the file after recovery
          if (dataFile.exists()) {
            // The file is deleted once restoration is scheduled, since tracking for these ids has
            // already been removed.
            dataFile.delete();
          }
        }, 100L); // 5 second delay
      }

    } catch (Exception e) {
      plugin.getLogger().log(Level.SEVERE, "Failed to load block restore data", e);
    }
  }

  /**
   * Inner class to store block data for restoration.
   */
  public static class SavedBlock {
    private final String worldName;
    private final int x, y, z;
    private final String blockData;

    public SavedBlock(Block block) {
      this.worldName = block.getWorld().getName();
      this.x = block.getX();
      this.y = block.getY();
      this.z = block.getZ();
      // The full block data string is kept so the exact state can be rebuilt later through
      // Bukkit.createBlockData.
      this.blockData = block.getBlockData().getAsString();
    }

    public SavedBlock(String worldName, int x, int y, int z, String blockData) {
      this.worldName = worldName;
      this.x = x;
      this.y = y;
      this.z = z;
      this.blockData = blockData;
    }

    public boolean restore(WorldEventsPlugin plugin) {
      World world = Bukkit.getWorld(worldName);
      if (world == null) return false;

      Location location = new Location(world, x, y, z);
      
      // Block changes must run on the region thread that owns the location
      FoliaTaskScheduler.runTaskAtLocation(plugin, location, () -> {
          try {
              // Physics is off so neighbours are not updated while blocks are put back one at a
              // time.
              location.getBlock().setBlockData(Bukkit.createBlockData(blockData), false);
          } catch (Exception e) {
              plugin.getLogger().warning("Failed to restore block at " + location + ": " + e.getMessage());
          }
      });

      // True means only that the change was queued; a failure on the region thread is logged, not
      // returned.
      return true;
    }

    public String getWorldName() { return worldName; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public String getBlockData() { return blockData; }
  }
}
