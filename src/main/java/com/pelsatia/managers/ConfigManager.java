package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventConditions;
import com.pelsatia.models.EventTrigger;
import com.pelsatia.models.EventType;
import com.pelsatia.models.SchedulingConfig;
import com.pelsatia.models.WorldEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Manages plugin configuration and event definitions from multiple YAML files.
 * <p>
 * This class handles loading and parsing events.yml (legacy format) and
 * multiple
 * event files from the events/ folder (new format) into WorldEvent objects. It
 * merges all files into a single map for easy lookup.
 * <p>
 * Supports reload() for runtime configuration updates.
 */
public class ConfigManager {

       private final WorldEventsPlugin plugin;
       private final File eventsFile;
       private final File eventsFolder;
       private final File configFile;
       private final File menusFile;
       private FileConfiguration config;
       private FileConfiguration menusConfig;
       private final Map<String, WorldEvent> events;
       private SchedulingConfig schedulingConfig;
       private String noEventRunningText;
       private boolean bossBarEnabled = true;
       private BossBarMode bossBarMode = BossBarMode.CAROUSEL;
       private int bossBarMaxBars = 3;
       private int bossBarRotationTicks = 100;
       private String bossBarSuffix = " §7(+{count} others)";
       private boolean useSimpleSymbols = false; // Fallback for servers without custom font
       private String placeholderNoneOutput = "None";
       private String afkPlaceholder = "";
       private String afkValue = "true";

       private boolean countdownWarningsEnabled = true;
       private List<Integer> countdownWarningTimes = Arrays.asList(30, 10, 5);
       private String countdownWarningMessage = "<gradient:#FFD700:#FFA500><bold>WorldEvents</bold></gradient> <dark_gray>»</dark_gray> <yellow>%event%</yellow> <gray>will end in</gray> <red>%time%</red> <gray>seconds.</gray>";

       public enum BossBarMode {
              STACKED,
              CAROUSEL
       }

       private String language = "en";

       public String getLanguage() {
              return language;
       }

       private final File eventStatesFile; // Stores enabled/disabled state overrides for default/static events
       private final Set<String> guiPersistedEvents = ConcurrentHashMap.newKeySet(); // Events written to custom/gui-events.yml

       /**
        * Creates a new ConfigManager.
        *
        * @param plugin the plugin instance
        */
       public ConfigManager(WorldEventsPlugin plugin) {
              this.plugin = plugin;
              this.eventsFile = new File(plugin.getDataFolder(), "events.yml");
              this.eventsFolder = new File(plugin.getDataFolder(), "events");
              this.configFile = new File(plugin.getDataFolder(), "config.yml");
              this.menusFile = new File(plugin.getDataFolder(), "menus.yml");
              this.eventStatesFile = new File(plugin.getDataFolder(), "event-states.yml");
              this.events = new ConcurrentHashMap<>();
              this.schedulingConfig = new SchedulingConfig(); // Default config
       }

       /**
        * Initializes the configuration by loading settings and events.
        * This method should be called during plugin startup.
        */
       public void initialize() {
              // First run: create default config from bundled resource
              if (isFirstRun()) {
                     plugin.getLogger().info("First run detected. Creating default configuration files...");
                     createDefaultConfig();
              }

              // Load configuration settings
              loadSchedulingConfig();
              loadMenusConfig();
              loadEvents();
       }

       /**
        * Checks if this is the first run by checking if events.yml exists.
        * If events.yml doesn't exist, it's the first run.
        *
        * @return true if this is the first run, false otherwise
        */
       public boolean isFirstRun() {
              return !eventsFile.exists();
       }

       /**
        * Copies the bundled default-events.yml to events.yml.
        * <p>
        * It reads from the plugin's bundled resources and writes to the plugin's
        * data folder.
        */
       public void copyDefaultConfig() {
              InputStream defaultConfigStream = null;

              try {
                     // Ensure the plugin data folder exists
                     if (!plugin.getDataFolder().exists()) {
                            plugin.getLogger()
                                          .info("Creating plugin data folder: " + plugin.getDataFolder()
                                                        .getAbsolutePath());
                            if (!plugin.getDataFolder().mkdirs()) {
                                   plugin.getLogger().severe("Failed to create plugin data folder!");
                                   return;
                            }
                     }

                     // Get the bundled default-events.yml from plugin resources
                     defaultConfigStream = plugin.getResource("default-events.yml");

                     if (defaultConfigStream == null) {
                            plugin.getLogger()
                                          .severe("Could not find default-events.yml in plugin resources! " +
                                                        "The plugin JAR may be corrupted.");
                            return;
                     }

                     // Copy the file
                     plugin.getLogger().info("Copying default-events.yml to " + eventsFile.getAbsolutePath());
                     Files.copy(defaultConfigStream, eventsFile.toPath(),
                                   java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                     plugin.getLogger().info("Successfully created events.yml from default configuration.");

              } catch (IOException e) {
                     plugin.getLogger()
                                   .log(Level.SEVERE,
                                                 "Failed to copy default-events.yml to events.yml. " +
                                                               "Check file permissions and disk space.",
                                                 e);
              } catch (SecurityException e) {
                     plugin.getLogger()
                                   .log(Level.SEVERE,
                                                 "Security exception while creating default configuration. " +
                                                               "Check file permissions.",
                                                 e);
              } catch (Exception e) {
                     plugin.getLogger().log(Level.SEVERE,
                                   "Unexpected error while copying default configuration", e);
              } finally {
                     // Always close the stream to prevent resource leaks
                     if (defaultConfigStream != null) {
                            try {
                                   defaultConfigStream.close();
                            } catch (IOException e) {
                                   plugin.getLogger().log(Level.WARNING,
                                                 "Failed to close default config stream", e);
                            }
                     }
              }
       }

       /**
        * Loads events and configuration from multiple YAML files.
        * <p>
        * This method loads events from:
        * 1. events/ folder (new format, recursively scans category folders)
        * 2. events.yml (legacy format, for backward compatibility)
        * <p>
        * All events from all files are merged into a single map. Duplicate event
        * names are skipped, except for files under events/custom/, which override
        * earlier definitions.
        * <p>
        * Handles missing or corrupted events.yml files gracefully by logging warnings.
        */
       private void loadEvents() {
              // The map is cleared once here and then filled file by file. Duplicate detection in
              // loadEventsFromFile depends on this, because it only sees events loaded earlier in
              // this pass.
              events.clear();
              // Rebuilt during the load from the events found under events/custom/. Any
              // GUI-created entry that is not on disk after a reload therefore stops being
              // persisted.
              guiPersistedEvents.clear();
              int totalLoaded = 0;
              int totalSkipped = 0;

              // Runs before any file is parsed, so the split rewrites the YAML on disk before it
              // is read below. If it ran after the parse, this load would still hold the unsplit
              // definitions and the change would only take effect on the next reload.
              patchStoneFortuneDeepslateSplit();

              // Load events from events/ folder and category subfolders (new format)
              if (eventsFolder.exists() && eventsFolder.isDirectory()) {
                     int[] results = loadEventsFromFolder();
                     totalLoaded += results[0];
                     totalSkipped += results[1];
              }

              // Load events from events.yml (legacy format) for backward compatibility
              if (eventsFile.exists()) {
                     if (totalLoaded > 0) {
                            plugin.getLogger().info("Loading additional events from legacy events.yml...");
                     }
                     // The legacy file loads after the whole events/ folder, including custom/. It
                     // is not an override, so any name already loaded from the folder is skipped
                     // here and counted as skipped.
                     int[] results = loadEventsFromFile(eventsFile);
                     totalLoaded += results[0];
                     totalSkipped += results[1];

                     if (results[0] > 0 && eventsFolder.exists()) {
                            plugin.getLogger().warning(
                                          "Consider migrating events from events.yml to the events/ folder for better organization.");
                     }
              }

              // If neither folder nor file exists, create default folder
              if (!eventsFile.exists() && !eventsFolder.exists()) {
                     plugin.getLogger().warning("No events configuration found. Creating default events folder...");
                     createDefaultEventsFolder();
                     // Reload from folder after creating defaults
                     int[] results = loadEventsFromFolder();
                     totalLoaded += results[0];
                     totalSkipped += results[1];
              }

              // Applied after every source has been merged, so a GUI toggle stored in
              // event-states.yml wins over the enabled flag written in any YAML file. That
              // includes the override files under events/custom/.
              applyEventStateOverrides();

              plugin.getLogger().info("Total events loaded: " + totalLoaded +
                            (totalSkipped > 0 ? " (" + totalSkipped + " skipped due to errors)" : ""));

              if (totalLoaded == 0) {
                     plugin.getLogger().severe("No events were loaded! Please check your configuration.");
              }
       }

       /**
        * Loads events from all YAML files in the events/ folder and its subfolders.
        * <p>
        * Event IDs must be globally unique (case-sensitive); use folders for
        * organization, not to duplicate IDs. See {@link #collectEventYamlFiles(File)}
        * for load order.
        * <p>
        * Duplicate-detection uses {@link #events}, which is cleared once at the start
        * of {@link #loadEvents()} and populated incrementally here.
        *
        * @return array containing [loaded count, skipped count]
        */
       private int[] loadEventsFromFolder() {
              int totalLoaded = 0;
              int totalSkipped = 0;

              List<File> ymlFiles = collectEventYamlFiles(eventsFolder);

              if (ymlFiles.isEmpty()) {
                     plugin.getLogger().info("No event files found in events/ folder.");
                     return new int[] { 0, 0 };
              }

              plugin.getLogger().info("Loading events from " + ymlFiles.size() + " file(s) in events/ folder...");

              for (File file : ymlFiles) {
                     try {
                            int[] results = loadEventsFromFile(file);
                            totalLoaded += results[0];
                            totalSkipped += results[1];
                     } catch (Exception e) {
                            plugin.getLogger().log(Level.WARNING,
                                          "Failed to load events from " + file.getName(), e);
                     }
              }

              return new int[] { totalLoaded, totalSkipped };
       }

       /**
        * Collects event configuration files in a stable, predictable order.
        * <p>
        * Files are loaded in two phases:
        * <ol>
        * <li>All bundled or root-level event files (everything except the
        * {@code custom/} folder)</li>
        * <li>All administrator override files under {@code events/custom/}</li>
        * </ol>
        * Within each phase, files are sorted case-insensitively by full path. Later
        * phases overwrite earlier entries when the same event ID appears twice, so
        * custom files always win.
        * <p>
        * Event definitions must use unique names everywhere; overriding the same event
        * inside {@code custom/*.yml} is allowed and replaces the bundled definition.
        *
        * @param folder the events root folder
        * @return ordered list of YAML files to load
        */
       static List<File> collectEventYamlFiles(File folder) {
              if (folder == null || !folder.isDirectory()) {
                     return List.of();
              }

              List<File> yamlFiles = new ArrayList<>();
              collectEventYamlFilesRecursive(folder, yamlFiles);

              // The sort puts non-custom files first, then compares full paths without case.
              // Example: events/a.yml, events/mining/b.yml, events/custom/z.yml,
              // events/custom/gui-events.yml load in that order, because the custom flag is
              // compared before the path.
              yamlFiles.sort((a, b) -> {
                     boolean aCustom = isCustomEventOverride(a, folder);
                     boolean bCustom = isCustomEventOverride(b, folder);
                     if (aCustom != bCustom) {
                            return aCustom ? 1 : -1; // bundled / root files first
                     }
                     return a.getAbsolutePath().compareToIgnoreCase(b.getAbsolutePath());
              });

              return yamlFiles;
       }

       /**
        * Recursively scans {@code directory} and all nested folders (category folders,
        * {@code custom/}, etc.) for {@code .yml} / {@code .yaml} files.
        */
       private static void collectEventYamlFilesRecursive(File directory, List<File> files) {
              // listFiles returns null on an I/O error or when the path is not a directory. That
              // folder is skipped rather than aborting the whole scan.
              File[] children = directory.listFiles();
              if (children == null) {
                     return;
              }

              for (File child : children) {
                     if (child.isDirectory()) {
                            collectEventYamlFilesRecursive(child, files);
                     } else if (isEventYamlFile(child)) {
                            files.add(child);
                     }
              }
       }

       private static boolean isEventYamlFile(File file) {
              // Lower-cased so that .YML and .Yaml are also picked up.
              String name = file.getName().toLowerCase();
              return name.endsWith(".yml") || name.endsWith(".yaml");
       }

       private static boolean isCustomEventOverride(File file, File eventsFolder) {
              File customFolder = new File(eventsFolder, "custom");
              try {
                     // The separator is appended so that a sibling folder such as "custom2" does
                     // not count as inside custom/. Canonical paths resolve "..", and on
                     // filesystems that support it they also resolve symlinks.
                     return file.getCanonicalPath().startsWith(customFolder.getCanonicalPath() + File.separator);
              } catch (IOException e) {
                     // This is the fallback when canonicalisation fails. It only checks the
                     // immediate parent folder name, so a file nested deeper under custom/ is
                     // treated as a bundled file.
                     return file.getParentFile() != null && file.getParentFile().getName().equalsIgnoreCase("custom");
              }
       }

       /**
        * Loads events from a single YAML file.
        * <p>
        * This method is used both for loading from the events/ folder and for
        * backward compatibility with the legacy events.yml file.
        *
        * @param file the file to load events from
        * @return array containing [loaded count, skipped count]
        */
       private int[] loadEventsFromFile(File file) {
              int loaded = 0;
              int skipped = 0;
              boolean customEventOverride = isCustomEventOverride(file, eventsFolder);

              try {
                     plugin.getLogger().fine("Loading events from " + file.getName());

                     FileConfiguration config = YamlConfiguration.loadConfiguration(file);

                     ConfigurationSection eventsSection = config.getConfigurationSection("events");
                     if (eventsSection == null) {
                            plugin.getLogger().warning("No 'events' section found in " + file.getName());
                            return new int[] { 0, 0 };
                     }

                     // Iterate through each event configuration
                     for (String eventName : eventsSection.getKeys(false)) {
                            // Check for duplicate event names
                            if (events.containsKey(eventName)) {
                                   if (customEventOverride) {
                                          plugin.getLogger().fine(
                                                        "Overriding event '" + eventName + "' from " + file.getName());
                                   } else {
                                          plugin.getLogger().warning(
                                                        "Duplicate event '" + eventName + "' in " + file.getName() +
                                                                      " - skipping (already loaded from another file)");
                                          skipped++;
                                          continue;
                                   }
                            }

                            try {
                                   plugin.getLogger().fine("Parsing event: " + eventName);
                                   ConfigurationSection eventSection = eventsSection.getConfigurationSection(eventName);
                                   WorldEvent event = parseEvent(eventName, eventSection);

                                   if (event != null) {
                                          // Validate the event before adding it
                                          event.validate();

                                          events.put(eventName, event);
                                          if (customEventOverride) {
                                                 // Only custom overrides are tracked for persistence.
                                                 // saveEvents writes exactly this set to
                                                 // custom/gui-events.yml, so bundled events are never
                                                 // copied there unless the GUI edits them.
                                                 guiPersistedEvents.add(eventName);
                                          }
                                          loaded++;
                                          plugin.getLogger().fine("Successfully loaded event: " + eventName +
                                                        " (type: " + event.getType() +
                                                        ", enabled: " + event.isEnabled() + ")");
                                   } else {
                                          skipped++;
                                          plugin.getLogger()
                                                        .warning("Skipped event '" + eventName +
                                                                      "' due to parsing errors");
                                   }
                            } catch (IllegalArgumentException e) {
                                   plugin.getLogger().log(Level.WARNING,
                                                 "Failed to load event '" + eventName + "': Invalid configuration - "
                                                               + e.getMessage());
                                   skipped++;
                            } catch (Exception e) {
                                   plugin.getLogger().log(Level.WARNING,
                                                 "Failed to load event '" + eventName + "': " + e.getMessage(), e);
                                   skipped++;
                            }
                     }

                     if (loaded > 0) {
                            plugin.getLogger().info("Loaded " + loaded + " event(s) from " + file.getName());
                     }

              } catch (Exception e) {
                     plugin.getLogger().log(Level.SEVERE,
                                   "Error loading " + file.getName() + ": " + e.getMessage(), e);
              }

              // Return loaded and skipped counts
              return new int[] { loaded, skipped };
       }

       /**
        * Creates the events/ folder with default event files.
        * <p>
        * This method copies the bundled default event files from plugin resources
        * to the plugin's events/ folder.
        */
       private void createDefaultEventsFolder() {
              if (!eventsFolder.mkdirs()) {
                     plugin.getLogger().warning("Failed to create events folder!");
                     return;
              }

              // Copy default event files from resources
              copyDefaultEventFile("events/buffs.yml");
              copyDefaultEventFile("events/combat.yml");
              copyDefaultEventFile("events/mining.yml");
              copyDefaultEventFile("events/farming.yml");
              copyDefaultEventFile("events/weather.yml");
              copyDefaultEventFile("events/horror.yml");
              copyDefaultEventFile("events/special.yml");

              plugin.getLogger().info("Created default events folder with example files.");
       }

       /**
        * Splits the legacy combined stone-fortune event into stone-fortune and
        * deepslate-fortune on disk.
        * <p>
        * Runs at the start of {@link #loadEvents()}, before any YAML is parsed.
        * Copies {@code events/deepslate-fortune.yml} from plugin resources when no
        * deepslate-fortune event exists and the events folder is present.
        */
       void patchStoneFortuneDeepslateSplit() {
              try {
                     List<File> yamlFiles = new ArrayList<>();
                     if (eventsFolder.exists() && eventsFolder.isDirectory()) {
                            yamlFiles.addAll(collectEventYamlFiles(eventsFolder));
                     }
                     if (eventsFile.exists()) {
                            yamlFiles.add(eventsFile);
                     }
                     File miningYml = new File(plugin.getDataFolder(), "mining.yml");
                     if (miningYml.exists()) {
                            yamlFiles.add(miningYml);
                     }

                     // This looks for an existing deepslate-fortune event across the events
                     // folder, the legacy file and a root-level mining.yml. The default file is
                     // only added when none of them already defines it.
                     boolean deepslateExists = false;
                     for (File candidate : yamlFiles) {
                            if (StoneFortuneConfigPatcher.containsDeepslateFortuneEvent(
                                          Files.readString(candidate.toPath(),
                                                        java.nio.charset.StandardCharsets.UTF_8))) {
                                   deepslateExists = true;
                                   break;
                            }
                     }

                     List<File> files = new ArrayList<>();
                     File miningInEvents = new File(eventsFolder, "mining.yml");
                     if (miningInEvents.exists()) {
                            files.add(miningInEvents);
                     }
                     if (miningYml.exists()) {
                            files.add(miningYml);
                     }
                     if (eventsFile.exists()) {
                            files.add(eventsFile);
                     }

                     // Only the mining files and the legacy file are patched. Once one patch has
                     // introduced deepslate-fortune, needsDeepslate is false for the rest, so the
                     // event is added at most once.
                     for (File file : files) {
                            String content = Files.readString(file.toPath(),
                                          java.nio.charset.StandardCharsets.UTF_8);
                            boolean needsDeepslate = !deepslateExists;
                            String patched = StoneFortuneConfigPatcher.patch(content, needsDeepslate);
                            // A file is only rewritten when the patch actually changed its
                            // content. On later startups this is a no-op and the file is not
                            // touched.
                            if (!patched.equals(content)) {
                                   Files.writeString(file.toPath(), patched,
                                                 java.nio.charset.StandardCharsets.UTF_8);
                                   plugin.getLogger().info(
                                                 "Updated " + file.getName() + " so Stone Fortune no longer applies to deepslate.");
                                   if (needsDeepslate && StoneFortuneConfigPatcher.containsDeepslateFortuneEvent(patched)
                                                 && !StoneFortuneConfigPatcher.containsDeepslateFortuneEvent(content)) {
                                          deepslateExists = true;
                                   }
                            }
                     }

                     // This runs only when no patched file gained the event and the events folder
                     // exists. copyDefaultEventFile never overwrites an existing
                     // deepslate-fortune.yml.
                     if (!deepslateExists && eventsFolder.exists() && eventsFolder.isDirectory()) {
                            copyDefaultEventFile("events/deepslate-fortune.yml");
                     }
              } catch (Exception e) {
                     plugin.getLogger().log(Level.WARNING,
                                   "Failed to split stone-fortune / deepslate-fortune in existing event configs", e);
              }
       }

       /**
        * Copies a default event file from plugin resources to the events folder.
        *
        * @param resourcePath the path to the resource (e.g., "events/buffs.yml")
        */
       private void copyDefaultEventFile(String resourcePath) {
              // Only the file name is kept, so nested resource paths are flattened into the events
              // folder root. For example "events/buffs.yml" becomes events/buffs.yml.
              String fileName = resourcePath.substring(resourcePath.lastIndexOf('/') + 1);
              File targetFile = new File(eventsFolder, fileName);

              // Don't overwrite existing files
              if (targetFile.exists()) {
                     plugin.getLogger().fine("Event file already exists: " + fileName);
                     return;
              }

              try (InputStream stream = plugin.getResource(resourcePath)) {
                     if (stream == null) {
                            plugin.getLogger().warning("Could not find resource: " + resourcePath);
                            return;
                     }

                     Files.copy(stream, targetFile.toPath(),
                                   java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                     plugin.getLogger().info("Created default event file: " + fileName);

              } catch (IOException e) {
                     plugin.getLogger().log(Level.WARNING,
                                   "Failed to copy " + fileName, e);
              }
       }

       /**
        * Parses a single event from the configuration section.
        *
        * @param eventName the name of the event
        * @param section   the configuration section containing event data
        * @return a parsed WorldEvent, or null if parsing failed
        */
       private WorldEvent parseEvent(String eventName, ConfigurationSection section) {
              if (section == null) {
                     plugin.getLogger().warning("Event '" + eventName + "' has no configuration section");
                     return null;
              }

              try {
                     // Extract standard fields
                     boolean enabled = section.getBoolean("enabled", true);
                     String typeString = section.getString("type");
                     int duration = section.getInt("duration", 300);
                     String announcement = section.getString("announcement", "");
                     String displayName = section.getString("display-name", null);
                     String description = section.getString("description", "");

                     // Extract weight and validate range
                     int weight = section.getInt("weight", 10);
                     // Out-of-range weights are corrected to 10 rather than rejecting the event.
                     // For example, weight 0 or 5000 both become 10.
                     if (weight < 1 || weight > 1000) {
                            plugin.getLogger().warning("Invalid weight for event '" + eventName + "': " + weight +
                                          ". Must be between 1 and 1000. Using default: 10");
                            notifyAdmins("Invalid weight for event '" + eventName + "': " + weight + ". Using default: 10");
                            weight = 10;
                     }

                     // Extract boss bar settings from config, fall back to defaults
                     BossBar.Color bossBarColor = WorldEvent.DEFAULT_BOSS_BAR_COLOR;
                     String colorName = section.getString("bossbar-color");
                     if (colorName != null && !colorName.isEmpty()) {
                            try {
                                   // Enum names are matched after upper-casing, so "red" and "RED"
                                   // both work. An unknown name keeps the default color and does
                                   // not fail the event.
                                   bossBarColor = BossBar.Color.valueOf(colorName.toUpperCase());
                            } catch (IllegalArgumentException e) {
                                   plugin.getLogger().warning("Invalid bossbar-color for event '" + eventName +
                                                 "': " + colorName + ". Using default: "
                                                 + WorldEvent.DEFAULT_BOSS_BAR_COLOR);
                            }
                     }

                     BossBar.Overlay bossBarStyle = WorldEvent.DEFAULT_BOSS_BAR_STYLE;
                     String styleName = section.getString("bossbar-style");
                     if (styleName != null && !styleName.isEmpty()) {
                            try {
                                   bossBarStyle = BossBar.Overlay.valueOf(styleName.toUpperCase());
                            } catch (IllegalArgumentException e) {
                                   plugin.getLogger().warning("Invalid bossbar-style for event '" + eventName +
                                                 "': " + styleName + ". Using default: "
                                                 + WorldEvent.DEFAULT_BOSS_BAR_STYLE);
                            }
                     }

                     String symbol = section.getString("symbol", null);

                     // Validate that type is provided
                     if (typeString == null || typeString.isEmpty()) {
                            plugin.getLogger().warning("Event '" + eventName + "' is missing 'type' field");
                            return null;
                     }

                     // Parse event type
                     EventType eventType = EventType.fromString(typeString);

                     // Parse hidden flag
                     boolean hidden = section.getBoolean("hidden", false);

                     // Parse conditions if present
                     EventConditions conditions = parseConditions(section.getConfigurationSection("conditions"));

                     // Parse sound fields
                     String startSound = validateSoundName(section.getString("start-sound"), eventName, "start-sound");
                     String endSound = validateSoundName(section.getString("end-sound"), eventName, "end-sound");
                     String ambientSound = validateSoundName(section.getString("ambient-sound"), eventName,
                                   "ambient-sound");
                     float ambientVolume = (float) section.getDouble("ambient-volume", 1.0);
                     float ambientPitch = (float) section.getDouble("ambient-pitch", 1.0);

                     // Parse triggers
                     List<EventTrigger> triggers = parseTriggers(section.getMapList("triggers"));

                     // Collect all other properties as effect data
                     Map<String, Object> effectData = new HashMap<>();
                     // Every key not in this list goes into effectData. A new standard field must
                     // be added here too, or it will also appear as effect data and be written
                     // back twice by writeEventToConfig.
                     for (String key : section.getKeys(false)) {
                            // Skip standard fields that are already extracted
                            if (!key.equals("enabled") && !key.equals("type") && !key.equals("duration")
                                          && !key.equals("announcement") && !key.equals("description")
                                          && !key.equals("display-name") && !key.equals("weight")
                                          && !key.equals("bossbar-color") && !key.equals("bossbar-style")
                                          && !key.equals("symbol") && !key.equals("hidden")
                                          && !key.equals("conditions") && !key.equals("start-sound")
                                          && !key.equals("end-sound") && !key.equals("ambient-sound")
                                          && !key.equals("ambient-volume") && !key.equals("ambient-pitch")
                                          && !key.equals("triggers")) {
                                   Object value = section.get(key);

                                   // Convert nested ConfigurationSection to Map for consistent handling
                                   if (value instanceof ConfigurationSection) {
                                          value = ((ConfigurationSection) value).getValues(false);
                                   }

                                   effectData.put(key, value);
                            }
                     }

                     // Parse warp-location
                     Location warpLocation = parseLocation(section.getString("warp-location"));

                     // Create and return the event
                     return WorldEvent.create(
                                   eventName,
                                   eventType,
                                   enabled,
                                   duration,
                                   announcement,
                                   displayName,
                                   description,
                                   weight,
                                   effectData,
                                   bossBarColor,
                                   bossBarStyle,
                                   symbol,
                                   hidden,
                                   conditions,
                                   startSound,
                                   endSound,
                                   ambientSound,
                                   ambientVolume,
                                   ambientPitch,
                                   triggers,
                                   warpLocation);

              } catch (IllegalArgumentException e) {
                     plugin.getLogger().warning("Invalid event type for event '" +
                                   eventName + "': " + e.getMessage());
                     return null;
              } catch (Exception e) {
                     plugin.getLogger().log(Level.WARNING,
                                   "Unexpected error parsing event '" + eventName + "'", e);
                     return null;
              }
       }

       /**
        * Creates a default config.yml in the plugin's data folder.
        * <p>
        * This method is called on first run to create the default configuration.
        * It reads from the plugin's bundled resources and writes to the plugin's
        * data folder.
        */
       public void createDefaultConfig() {
              if (configFile.exists()) {
                     plugin.getLogger().fine("config.yml already exists, skipping default creation.");
                     return;
              }

              InputStream defaultConfigStream = null;

              try {
                     // Ensure the plugin data folder exists
                     if (!plugin.getDataFolder().exists()) {
                            plugin.getLogger()
                                          .info("Creating plugin data folder: " + plugin.getDataFolder()
                                                        .getAbsolutePath());
                            if (!plugin.getDataFolder().mkdirs()) {
                                   plugin.getLogger().severe("Failed to create plugin data folder!");
                                   return;
                            }
                     }

                     // Get the bundled config.yml from plugin resources
                     defaultConfigStream = plugin.getResource("config.yml");

                     if (defaultConfigStream == null) {
                            plugin.getLogger().warning("Could not find config.yml in plugin resources. " +
                                          "Creating with defaults.");
                            // Create a basic config with defaults
                            config = new YamlConfiguration();
                            config.set("check-updates", true);
                            config.set("scheduling.enabled", true);
                            config.set("scheduling.min-interval-minutes", SchedulingConfig.DEFAULT_MIN_INTERVAL);
                            config.set("scheduling.max-interval-minutes", SchedulingConfig.DEFAULT_MAX_INTERVAL);
                            config.set("scheduling.interval-minutes", SchedulingConfig.DEFAULT_INTERVAL);
                            config.set("scheduling.max-concurrent-events", SchedulingConfig.DEFAULT_MAX_EVENTS);
                            config.set("scheduling.event-cooldown-minutes", SchedulingConfig.DEFAULT_COOLDOWN);
                            config.set("no-event-running-text", "§7None");
                            config.save(configFile);
                            plugin.getLogger().info("Successfully created config.yml with default values.");
                            return;
                     }

                     // Copy the file
                     plugin.getLogger().info("Copying config.yml to " + configFile.getAbsolutePath());
                     // No REPLACE_EXISTING option is passed, but the configFile.exists() check
                     // above already ensures the target is absent.
                     Files.copy(defaultConfigStream, configFile.toPath());
                     plugin.getLogger().info("Successfully created config.yml from default configuration.");

              } catch (IOException e) {
                     plugin.getLogger()
                                   .log(Level.SEVERE,
                                                 "Failed to create config.yml. " +
                                                               "Check file permissions and disk space.",
                                                 e);
              } catch (SecurityException e) {
                     plugin.getLogger()
                                   .log(Level.SEVERE,
                                                 "Security exception while creating config.yml. " +
                                                               "Check file permissions.",
                                                 e);
              } catch (Exception e) {
                     plugin.getLogger().log(Level.SEVERE,
                                   "Unexpected error while creating config.yml", e);
              } finally {
                     // Always close the stream to prevent resource leaks
                     if (defaultConfigStream != null) {
                            try {
                                   defaultConfigStream.close();
                            } catch (IOException e) {
                                   plugin.getLogger().log(Level.WARNING,
                                                 "Failed to close config stream", e);
                            }
                     }
              }
       }

       /**
        * Loads the scheduling configuration from the config.yml file.
        * <p>
        * This method reads the config file and extracts the scheduling settings,
        * validating all values and using defaults where necessary.
        *
        * @return the loaded SchedulingConfig
        */
       public SchedulingConfig loadSchedulingConfig() {
              // Check if config.yml exists
              if (!configFile.exists()) {
                     plugin.getLogger().warning("config.yml does not exist. Using default scheduling configuration.");
                     schedulingConfig = new SchedulingConfig();
                     return schedulingConfig;
              }

              try {
                     plugin.getLogger().info("Loading scheduling configuration from " + configFile.getAbsolutePath());

                     // The parsed file is kept in config. isWorldEnabled and isVerboseCleanupLogs
                     // read it directly afterwards.
                     config = YamlConfiguration.loadConfiguration(configFile);
                     ConfigurationSection schedulingSection = config.getConfigurationSection("scheduling");

                     if (schedulingSection == null) {
                            plugin.getLogger().warning(
                                          "No 'scheduling' section found in config.yml. Using defaults.");
                            schedulingConfig = new SchedulingConfig();
                     } else {
                            // Parse and validate scheduling configuration
                            schedulingConfig = validateSchedulingConfig(schedulingSection);
                     }

                     // Load "no-event-running-text"
                     this.noEventRunningText = config.getString("no-event-running-text", "&7None");

                     // Load language configuration
                     this.language = config.getString("language", "en");
                     plugin.getLogger().info("Language set to: " + this.language);

                     // Load Boss Bar configuration
                     this.bossBarEnabled = config.getBoolean("boss-bar.enabled", true);
                     plugin.getLogger().info("Boss Bar enabled: " + this.bossBarEnabled);

                     String modeStr = config.getString("boss-bar.mode", "CAROUSEL");
                     try {
                            // The mode is matched without case. An unknown value falls back to
                            // CAROUSEL.
                            this.bossBarMode = BossBarMode.valueOf(modeStr.toUpperCase());
                     } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("Invalid boss-bar.mode: " + modeStr + ". Using CAROUSEL.");
                            this.bossBarMode = BossBarMode.CAROUSEL;
                     }
                     this.bossBarMaxBars = config.getInt("boss-bar.max-bars", 3);
                     // Clamped to at least 1, so STACKED mode always shows at least one bar.
                     if (this.bossBarMaxBars < 1)
                            this.bossBarMaxBars = 1;
                     this.bossBarRotationTicks = config.getInt("boss-bar.rotation-interval-ticks", 100);
                     this.bossBarSuffix = config.getString("boss-bar.multiple-events-suffix", " &7(+{count} others)");
                     this.useSimpleSymbols = config.getBoolean("boss-bar.use-simple-symbols", false);

                     // Load Countdown Warning configuration
                     this.countdownWarningsEnabled = config.getBoolean("countdown-warnings.enabled", true);

                     // Load warning times, defaulting to [30, 10, 5] if not present
                     this.countdownWarningTimes = config.getIntegerList("countdown-warnings.times");
                     // getIntegerList returns an empty list for a missing key. An explicitly empty
                     // list also falls back to [30, 10, 5], so warnings cannot be configured empty
                     // through this key.
                     if (this.countdownWarningTimes.isEmpty()) {
                            this.countdownWarningTimes = Arrays.asList(30, 10, 5);
                     }

                     this.countdownWarningMessage = config.getString("countdown-warnings.message",
                                   "<gradient:gold:yellow><bold>WorldEvents</bold></gradient> <dark_gray>»</dark_gray> <yellow>%event%</yellow> <gray>will end in</gray> <red>%time%</red> <gray>seconds.</gray>");
                     plugin.getLogger().info("Countdown warnings enabled: " + this.countdownWarningsEnabled +
                                   " (at " + this.countdownWarningTimes + " seconds)");

                     // Load placeholder configuration
                     this.placeholderNoneOutput = config.getString("placeholders.none-output", "None");
                     this.afkPlaceholder = config.getString("afk-placeholder", "");
                     this.afkValue = config.getString("afk-true", "true");

                     plugin.getLogger().info("Loaded scheduling configuration: " + schedulingConfig);

              } catch (Exception e) {
                     plugin.getLogger().log(Level.SEVERE,
                                   "Error loading config.yml. Using default scheduling configuration.", e);
                     schedulingConfig = new SchedulingConfig();
              }

              return schedulingConfig;
       }

       /**
        * Validates and parses the scheduling configuration section.
        * <p>
        * Invalid values are replaced with defaults and warnings are logged.
        *
        * @param section the scheduling configuration section
        * @return the validated scheduling configuration
        */
       private SchedulingConfig validateSchedulingConfig(ConfigurationSection section) {
              SchedulingConfig config = new SchedulingConfig();

              // Parse enabled (boolean, no validation needed)
              boolean enabled = section.getBoolean("enabled", true);
              config.setEnabled(enabled);
              plugin.getLogger().info("Scheduling enabled: " + enabled);

              // Parse and validate min-interval-minutes
              int minInterval = section.getInt("min-interval-minutes", SchedulingConfig.DEFAULT_MIN_INTERVAL);
              if (minInterval < SchedulingConfig.MIN_INTERVAL || minInterval > SchedulingConfig.MAX_INTERVAL) {
                     plugin.getLogger().warning("Invalid min-interval-minutes: " + minInterval +
                                   ". Must be between 1 and 1440. Using default: 30");
                     minInterval = SchedulingConfig.DEFAULT_MIN_INTERVAL;
              }
              config.setMinIntervalMinutes(minInterval);

              // Parse and validate max-interval-minutes
              int maxInterval = section.getInt("max-interval-minutes", SchedulingConfig.DEFAULT_MAX_INTERVAL);
              if (maxInterval < SchedulingConfig.MIN_INTERVAL || maxInterval > SchedulingConfig.MAX_INTERVAL) {
                     plugin.getLogger().warning("Invalid max-interval-minutes: " + maxInterval +
                                   ". Must be between 1 and 1440. Using default: 60");
                     maxInterval = SchedulingConfig.DEFAULT_MAX_INTERVAL;
              }
              config.setMaxIntervalMinutes(maxInterval);

              // Validate min <= max
              if (config.getMinIntervalMinutes() > config.getMaxIntervalMinutes()) {
                     plugin.getLogger().warning("min-interval-minutes (" + config.getMinIntervalMinutes() +
                                   ") is greater than max-interval-minutes (" + config.getMaxIntervalMinutes()
                                   + "). Swapping values.");
                     int temp = config.getMinIntervalMinutes();
                     config.setMinIntervalMinutes(config.getMaxIntervalMinutes());
                     config.setMaxIntervalMinutes(temp);
              }
              plugin.getLogger().info("Scheduling interval: " + config.getMinIntervalMinutes() +
                            "-" + config.getMaxIntervalMinutes() + " minutes");

              // Handle legacy interval-minutes for backwards compatibility
              if (!section.contains("min-interval-minutes") && !section.contains("max-interval-minutes")) {
                     // Check for legacy single interval
                     int legacyInterval = section.getInt("interval-minutes", SchedulingConfig.DEFAULT_INTERVAL);
                     if (legacyInterval < SchedulingConfig.MIN_INTERVAL || legacyInterval > SchedulingConfig.MAX_INTERVAL) {
                            plugin.getLogger().warning("Invalid interval-minutes: " + legacyInterval +
                                          ". Must be between 1 and 1440. Using default: 30");
                            legacyInterval = SchedulingConfig.DEFAULT_INTERVAL;
                     }
                     config.setMinIntervalMinutes(legacyInterval);
                     config.setMaxIntervalMinutes(legacyInterval);
                     plugin.getLogger().info("Using legacy interval: " + legacyInterval + " minutes");
              }

              // Also set intervalMinutes for backwards compatibility
              config.setIntervalMinutes(config.getMinIntervalMinutes());

              // Parse and validate max-concurrent-events
              int maxConcurrent = section.getInt("max-concurrent-events", SchedulingConfig.DEFAULT_MAX_EVENTS);
              if (maxConcurrent < SchedulingConfig.MIN_MAX_EVENTS || maxConcurrent > SchedulingConfig.MAX_MAX_EVENTS) {
                     plugin.getLogger().warning("Invalid max-concurrent-events: " + maxConcurrent +
                                   ". Must be between 1 and 10. Using default: 5");
                     notifyAdmins("Invalid max-concurrent-events in config.yml: " + maxConcurrent +
                                   ". Using default: 5");
                     maxConcurrent = SchedulingConfig.DEFAULT_MAX_EVENTS;
              } else {
                     plugin.getLogger().info("Max concurrent events: " + maxConcurrent);
              }
              config.setMaxConcurrentEvents(maxConcurrent);

              // Parse and validate event-cooldown-minutes
              int cooldown = section.getInt("event-cooldown-minutes", SchedulingConfig.DEFAULT_COOLDOWN);
              if (cooldown < SchedulingConfig.MIN_COOLDOWN || cooldown > SchedulingConfig.MAX_COOLDOWN) {
                     plugin.getLogger().warning("Invalid event-cooldown-minutes: " + cooldown +
                                   ". Must be between 0 and 1440. Using default: 60");
                     notifyAdmins("Invalid event-cooldown-minutes in config.yml: " + cooldown +
                                   ". Using default: 60");
                     cooldown = SchedulingConfig.DEFAULT_COOLDOWN;
              } else {
                     plugin.getLogger().info("Event cooldown: " + cooldown + " minutes");
              }
              config.setCooldownMinutes(cooldown);

              // Parse and validate events-per-cycle
              int eventsPerCycle = section.getInt("events-per-cycle", SchedulingConfig.DEFAULT_EVENTS_PER_CYCLE);
              if (eventsPerCycle < SchedulingConfig.MIN_EVENTS_PER_CYCLE || eventsPerCycle > SchedulingConfig.MAX_EVENTS_PER_CYCLE) {
                     plugin.getLogger().warning("Invalid events-per-cycle: " + eventsPerCycle +
                                   ". Must be between 1 and 5. Using default: 3");
                     notifyAdmins("Invalid events-per-cycle in config.yml: " + eventsPerCycle +
                                   ". Using default: 3");
                     eventsPerCycle = SchedulingConfig.DEFAULT_EVENTS_PER_CYCLE;
              } else {
                     plugin.getLogger().info("Events per cycle: " + eventsPerCycle);
              }
              config.setEventsPerCycle(eventsPerCycle);

              // Parse and validate start-delay-seconds
              int startDelay = section.getInt("start-delay-seconds", SchedulingConfig.DEFAULT_START_DELAY);
              if (startDelay < SchedulingConfig.MIN_START_DELAY || startDelay > SchedulingConfig.MAX_START_DELAY) {
                     plugin.getLogger().warning("Invalid start-delay-seconds: " + startDelay +
                                   ". Must be between 0 and 60. Using default: 5");
                     notifyAdmins("Invalid start-delay-seconds in config.yml: " + startDelay +
                                   ". Using default: 5");
                     startDelay = SchedulingConfig.DEFAULT_START_DELAY;
              } else {
                     plugin.getLogger().info("Start delay: " + startDelay + " seconds");
              }
              config.setStartDelaySeconds(startDelay);

              // Pre-start announcements (per scheduled event only)
              ConfigurationSection preStartSection = section.getConfigurationSection("pre-start-announcements");
              // Pre-start announcements stay off unless the section exists and explicitly sets
              // enabled: true.
              boolean preStartEnabled = preStartSection != null && preStartSection.getBoolean("enabled", false);
              config.setPreStartAnnouncementEnabled(preStartEnabled);

              int preStartSeconds = preStartSection != null
                            ? preStartSection.getInt("seconds-before-start", SchedulingConfig.DEFAULT_PRE_START_ANNOUNCEMENT_SECONDS)
                            : SchedulingConfig.DEFAULT_PRE_START_ANNOUNCEMENT_SECONDS;
              if (preStartSeconds < SchedulingConfig.MIN_PRE_START_ANNOUNCEMENT_SECONDS
                            || preStartSeconds > SchedulingConfig.MAX_PRE_START_ANNOUNCEMENT_SECONDS) {
                     plugin.getLogger().warning("Invalid pre-start-announcements.seconds-before-start: " + preStartSeconds
                                   + ". Must be between 1 and 3600. Using default: 10");
                     preStartSeconds = SchedulingConfig.DEFAULT_PRE_START_ANNOUNCEMENT_SECONDS;
              }
              config.setPreStartAnnouncementSeconds(preStartSeconds);

              String preStartMsg = preStartSection != null
                            ? preStartSection.getString("message",
                                          SchedulingConfig.DEFAULT_PRE_START_ANNOUNCEMENT_MESSAGE)
                            : SchedulingConfig.DEFAULT_PRE_START_ANNOUNCEMENT_MESSAGE;
              // A blank configured message falls back to the built-in template, so %event% and
              // %time% are always present.
              if (preStartMsg == null || preStartMsg.isBlank()) {
                     preStartMsg = SchedulingConfig.DEFAULT_PRE_START_ANNOUNCEMENT_MESSAGE;
              }
              config.setPreStartAnnouncementMessage(preStartMsg);

              if (preStartEnabled) {
                     plugin.getLogger().info(
                                   "Pre-start announcements enabled: announcing scheduled events " + preStartSeconds
                                                 + " seconds before they begin");
              }

              // Pause-if-empty configuration
              boolean pauseIfEmpty = section.getBoolean("pause-events-if-empty", false);
              config.setPauseIfEmpty(pauseIfEmpty);

              int pausePlayerCount = section.getInt("pause-events-playercount", 0);
              // Negative counts are clamped to 0. Under the log message below, 0 means "pause only
              // when there are fewer than 0 players", which never triggers.
              if (pausePlayerCount < 0)
                     pausePlayerCount = 0;
              config.setPausePlayerCount(pausePlayerCount);

              // Min-players-online (block scheduler when too few players online)
              int minPlayersOnline = section.getInt("min-players-online", 0);
              if (minPlayersOnline < 0)
                     minPlayersOnline = 0;
              config.setMinPlayersOnline(minPlayersOnline);

              if (pauseIfEmpty) {
                     plugin.getLogger().info(
                                   "Pause-if-empty enabled: events will pause if players < " + pausePlayerCount);
              }

              if (minPlayersOnline > 0) {
                     plugin.getLogger().info("Minimum players online for scheduling: " + minPlayersOnline);
              }

              // Pause-if-low-TPS configuration
              boolean pauseIfLowTps = section.getBoolean("pause-if-low-tps", false);
              config.setPauseIfLowTps(pauseIfLowTps);

              // The TPS threshold is taken as written, with no range check.
              double tpsThreshold = section.getDouble("pause-events-tps-threshold", 18.0);
              config.setPauseTpsThreshold(tpsThreshold);

              if (pauseIfLowTps) {
                     plugin.getLogger().info("Pause-if-low-TPS enabled: events will pause if TPS < " + tpsThreshold);
              }

              return config;
       }

       /**
        * Parses event conditions from the configuration section.
        *
        * @param section the conditions configuration section
        * @return the parsed EventConditions, or null if section is null
        */
       private EventConditions parseConditions(ConfigurationSection section) {
              if (section == null) {
                     return null;
              }

              // Parse time condition
              EventConditions.TimeCondition timeCondition = EventConditions.TimeCondition.ANY;
              String timeString = section.getString("time");
              if (timeString != null && !timeString.isEmpty()) {
                     try {
                            timeCondition = EventConditions.TimeCondition.valueOf(timeString.toUpperCase());
                     } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("Invalid time condition: " + timeString +
                                          ". Using ANY.");
                     }
              }

              // Parse weather condition
              EventConditions.WeatherCondition weatherCondition = EventConditions.WeatherCondition.ANY;
              String weatherString = section.getString("weather");
              if (weatherString != null && !weatherString.isEmpty()) {
                     try {
                            weatherCondition = EventConditions.WeatherCondition.valueOf(weatherString.toUpperCase());
                     } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("Invalid weather condition: " + weatherString +
                                          ". Using ANY.");
                     }
              }

              // Parse world restrictions
              List<String> worlds = section.getStringList("worlds");

              // Parse player count conditions
              int minPlayers = section.getInt("min-players", 0);
              int maxPlayers = section.getInt("max-players", 0);

              // Parse region-based restrictions
              List<String> regions = section.getStringList("regions");
              List<String> deniedRegions = section.getStringList("denied-regions");

              return new EventConditions(timeCondition, weatherCondition, worlds, minPlayers, maxPlayers, regions, deniedRegions);
       }

       /**
        * Parses event triggers from a list of maps.
        *
        * @param triggerMaps list of trigger configuration maps
        * @return list of parsed EventTrigger objects
        */
       private List<EventTrigger> parseTriggers(List<Map<?, ?>> triggerMaps) {
              List<EventTrigger> triggers = new ArrayList<>();

              if (triggerMaps == null) {
                     return triggers;
              }

              for (Map<?, ?> triggerMap : triggerMaps) {
                     try {
                            // A non-string "event" value throws ClassCastException. It is caught
                            // below, so only that trigger is dropped and the rest of the list
                            // still loads.
                            String targetEvent = (String) triggerMap.get("event");
                            double chance = 1.0;

                            if (triggerMap.containsKey("chance")) {
                                   Object chanceObj = triggerMap.get("chance");
                                   // A non-numeric chance is ignored, and the trigger keeps the
                                   // default chance of 1.0.
                                   if (chanceObj instanceof Number) {
                                          chance = ((Number) chanceObj).doubleValue();
                                   }
                            }

                            if (targetEvent != null && !targetEvent.isEmpty()) {
                                   triggers.add(new EventTrigger(targetEvent, chance));
                            }
                     } catch (Exception e) {
                            plugin.getLogger().warning("Failed to parse trigger: " + e.getMessage());
                     }
              }

              return triggers;
       }

       /**
        * Resolves a sound name at load time via {@code SoundTypes}.
        *
        * @param soundName the sound name from config, or null
        * @param eventName the event name (for warning messages)
        * @param settingKey the config key name (for warning messages)
        * @return the resolved sound name, or null if invalid
        */
       private String validateSoundName(String soundName, String eventName, String settingKey) {
              if (soundName == null || soundName.isEmpty()) {
                     return null;
              }
              // Names are resolved once at load time. An unknown sound becomes null, which
              // disables that sound for the event instead of failing the load.
              String resolved = com.pelsatia.utils.SoundTypes.resolveName(soundName);
              if (resolved == null) {
                     plugin.getLogger().warning("Invalid " + settingKey + " for event '" + eventName +
                                   "': " + soundName + ". Sound name may not exist in this Minecraft version." +
                                   " Sound will be disabled for this event.");
                     return null;
              }
              return resolved;
       }

       /**
        * Parses a location string in the format "world,x,y,z,[yaw,pitch]".
        *
        * @param locationString the location string to parse
        * @return a Location object, or null if the string is invalid
        */
       private Location parseLocation(String locationString) {
              if (locationString == null || locationString.isEmpty()) {
                     return null;
              }

              try {
                     // Format is "world,x,y,z[,yaw[,pitch]]". For example "world,10.5,64,-3,90"
                     // gives yaw 90 and pitch 0.
                     String[] parts = locationString.split(",");
                     if (parts.length < 4) {
                            plugin.getLogger().warning("Invalid location format: " + locationString +
                                          ". Expected: world,x,y,z,[yaw],[pitch]");
                            return null;
                     }

                     String worldName = parts[0];
                     double x = Double.parseDouble(parts[1]);
                     double y = Double.parseDouble(parts[2]);
                     double z = Double.parseDouble(parts[3]);
                     float yaw = 0.0f;
                     float pitch = 0.0f;

                     if (parts.length > 4) {
                            yaw = Float.parseFloat(parts[4]);
                     }
                     if (parts.length > 5) {
                            pitch = Float.parseFloat(parts[5]);
                     }

                     World world = Bukkit.getWorld(worldName);
                     // A missing world only logs a warning. The returned Location then has a null
                     // world, and serializeLocation turns such a location into null when saving.
                     if (world == null) {
                            plugin.getLogger().warning("World '" + worldName + "' not found for location: "
                                          + locationString);
                     }

                     return new Location(world, x, y, z, yaw, pitch);
              } catch (NumberFormatException e) {
                     plugin.getLogger().warning("Invalid number format in location: " + locationString);
                     return null;
              } catch (Exception e) {
                     plugin.getLogger().warning("Error parsing location: " + locationString);
                     return null;
              }
       }

       /**
        * Serializes a Location object to a string in the format "world,x,y,z,yaw,pitch".
        *
        * @param location the location to serialize
        * @return the serialized string, or null if the location is null
        */
       private String serializeLocation(Location location) {
              if (location == null) {
                     return null;
              }

              // Without a world the location cannot be written back in the "world,x,y,z" form, so
              // no value is produced.
              if (location.getWorld() == null) {
                     return null;
              }

              return location.getWorld().getName() + "," +
                            location.getX() + "," +
                            location.getY() + "," +
                            location.getZ() + "," +
                            location.getYaw() + "," +
                            location.getPitch();
       }

       /**
        * Sends a warning message to all online administrators.
        *
        * @param message the message to send
        */
       private void notifyAdmins(String message) {
              plugin.getServer().getOnlinePlayers().stream()
                            .filter(player -> player.hasPermission("worldevents.admin"))
                            .forEach(player -> player.sendMessage("§6[World Events] §c" + message));
       }

       /**
        * Checks if the config.yml file exists.
        *
        * @return true if config.yml exists, false otherwise
        */
       public boolean configExists() {
              return configFile.exists();
       }

       public boolean isVerboseCleanupLogs() {
              // config is still null when config.yml was missing at load time and
              // loadSchedulingConfig never assigned it; verbose logging is then off.
              return config != null && config.getBoolean("debug.verbose-cleanup-logs", false);
       }

       /**
        * Checks if Boss Bar display is enabled.
        *
        * @return true if enabled
        */
       public boolean isBossBarEnabled() {
              return bossBarEnabled;
       }

       /**
        * Gets the Boss Bar display mode.
        *
        * @return the display mode
        */
       public BossBarMode getBossBarMode() {
              return bossBarMode;
       }

       /**
        * Gets the maximum number of Boss Bars to show simultaneously in STACKED mode.
        *
        * @return the max bars
        */
       public int getBossBarMaxBars() {
              return bossBarMaxBars;
       }

       /**
        * Gets the rotation interval in ticks for CAROUSEL mode.
        *
        * @return ticks between rotations
        */
       public int getBossBarRotationTicks() {
              return bossBarRotationTicks;
       }

       /**
        * Gets the suffix to append when multiple events are active.
        *
        * @return the suffix string
        */
       public String getBossBarSuffix() {
              return bossBarSuffix;
       }

       /**
        * Checks if simple unicode symbols should be used instead of custom font.
        *
        * @return true to use simple symbols, false for custom font
        */
       public boolean isUseSimpleSymbols() {
              return useSimpleSymbols;
       }

       /**
        * Checks if countdown warnings are enabled.
        *
        * @return true if enabled
        */
       public boolean isCountdownWarningsEnabled() {
              return countdownWarningsEnabled;
       }

       /**
        * Gets the list of time milestones (in seconds) to warn at.
        *
        * @return list of integers
        */
       public List<Integer> getCountdownWarningTimes() {
              return countdownWarningTimes;
       }

       /**
        * Gets the template for countdown warning messages.
        *
        * @return message format
        */
       public String getCountdownWarningMessage() {
              return countdownWarningMessage;
       }

       /**
        * Checks if the plugin is enabled in a specific world.
        * <p>
        * By default, all worlds are enabled. Server administrators can disable
        * specific worlds via the 'world-settings' section in config.yml.
        *
        * @param worldName the name of the world to check
        * @return true if the plugin is enabled in this world, false otherwise
        */
       public boolean isWorldEnabled(String worldName) {
              // A null config or null world name means no restriction, so every world counts as
              // enabled.
              if (config == null || worldName == null) {
                     return true;
              }

              // Get world-specific configuration
              ConfigurationSection worldSettings = config.getConfigurationSection("world-settings");
              if (worldSettings == null) {
                     // No world-specific settings, all worlds enabled by default
                     return true;
              }

              // Check if there's a case-insensitive match for the world
              ConfigurationSection worldSection = null;
              // World keys are matched without case. A world-specific section takes precedence
              // over "default".
              for (String key : worldSettings.getKeys(false)) {
                     if (key.equalsIgnoreCase(worldName)) {
                            worldSection = worldSettings.getConfigurationSection(key);
                            break;
                     }
              }

              if (worldSection != null) {
                     return worldSection.getBoolean("enabled", true);
              }

              // Check if there's a default configuration
              ConfigurationSection defaultSection = worldSettings.getConfigurationSection("default");
              if (defaultSection != null) {
                     return defaultSection.getBoolean("enabled", true);
              }

              // Default to enabled if no configuration found
              return true;
       }

       /**
        * Checks if the plugin is enabled in a specific world.
        * <p>
        * Convenience overload that accepts a World object.
        *
        * @param world the world to check
        * @return true if the plugin is enabled in this world, false otherwise
        */
       public boolean isWorldEnabled(World world) {
              return world != null && isWorldEnabled(world.getName());
       }

       /**
        * Gets all players in worlds where the plugin is enabled.
        *
        * @return collection of players in enabled worlds
        */
       public Collection<Player> getEnabledWorldPlayers() {
              return Bukkit.getOnlinePlayers().stream()
                            .filter(player -> isWorldEnabled(player.getWorld()))
                            .collect(Collectors.toList());
       }

       /**
        * Players who may see or receive this event's audio/visual effects.
        * <p>
        * Always restricted to worlds where WorldEvents is enabled, and further
        * to players the event applies to.
        *
        * @param event the event, or null for all players in enabled worlds
        * @return stream of eligible players
        */
       public Stream<Player> streamEventAudience(@Nullable WorldEvent event) {
              return getEnabledWorldPlayers().stream()
                            .filter(player -> event == null || event.appliesToPlayer(player));
       }

       /**
        * Checks whether a player may receive an event's broadcast effects.
        */
       public boolean isPlayerInEventAudience(Player player, WorldEvent event) {
              return player != null && event != null
                            && isWorldEnabled(player.getWorld())
                            && event.appliesToPlayer(player);
       }

       /**
        * Checks whether a location may receive an event's block/particle effects.
        */
       public boolean isLocationInEventAudience(Location location, WorldEvent event) {
              return location != null
                            && location.getWorld() != null
                            && event != null
                            && isWorldEnabled(location.getWorld())
                            && event.appliesToLocation(location);
       }

       /**
        * Normal-environment worlds that may host active event effects: WorldEvents
        * enabled and allowed by the event's world/region condition. Localized events
        * are restricted to their center world.
        */
       public List<World> getEventScopedWorlds(WorldEvent event) {
              if (event == null) {
                     return Collections.emptyList();
              }

              List<World> worlds = new ArrayList<>();
              for (World world : Bukkit.getWorlds()) {
                     // Only overworld-type environments qualify, so nether and end worlds never
                     // host scoped effects.
                     if (world.getEnvironment() != World.Environment.NORMAL) {
                            continue;
                     }
                     if (!isWorldEnabled(world) || !event.appliesToWorld(world.getName())) {
                            continue;
                     }
                     if (event.isLocalized()) {
                            String localizedWorld = event.getLocalizedCenterWorldName();
                            // A localized event with a null center world is not narrowed further,
                            // so it behaves like a global one.
                            if (localizedWorld != null && !localizedWorld.equalsIgnoreCase(world.getName())) {
                                   continue;
                            }
                     }
                     worlds.add(world);
              }
              return worlds;
       }

       /**
        * Gets the loaded scheduling configuration.
        *
        * @return the SchedulingConfig instance
        */
       public SchedulingConfig getSchedulingConfig() {
              return schedulingConfig;
       }

       /**
        * Reloads all configuration files and event definitions.
        * <p>
        * This method reloads the scheduling configuration from config.yml and
        * re-parses all event definitions from all files in the events/ folder
        * and from the legacy events.yml file. It logs the reload activity and
        * any configuration changes for debugging purposes.
        */
       public void reload() {
              plugin.getLogger().info("Reloading configuration files...");

              try {
                     // Store old config values for comparison
                     SchedulingConfig oldConfig = this.schedulingConfig;

                     // Reload scheduling configuration
                     loadSchedulingConfig();
                     loadMenusConfig();

                     // Log configuration changes if we have old values to compare
                     if (oldConfig != null) {
                            if (oldConfig.isEnabled() != schedulingConfig.isEnabled()) {
                                   plugin.getLogger().info("Scheduling enabled changed: " + oldConfig.isEnabled()
                                                 + " -> " + schedulingConfig.isEnabled());
                            }
                            if (oldConfig.getMinIntervalMinutes() != schedulingConfig.getMinIntervalMinutes() ||
                                          oldConfig.getMaxIntervalMinutes() != schedulingConfig.getMaxIntervalMinutes()) {
                                   plugin.getLogger()
                                                 .info("Scheduling interval changed: " + oldConfig.getMinIntervalMinutes()
                                                               + "-" + oldConfig.getMaxIntervalMinutes() + " minutes -> "
                                                               + schedulingConfig.getMinIntervalMinutes() + "-"
                                                               + schedulingConfig.getMaxIntervalMinutes() + " minutes");
                            }
                            if (oldConfig.getMaxConcurrentEvents() != schedulingConfig.getMaxConcurrentEvents()) {
                                   plugin.getLogger()
                                                 .info("Max concurrent events changed: "
                                                               + oldConfig.getMaxConcurrentEvents() + " -> "
                                                               + schedulingConfig.getMaxConcurrentEvents());
                            }
                            if (oldConfig.getCooldownMinutes() != schedulingConfig.getCooldownMinutes()) {
                                   plugin.getLogger()
                                                 .info("Event cooldown changed: " + oldConfig.getCooldownMinutes()
                                                               + " minutes -> " + schedulingConfig.getCooldownMinutes()
                                                               + " minutes");
                            }
                     }

                     // Reload loot pools
                     if (plugin.getLootPoolManager() != null) {
                            plugin.getLootPoolManager().reload();
                     }

                     // Reload events
                     loadEvents();

                     plugin.getLogger().info("Configuration reload completed successfully.");

              } catch (Exception e) {
                     plugin.getLogger().log(Level.SEVERE,
                                   "Critical error during configuration reload. Previous configuration may be lost.", e);
              }
       }

       /**
        * Gets all events that are enabled.
        *
        * @return a list of enabled events
        */
       public List<WorldEvent> getEnabledEvents() {
              return events.values().stream()
                            .filter(WorldEvent::isEnabled)
                            .collect(Collectors.toList());
       }

       /**
        * Gets an event by name.
        * <p>
        * Tries the exact name first, then falls back to hyphen ↔ underscore
        * normalization for backwards compatibility.
        *
        * @param name the event name
        * @return the WorldEvent, or null if not found
        */
       public WorldEvent getEventByName(String name) {
              if (name == null) {
                     return null;
              }
              WorldEvent event = events.get(name);
              if (event != null) {
                     return event;
              }
              // A name with a hyphen is tried only in its underscore form. For example "gold-rush"
              // falls back to "gold_rush". A name with both characters is only converted in the
              // hyphen-to-underscore direction.
              if (name.indexOf('-') >= 0) {
                     return events.get(name.replace('-', '_'));
              }
              if (name.indexOf('_') >= 0) {
                     return events.get(name.replace('_', '-'));
              }
              return null;
       }

       /**
        * Gets all events as a map.
        *
        * @return a map of event names to WorldEvent objects
        */
       public Map<String, WorldEvent> getAllEvents() {
              // This returns a snapshot copy, so callers cannot change the live map through it.
              // getEvents below returns a read-only live view instead.
              return new HashMap<>(events);
       }

       /**
        * Gets all events as a list for GUI display.
        *
        * @return a list of all events
        */
       public List<WorldEvent> getAllEventsList() {
              return new ArrayList<>(events.values());
       }

       /**
        * Sets the enabled state of an event.
        * Creates a new WorldEvent instance with the updated enabled state
        * (since WorldEvent is immutable).
        *
        * @param name    the event name
        * @param enabled the new enabled state
        */
       public void setEventEnabled(String name, boolean enabled) {
              WorldEvent oldEvent = events.get(name);
              if (oldEvent == null)
                     return;

              // Create new event with updated enabled state (WorldEvent is immutable)
              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(),
                            oldEvent.getType(),
                            enabled,
                            oldEvent.getDuration(),
                            oldEvent.getAnnouncement(),
                            oldEvent.getDisplayName(),
                            oldEvent.getDescription(),
                            oldEvent.getWeight(),
                            oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(),
                            oldEvent.getBossBarStyle(),
                            oldEvent.getSymbol(),
                            oldEvent.isHidden(),
                            oldEvent.getConditions(),
                            oldEvent.getStartSound(),
                            oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(),
                            oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(),
                            oldEvent.getWarpLocation());

              // The enabled flag goes to event-states.yml rather than gui-events.yml. The event is
              // not marked for persistence, so its other fields stay as they are on disk.
              events.put(name, updatedEvent);

              // Save the enabled state to event-states.yml for persistence
              saveEventStateOverride(name, enabled);
       }

       /**
        * Applies event enabled/disabled state overrides from event-states.yml.
        * This allows enabling/disabling default and static events through the GUI.
        */
       private void applyEventStateOverrides() {
              if (!eventStatesFile.exists()) {
                     return;
              }

              try {
                     FileConfiguration stateConfig = YamlConfiguration.loadConfiguration(eventStatesFile);
                     ConfigurationSection eventsSection = stateConfig.getConfigurationSection("events");

                     if (eventsSection == null) {
                            return;
                     }

                     int applied = 0;
                     for (String eventName : eventsSection.getKeys(false)) {
                            // Only apply if the event actually exists in our loaded events
                            if (events.containsKey(eventName)) {
                                   // A missing enabled key under an event defaults to true.
                                   // Entries for events that are not loaded are ignored but kept
                                   // in the file.
                                   boolean enabled = eventsSection.getBoolean(eventName + ".enabled", true);
                                   WorldEvent oldEvent = events.get(eventName);

                                   // Only update if the state changed
                                   if (oldEvent.isEnabled() != enabled) {
                                          // Create new event with updated state
                                          WorldEvent updatedEvent = WorldEvent.create(
                                                        oldEvent.getName(),
                                                        oldEvent.getType(),
                                                        enabled,
                                                        oldEvent.getDuration(),
                                                        oldEvent.getAnnouncement(),
                                                        oldEvent.getDisplayName(),
                                                        oldEvent.getDescription(),
                                                        oldEvent.getWeight(),
                                                        oldEvent.getEffectData(),
                                                        oldEvent.getBossBarColor(),
                                                        oldEvent.getBossBarStyle(),
                                                        oldEvent.getSymbol(),
                                                        oldEvent.isHidden(),
                                                        oldEvent.getConditions(),
                                                        oldEvent.getStartSound(),
                                                        oldEvent.getEndSound(),
                                                        oldEvent.getAmbientSound(),
                                                        oldEvent.getAmbientVolume(),
                                                        oldEvent.getAmbientPitch(),
                                                        oldEvent.getTriggers(),
                                                        oldEvent.getWarpLocation());

                                          events.put(eventName, updatedEvent);
                                          applied++;
                                   }
                            }
                     }

                     if (applied > 0) {
                            plugin.getLogger().info("Applied " + applied + " event state override(s) from event-states.yml");
                     }

              } catch (Exception e) {
                     plugin.getLogger().log(Level.WARNING, "Failed to load event state overrides", e);
              }
       }

       /**
        * Saves an event's enabled state to event-states.yml.
        * This allows enabling/disabling default and static events through the GUI.
        *
        * @param eventName the name of the event
        * @param enabled   whether the event should be enabled
        */
       private void saveEventStateOverride(String eventName, boolean enabled) {
              try {
                     FileConfiguration stateConfig;

                     if (eventStatesFile.exists()) {
                            stateConfig = YamlConfiguration.loadConfiguration(eventStatesFile);
                     } else {
                            stateConfig = new YamlConfiguration();
                     }

                     // Set the enabled state for this event
                     stateConfig.set("events." + eventName + ".enabled", enabled);

                     // Save to file
                     stateConfig.save(eventStatesFile);

                     plugin.getLogger().fine("Saved event state override: " + eventName + " = " + enabled);

              } catch (IOException e) {
                     plugin.getLogger().log(Level.WARNING, "Failed to save event state override for " + eventName, e);
              }
       }

       /**
        * Gets the count of loaded events.
        *
        * @return the number of events loaded
        */
       public int getEventCount() {
              return events.size();
       }

       /**
        * Gets the configured text to display when no event is running.
        *
        * @return the text (may contain color codes)
        */
       public String getNoEventRunningText() {
              return noEventRunningText;
       }

       // --- GUI EVENT CONFIGURATION UPDATES ---

       /**
        * Updates an event's duration in the in-memory configuration.
        * Creates a new WorldEvent instance since WorldEvent is immutable.
        *
        * @param eventName the name of the event to update
        * @param duration  the new duration in seconds
        */
       public void updateEventDuration(String eventName, int duration) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(),
                            oldEvent.getType(),
                            oldEvent.isEnabled(),
                            duration,
                            oldEvent.getAnnouncement(),
                            oldEvent.getDisplayName(),
                            oldEvent.getDescription(),
                            oldEvent.getWeight(),
                            oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(),
                            oldEvent.getBossBarStyle(),
                            oldEvent.getSymbol(),
                            oldEvent.isHidden(),
                            oldEvent.getConditions(),
                            oldEvent.getStartSound(),
                            oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(),
                            oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(),
                            oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Updates an event's weight in the in-memory configuration.
        * Creates a new WorldEvent instance since WorldEvent is immutable.
        *
        * @param eventName the name of the event to update
        * @param weight    the new weight
        */
       public void updateEventWeight(String eventName, int weight) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(),
                            oldEvent.getType(),
                            oldEvent.isEnabled(),
                            oldEvent.getDuration(),
                            oldEvent.getAnnouncement(),
                            oldEvent.getDisplayName(),
                            oldEvent.getDescription(),
                            weight,
                            oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(),
                            oldEvent.getBossBarStyle(),
                            oldEvent.getSymbol(),
                            oldEvent.isHidden(),
                            oldEvent.getConditions(),
                            oldEvent.getStartSound(),
                            oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(),
                            oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(),
                            oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Updates an event's display name in the in-memory configuration.
        * Creates a new WorldEvent instance since WorldEvent is immutable.
        *
        * @param eventName   the name of the event to update
        * @param displayName the new display name
        */
       public void updateEventDisplayName(String eventName, String displayName) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(),
                            oldEvent.getType(),
                            oldEvent.isEnabled(),
                            oldEvent.getDuration(),
                            oldEvent.getAnnouncement(),
                            displayName,
                            oldEvent.getDescription(),
                            oldEvent.getWeight(),
                            oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(),
                            oldEvent.getBossBarStyle(),
                            oldEvent.getSymbol(),
                            oldEvent.isHidden(),
                            oldEvent.getConditions(),
                            oldEvent.getStartSound(),
                            oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(),
                            oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(),
                            oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Cycles an event's boss bar color to the next option.
        * Creates a new WorldEvent instance since WorldEvent is immutable.
        *
        * @param eventName the name of the event to update
        */
       public void cycleEventBossBarColor(String eventName) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              // Get the current color and cycle to the next one
              BossBar.Color currentColor = oldEvent.getBossBarColor();
              BossBar.Color[] colors = BossBar.Color.values();
              // A color not found in values() gives index -1, so the cycle restarts at the first
              // constant. The last constant wraps around to the first.
              int currentIndex = Arrays.asList(colors).indexOf(currentColor);
              BossBar.Color nextColor = colors[(currentIndex + 1) % colors.length];

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(),
                            oldEvent.getType(),
                            oldEvent.isEnabled(),
                            oldEvent.getDuration(),
                            oldEvent.getAnnouncement(),
                            oldEvent.getDisplayName(),
                            oldEvent.getDescription(),
                            oldEvent.getWeight(),
                            oldEvent.getEffectData(),
                            nextColor,
                            oldEvent.getBossBarStyle(),
                            oldEvent.getSymbol(),
                            oldEvent.isHidden(),
                            oldEvent.getConditions(),
                            oldEvent.getStartSound(),
                            oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(),
                            oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(),
                            oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Cycles an event's boss bar style to the next option.
        * Creates a new WorldEvent instance since WorldEvent is immutable.
        *
        * @param eventName the name of the event to update
        */
       public void cycleEventBossBarStyle(String eventName) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              // Get the current style and cycle to the next one
              BossBar.Overlay currentStyle = oldEvent.getBossBarStyle();
              BossBar.Overlay[] styles = BossBar.Overlay.values();
              int currentIndex = Arrays.asList(styles).indexOf(currentStyle);
              BossBar.Overlay nextStyle = styles[(currentIndex + 1) % styles.length];

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(),
                            oldEvent.getType(),
                            oldEvent.isEnabled(),
                            oldEvent.getDuration(),
                            oldEvent.getAnnouncement(),
                            oldEvent.getDisplayName(),
                            oldEvent.getDescription(),
                            oldEvent.getWeight(),
                            oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(),
                            nextStyle,
                            oldEvent.getSymbol(),
                            oldEvent.isHidden(),
                            oldEvent.getConditions(),
                            oldEvent.getStartSound(),
                            oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(),
                            oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(),
                            oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Toggles an event's hidden status.
        * Creates a new WorldEvent instance since WorldEvent is immutable.
        *
        * @param eventName the name of the event to update
        */
       public void toggleEventHidden(String eventName) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(),
                            oldEvent.getType(),
                            oldEvent.isEnabled(),
                            oldEvent.getDuration(),
                            oldEvent.getAnnouncement(),
                            oldEvent.getDisplayName(),
                            oldEvent.getDescription(),
                            oldEvent.getWeight(),
                            oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(),
                            oldEvent.getBossBarStyle(),
                            oldEvent.getSymbol(),
                            !oldEvent.isHidden(),
                            oldEvent.getConditions(),
                            oldEvent.getStartSound(),
                            oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(),
                            oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(),
                            oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Updates an event's sound in the in-memory configuration.
        * Creates a new WorldEvent instance since WorldEvent is immutable.
        *
        * @param eventName the name of the event to update
        * @param soundType the type of sound to update ("start", "end", or "ambient")
        * @param soundName the new sound name
        */
       public void updateEventSound(String eventName, String soundType, String soundName) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              String startSound = oldEvent.getStartSound();
              String endSound = oldEvent.getEndSound();
              String ambientSound = oldEvent.getAmbientSound();

              // An unrecognised sound type leaves all three sounds unchanged, but the event is
              // still rebuilt and saved. A null soundType throws here. The name is stored exactly
              // as given, without the resolution done at load time.
              switch (soundType.toLowerCase()) {
                     case "start":
                            startSound = soundName;
                            break;
                     case "end":
                            endSound = soundName;
                            break;
                     case "ambient":
                            ambientSound = soundName;
                            break;
              }

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(),
                            oldEvent.getType(),
                            oldEvent.isEnabled(),
                            oldEvent.getDuration(),
                            oldEvent.getAnnouncement(),
                            oldEvent.getDisplayName(),
                            oldEvent.getDescription(),
                            oldEvent.getWeight(),
                            oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(),
                            oldEvent.getBossBarStyle(),
                            oldEvent.getSymbol(),
                            oldEvent.isHidden(),
                            oldEvent.getConditions(),
                            startSound,
                            endSound,
                            ambientSound,
                            oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(),
                            oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Updates an event's data in the in-memory configuration.
        * Creates a new WorldEvent instance since WorldEvent is immutable.
        *
        * @param eventName   the name of the event to update
        * @param dataKey     the key in the effect data map to update
        * @param dataValue   the new value for the data key
        */
       public void updateEventData(String eventName, String dataKey, Object dataValue) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              // Clone and update the effect data map
              Map<String, Object> updatedData = new HashMap<>(oldEvent.getEffectData());

              // If value is null or empty string, remove the key
              if (dataValue == null || (dataValue instanceof String && ((String) dataValue).isEmpty())) {
                     updatedData.remove(dataKey);
              } else {
                     updatedData.put(dataKey, dataValue);
              }

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(),
                            oldEvent.getType(),
                            oldEvent.isEnabled(),
                            oldEvent.getDuration(),
                            oldEvent.getAnnouncement(),
                            oldEvent.getDisplayName(),
                            oldEvent.getDescription(),
                            oldEvent.getWeight(),
                            updatedData,
                            oldEvent.getBossBarColor(),
                            oldEvent.getBossBarStyle(),
                            oldEvent.getSymbol(),
                            oldEvent.isHidden(),
                            oldEvent.getConditions(),
                            oldEvent.getStartSound(),
                            oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(),
                            oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(),
                            oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Creates a new event with the given name and type.
        * Adds it to the in-memory configuration and saves it to custom/gui-events.yml.
        * 
        * @param eventName   the name of the new event
        * @param eventType   the type of the event
        */
       public void createEvent(String eventName, EventType eventType) {
              // Generate default effect data based on event type
              Map<String, Object> effectData = defaultEffectDataFor(eventType);

              // Create the event with defaults
              WorldEvent newEvent = WorldEvent.create(
                            eventName,
                            eventType,
                            true, // enabled by default
                            300, // 5 minutes default duration
                            "<gray>Event: " + eventName, // default announcement
                            formatEventName(eventName),
                            "",
                            10, // default weight
                            effectData,
                            WorldEvent.DEFAULT_BOSS_BAR_COLOR,
                            WorldEvent.DEFAULT_BOSS_BAR_STYLE,
                            null,
                            false,
                            null, // no conditions by default
                            null,
                            null,
                            null,
                            1.0f,
                            1.0f,
                            null, // no triggers by default
                            null); // no warp location by default

              // New events are added straight to the persisted set and written to
              // custom/gui-events.yml. On reload they come back as custom overrides.
              events.put(eventName, newEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Builds plugin-specific default settings for newly created events.
        */
       Map<String, Object> defaultEffectDataFor(EventType eventType) {
              Map<String, Object> effectData = new HashMap<>();

              if (eventType == EventType.TREASURE_HUNT) {
                     effectData.put("container", "CHEST");
                     effectData.put("radius", 300);
                     effectData.put(
                                   "loot",
                                   List.of(
                                                 "DIAMOND:5",
                                                 "GOLD_INGOT:16",
                                                 "EMERALD:8",
                                                 "NETHERITE_SCRAP:2",
                                                 "ENCHANTED_GOLDEN_APPLE:1"));
                     effectData.put(
                                   "broadcast",
                                   "<gradient:#FFD700:#FFA500>💰 Treasure spawned at <yellow>%x%, %y%, %z%</yellow> in <aqua>%world%</aqua>!");
              }

              if (eventType == EventType.STRUCTURE_DROP) {
                     effectData.put("schematic", "supply_crate.schem");
                     effectData.put("radius", 1500);
                     effectData.put("ignore-air", true);
                     effectData.put("restore", true);
                     effectData.put("max-blocks", 4096);
                     effectData.put("skip-protected", true);
                     effectData.put("loot-pool", "treasure:8:80");
                     effectData.put(
                                   "broadcast",
                                   "<gradient:#FFD700:#FFA500>Drop</gradient> <gray>at <yellow>%x%, %y%, %z%</yellow> in <aqua>%world%</aqua>");
              }

              if (eventType == EventType.GAME_RULE) {
                     // Default game rule for new game-rule events
                     effectData.put("game-rules", Map.of("KEEP_INVENTORY", true));
              }

              return effectData;
       }

       /**
        * Formats an event name for display (capitalizes first letter of each word).
        * 
        * @param eventName the raw event name
        * @return the formatted display name
        */
       private String formatEventName(String eventName) {
              // Words are split on underscores only. For example "blood_moon" becomes "Blood
              // Moon", while "blood-moon" stays a single word, "Blood-moon".
              return Arrays.stream(eventName.split("_"))
                            .map(word -> word.isEmpty() ? word
                                          : Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase())
                            .reduce((a, b) -> a + " " + b)
                            .orElse(eventName);
       }

       /**
        * Deletes an event from the in-memory configuration.
        * Also removes it from custom/gui-events.yml if it was GUI-persisted.
        * 
        * @param eventName the name of the event to delete
        */
       public void deleteEvent(String eventName) {
              // This removes the event from memory and from the persisted set. saveEvents then
              // rewrites gui-events.yml without it, but a definition in any other YAML file will
              // return on the next reload.
              events.remove(eventName);
              guiPersistedEvents.remove(eventName);

              // If this was a GUI-persisted event, remove it from the file
              saveEvents(); // This will write the remaining events.
       }

       /**
        * Registers or updates a scripted event in memory without persisting to disk.
        * 
        * @param event the scripted event to register
        */
       public void registerScriptedEvent(WorldEvent event) {
              if (event != null) {
                     // Scripted events are put into the map without being added to
                     // guiPersistedEvents, so saveEvents never writes them. A reload clears them.
                     events.put(event.getName(), event);
                     plugin.getLogger().info("Registered scripted event: " + event.getName());
              }
       }

       /**
        * Unregisters a scripted event from memory.
        * 
        * @param eventName the name of the event to unregister
        */
       public void unregisterScriptedEvent(String eventName) {
              WorldEvent event = events.get(eventName);
              // Only SCRIPTED events can be removed this way. A file-defined event with the same
              // name is left in place.
              if (event != null && event.getType() == EventType.SCRIPTED) {
                     events.remove(eventName);
                     plugin.getLogger().info("Unregistered scripted event: " + eventName);
              }
       }

       // --- Live Condition Editing Methods ---

       /**
        * Cycles an event's time condition.
        *
        * @param eventName the event name
        */
       public void cycleEventTimeCondition(String eventName) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              EventConditions oldConditions = oldEvent.getConditions();
              EventConditions.TimeCondition[] values = EventConditions.TimeCondition.values();
              EventConditions.TimeCondition currentTime = oldConditions != null ? oldConditions.getTime()
                            : EventConditions.TimeCondition.ANY;
              // A condition that is not found gives index -1, so the cycle goes to the first
              // value. The last value wraps back to the first.
              int nextIndex = (Arrays.asList(values).indexOf(currentTime) + 1) % values.length;

              EventConditions newConditions = new EventConditions(
                            values[nextIndex],
                            oldConditions != null ? oldConditions.getWeather() : EventConditions.WeatherCondition.ANY,
                            oldConditions != null ? oldConditions.getWorlds() : List.of(),
                            oldConditions != null ? oldConditions.getMinPlayers() : 0,
                            oldConditions != null ? oldConditions.getMaxPlayers() : 0,
                            oldConditions != null ? oldConditions.getRegions() : List.of(),
                            oldConditions != null ? oldConditions.getDeniedRegions() : List.of());

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(), oldEvent.getType(), oldEvent.isEnabled(),
                            oldEvent.getDuration(), oldEvent.getAnnouncement(), oldEvent.getDisplayName(),
                            oldEvent.getDescription(), oldEvent.getWeight(), oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(), oldEvent.getBossBarStyle(), oldEvent.getSymbol(),
                            oldEvent.isHidden(), newConditions, oldEvent.getStartSound(), oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(), oldEvent.getAmbientVolume(), oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(), oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Cycles an event's weather condition.
        *
        * @param eventName the event name
        */
       public void cycleEventWeatherCondition(String eventName) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              EventConditions oldConditions = oldEvent.getConditions();
              EventConditions.WeatherCondition[] values = EventConditions.WeatherCondition.values();
              EventConditions.WeatherCondition currentWeather = oldConditions != null ? oldConditions.getWeather()
                            : EventConditions.WeatherCondition.ANY;
              int nextIndex = (Arrays.asList(values).indexOf(currentWeather) + 1) % values.length;

              EventConditions newConditions = new EventConditions(
                            oldConditions != null ? oldConditions.getTime() : EventConditions.TimeCondition.ANY,
                            values[nextIndex],
                            oldConditions != null ? oldConditions.getWorlds() : List.of(),
                            oldConditions != null ? oldConditions.getMinPlayers() : 0,
                            oldConditions != null ? oldConditions.getMaxPlayers() : 0,
                            oldConditions != null ? oldConditions.getRegions() : List.of(),
                            oldConditions != null ? oldConditions.getDeniedRegions() : List.of());

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(), oldEvent.getType(), oldEvent.isEnabled(),
                            oldEvent.getDuration(), oldEvent.getAnnouncement(), oldEvent.getDisplayName(),
                            oldEvent.getDescription(), oldEvent.getWeight(), oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(), oldEvent.getBossBarStyle(), oldEvent.getSymbol(),
                            oldEvent.isHidden(), newConditions, oldEvent.getStartSound(), oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(), oldEvent.getAmbientVolume(), oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(), oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Adjusts an event's min players condition.
        *
        * @param eventName the event name
        * @param delta     the change amount
        */
       public void adjustEventMinPlayers(String eventName, int delta) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              EventConditions oldConditions = oldEvent.getConditions();
              int currentMin = oldConditions != null ? oldConditions.getMinPlayers() : 0;
              // Clamped at 0, where 0 means no minimum. writeEventToConfig omits zero values, so
              // they are not written.
              int newMin = Math.max(0, currentMin + delta);

              EventConditions newConditions = new EventConditions(
                            oldConditions != null ? oldConditions.getTime() : EventConditions.TimeCondition.ANY,
                            oldConditions != null ? oldConditions.getWeather() : EventConditions.WeatherCondition.ANY,
                            oldConditions != null ? oldConditions.getWorlds() : List.of(),
                            newMin,
                            oldConditions != null ? oldConditions.getMaxPlayers() : 0,
                            oldConditions != null ? oldConditions.getRegions() : List.of(),
                            oldConditions != null ? oldConditions.getDeniedRegions() : List.of());

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(), oldEvent.getType(), oldEvent.isEnabled(),
                            oldEvent.getDuration(), oldEvent.getAnnouncement(), oldEvent.getDisplayName(),
                            oldEvent.getDescription(), oldEvent.getWeight(), oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(), oldEvent.getBossBarStyle(), oldEvent.getSymbol(),
                            oldEvent.isHidden(), newConditions, oldEvent.getStartSound(), oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(), oldEvent.getAmbientVolume(), oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(), oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Adjusts an event's max players condition.
        *
        * @param eventName the event name
        * @param delta     the change amount
        */
       public void adjustEventMaxPlayers(String eventName, int delta) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              EventConditions oldConditions = oldEvent.getConditions();
              int currentMax = oldConditions != null ? oldConditions.getMaxPlayers() : 0;
              int newMax = Math.max(0, currentMax + delta);

              EventConditions newConditions = new EventConditions(
                            oldConditions != null ? oldConditions.getTime() : EventConditions.TimeCondition.ANY,
                            oldConditions != null ? oldConditions.getWeather() : EventConditions.WeatherCondition.ANY,
                            oldConditions != null ? oldConditions.getWorlds() : List.of(),
                            oldConditions != null ? oldConditions.getMinPlayers() : 0,
                            newMax,
                            oldConditions != null ? oldConditions.getRegions() : List.of(),
                            oldConditions != null ? oldConditions.getDeniedRegions() : List.of());

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(), oldEvent.getType(), oldEvent.isEnabled(),
                            oldEvent.getDuration(), oldEvent.getAnnouncement(), oldEvent.getDisplayName(),
                            oldEvent.getDescription(), oldEvent.getWeight(), oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(), oldEvent.getBossBarStyle(), oldEvent.getSymbol(),
                            oldEvent.isHidden(), newConditions, oldEvent.getStartSound(), oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(), oldEvent.getAmbientVolume(), oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(), oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Updates an event's allowed worlds condition.
        *
        * @param eventName the event name
        * @param worlds    the new list of allowed worlds
        */
       public void updateEventWorlds(String eventName, List<String> worlds) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              EventConditions oldConditions = oldEvent.getConditions();
              EventConditions newConditions = new EventConditions(
                            oldConditions != null ? oldConditions.getTime() : EventConditions.TimeCondition.ANY,
                            oldConditions != null ? oldConditions.getWeather() : EventConditions.WeatherCondition.ANY,
                            worlds,
                            oldConditions != null ? oldConditions.getMinPlayers() : 0,
                            oldConditions != null ? oldConditions.getMaxPlayers() : 0,
                            oldConditions != null ? oldConditions.getRegions() : List.of(),
                            oldConditions != null ? oldConditions.getDeniedRegions() : List.of());

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(), oldEvent.getType(), oldEvent.isEnabled(),
                            oldEvent.getDuration(), oldEvent.getAnnouncement(), oldEvent.getDisplayName(),
                            oldEvent.getDescription(), oldEvent.getWeight(), oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(), oldEvent.getBossBarStyle(), oldEvent.getSymbol(),
                            oldEvent.isHidden(), newConditions, oldEvent.getStartSound(), oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(), oldEvent.getAmbientVolume(), oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(), oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Updates an event's allowed regions condition.
        *
        * @param eventName the event name
        * @param regions   the new list of allowed regions
        */
       public void updateEventRegions(String eventName, List<String> regions) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              EventConditions oldConditions = oldEvent.getConditions();
              EventConditions newConditions = new EventConditions(
                            oldConditions != null ? oldConditions.getTime() : EventConditions.TimeCondition.ANY,
                            oldConditions != null ? oldConditions.getWeather() : EventConditions.WeatherCondition.ANY,
                            oldConditions != null ? oldConditions.getWorlds() : List.of(),
                            oldConditions != null ? oldConditions.getMinPlayers() : 0,
                            oldConditions != null ? oldConditions.getMaxPlayers() : 0,
                            regions,
                            oldConditions != null ? oldConditions.getDeniedRegions() : List.of());

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(), oldEvent.getType(), oldEvent.isEnabled(),
                            oldEvent.getDuration(), oldEvent.getAnnouncement(), oldEvent.getDisplayName(),
                            oldEvent.getDescription(), oldEvent.getWeight(), oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(), oldEvent.getBossBarStyle(), oldEvent.getSymbol(),
                            oldEvent.isHidden(), newConditions, oldEvent.getStartSound(), oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(), oldEvent.getAmbientVolume(), oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(), oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Updates an event's denied regions condition.
        *
        * @param eventName   the event name
        * @param deniedRegions the new list of denied regions
        */
       public void updateEventDeniedRegions(String eventName, List<String> deniedRegions) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              EventConditions oldConditions = oldEvent.getConditions();
              EventConditions newConditions = new EventConditions(
                            oldConditions != null ? oldConditions.getTime() : EventConditions.TimeCondition.ANY,
                            oldConditions != null ? oldConditions.getWeather() : EventConditions.WeatherCondition.ANY,
                            oldConditions != null ? oldConditions.getWorlds() : List.of(),
                            oldConditions != null ? oldConditions.getMinPlayers() : 0,
                            oldConditions != null ? oldConditions.getMaxPlayers() : 0,
                            oldConditions != null ? oldConditions.getRegions() : List.of(),
                            deniedRegions);

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(), oldEvent.getType(), oldEvent.isEnabled(),
                            oldEvent.getDuration(), oldEvent.getAnnouncement(), oldEvent.getDisplayName(),
                            oldEvent.getDescription(), oldEvent.getWeight(), oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(), oldEvent.getBossBarStyle(), oldEvent.getSymbol(),
                            oldEvent.isHidden(), newConditions, oldEvent.getStartSound(), oldEvent.getEndSound(),
                            oldEvent.getAmbientSound(), oldEvent.getAmbientVolume(), oldEvent.getAmbientPitch(),
                            oldEvent.getTriggers(), oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       // --- Reward Editing Methods ---

       /**
        * Updates the money reward for an event.
        *
        * @param eventName the name of the event to update
        * @param amount    the new money amount
        */
       public void updateEventRewardMoney(String eventName, double amount) {
              updateEventReward(eventName, "money", amount);
       }

       /**
        * Updates the experience points reward for an event.
        *
        * @param eventName the name of the event to update
        * @param amount    the new XP amount
        */
       public void updateEventRewardXP(String eventName, int amount) {
              updateEventReward(eventName, "xp", amount);
       }

       /**
        * Updates the items reward for an event.
        *
        * @param eventName the name of the event to update
        * @param items     the list of item strings (format: MATERIAL:AMOUNT)
        */
       public void updateEventRewardItems(String eventName, List<String> items) {
              updateEventReward(eventName, "items", items);
       }

       /**
        * Updates the commands reward for an event.
        *
        * @param eventName the name of the event to update
        * @param commands  the list of commands to execute
        */
       public void updateEventRewardCommands(String eventName, List<String> commands) {
              updateEventReward(eventName, "commands", commands);
       }

       // --- Warp Location Editing Methods ---

       /**
        * Updates an event's warp location.
        *
        * @param eventName the name of the event to update
        * @param location  the new warp location, or null to clear
        */
       public void updateEventWarpLocation(String eventName, Location location) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(), oldEvent.getType(), oldEvent.isEnabled(),
                            oldEvent.getDuration(), oldEvent.getAnnouncement(), oldEvent.getDisplayName(),
                            oldEvent.getDescription(), oldEvent.getWeight(), oldEvent.getEffectData(),
                            oldEvent.getBossBarColor(), oldEvent.getBossBarStyle(), oldEvent.getSymbol(),
                            oldEvent.isHidden(), oldEvent.getConditions(), oldEvent.getStartSound(),
                            oldEvent.getEndSound(), oldEvent.getAmbientSound(), oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(), oldEvent.getTriggers(), location);

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       /**
        * Helper method to update a specific reward type for an event.
        * Creates a new WorldEvent instance since WorldEvent is immutable.
        *
        * @param eventName   the name of the event to update
        * @param rewardKey   the key of the reward to update ("money", "xp", "items",
        *                    "commands")
        * @param rewardValue the new value for the reward
        */
       @SuppressWarnings("unchecked")
       private void updateEventReward(String eventName, String rewardKey, Object rewardValue) {
              WorldEvent oldEvent = events.get(eventName);
              if (oldEvent == null)
                     return;

              // Clone the effect data map
              Map<String, Object> updatedData = new HashMap<>(oldEvent.getEffectData());

              // Get or create the rewards section
              Map<String, Object> rewards;
              if (updatedData.containsKey("rewards")) {
                     // This assumes any existing "rewards" value is a map. Any other type there
                     // throws ClassCastException, which this method does not catch.
                     rewards = new HashMap<>((Map<String, Object>) updatedData.get("rewards"));
              } else {
                     rewards = new HashMap<>();
              }

              // Update the reward
              if (rewardValue instanceof Number && ((Number) rewardValue).doubleValue() == 0
                            || (rewardValue instanceof List && ((List<?>) rewardValue).isEmpty())) {
                     // Remove reward if value is 0 or empty list
                     rewards.remove(rewardKey);
              } else {
                     rewards.put(rewardKey, rewardValue);
              }

              // If rewards map is empty, remove it entirely
              if (rewards.isEmpty()) {
                     updatedData.remove("rewards");
              } else {
                     updatedData.put("rewards", rewards);
              }

              WorldEvent updatedEvent = WorldEvent.create(
                            oldEvent.getName(), oldEvent.getType(), oldEvent.isEnabled(),
                            oldEvent.getDuration(), oldEvent.getAnnouncement(), oldEvent.getDisplayName(),
                            oldEvent.getDescription(), oldEvent.getWeight(), updatedData,
                            oldEvent.getBossBarColor(), oldEvent.getBossBarStyle(), oldEvent.getSymbol(),
                            oldEvent.isHidden(), oldEvent.getConditions(), oldEvent.getStartSound(),
                            oldEvent.getEndSound(), oldEvent.getAmbientSound(), oldEvent.getAmbientVolume(),
                            oldEvent.getAmbientPitch(), oldEvent.getTriggers(), oldEvent.getWarpLocation());

              events.put(eventName, updatedEvent);
              markEventForPersistence(eventName);
       }

       private void markEventForPersistence(String eventName) {
              // Names not currently loaded are ignored, so a name from a failed lookup is not
              // added to the persisted set.
              if (!events.containsKey(eventName))
                     return;
              guiPersistedEvents.add(eventName);
              saveEvents();
       }

       private void writeEventToConfig(YamlConfiguration config, WorldEvent event) {
              String path = "events." + event.getName();
              config.set(path + ".enabled", event.isEnabled());
              config.set(path + ".type", event.getType().name());
              config.set(path + ".duration", event.getDuration());
              config.set(path + ".announcement", event.getAnnouncement());
              config.set(path + ".display-name", event.getDisplayName());
              // A blank description is omitted. parseEvent defaults a missing description to "",
              // so the round trip keeps the same value.
              if (!event.getDescription().isBlank()) {
                     config.set(path + ".description", event.getDescription());
              }
              config.set(path + ".weight", event.getWeight());
              config.set(path + ".bossbar-color", event.getBossBarColor().name());
              config.set(path + ".bossbar-style", event.getBossBarStyle().name());
              if (event.getSymbol() != null)
                     config.set(path + ".symbol", event.getSymbol());
              config.set(path + ".hidden", event.isHidden());
              if (event.getWarpLocation() != null)
                     config.set(path + ".warp-location", serializeLocation(event.getWarpLocation()));

              EventConditions conditions = event.getConditions();
              if (conditions != null) {
                     if (conditions.getTime() != EventConditions.TimeCondition.ANY)
                            config.set(path + ".conditions.time", conditions.getTime().name());
                     if (conditions.getWeather() != EventConditions.WeatherCondition.ANY)
                            config.set(path + ".conditions.weather", conditions.getWeather().name());
                     if (!conditions.getWorlds().isEmpty())
                            config.set(path + ".conditions.worlds", conditions.getWorlds());
                     if (conditions.getMinPlayers() > 0)
                            config.set(path + ".conditions.min-players", conditions.getMinPlayers());
                     if (conditions.getMaxPlayers() > 0)
                            config.set(path + ".conditions.max-players", conditions.getMaxPlayers());
                     if (!conditions.getRegions().isEmpty())
                            config.set(path + ".conditions.regions", conditions.getRegions());
                     if (!conditions.getDeniedRegions().isEmpty())
                            config.set(path + ".conditions.denied-regions", conditions.getDeniedRegions());
              }

              if (event.getStartSound() != null)
                     config.set(path + ".start-sound", event.getStartSound());
              if (event.getEndSound() != null)
                     config.set(path + ".end-sound", event.getEndSound());
              if (event.getAmbientSound() != null)
                     config.set(path + ".ambient-sound", event.getAmbientSound());
              config.set(path + ".ambient-volume", event.getAmbientVolume());
              config.set(path + ".ambient-pitch", event.getAmbientPitch());
              if (event.getTriggers() != null && !event.getTriggers().isEmpty()) {
                     List<Map<String, Object>> triggers = new ArrayList<>();
                     for (EventTrigger trigger : event.getTriggers())
                            triggers.add(Map.of("event", trigger.getEventName(), "chance", trigger.getChance()));
                     config.set(path + ".triggers", triggers);
              }

              // Effect data is written last, under the same event path. A key here that matches a
              // standard field name replaces the value written above.
              for (Map.Entry<String, Object> entry : event.getEffectData().entrySet()) {
                     config.set(path + "." + entry.getKey(), entry.getValue());
              }
       }

       public void saveEvents() {
              File customFolder = new File(eventsFolder, "custom");
              if (!customFolder.exists()) {
                     customFolder.mkdirs();
              }
              File file = new File(customFolder, "gui-events.yml");

              // mkdirs on the custom folder above already creates the events folder too, so this
              // branch only matters if that call failed.
              if (!eventsFolder.exists()) {
                     eventsFolder.mkdirs();
              }

              try {
                     // When the set is empty the file is deleted instead of being written empty,
                     // so a stale gui-events.yml cannot reintroduce events that were deleted.
                     if (guiPersistedEvents.isEmpty()) {
                            if (file.exists() && !file.delete()) {
                                   plugin.getLogger().warning("Failed to delete empty gui-events.yml");
                            }
                            return;
                     }

                     // The file is rebuilt from scratch on every save. Entries not in
                     // guiPersistedEvents are dropped from gui-events.yml.
                     YamlConfiguration config = new YamlConfiguration();
                     for (String eventName : guiPersistedEvents) {
                            WorldEvent event = events.get(eventName);
                            if (event == null)
                                   continue;
                            writeEventToConfig(config, event);
                     }

                     config.save(file);
                     // The count is the size of the set, which can be higher than the number
                     // written if some names are no longer in the map.
                     plugin.getLogger().info("Saved " + guiPersistedEvents.size() + " GUI event(s) to custom/gui-events.yml");
              } catch (IOException e) {
                     plugin.getLogger().log(Level.SEVERE, "Failed to save events!", e);
              }
       }

       /**
        * Loads the menus configuration from menus.yml.
        * Creates the file from default if it doesn't exist.
        */
       public void loadMenusConfig() {
              if (!menusFile.exists()) {
                     plugin.getLogger().info("menus.yml not found. Creating default...");
                     // Copy default from resources
                     InputStream stream = plugin.getResource("menus.yml");
                     if (stream != null) {
                            try (stream) {
                                   Files.copy(stream, menusFile.toPath(),
                                                 java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                                   plugin.getLogger().info("Created menus.yml from default.");
                            } catch (IOException e) {
                                   plugin.getLogger().severe("Failed to create menus.yml: " + e.getMessage());
                            }
                     } else {
                            plugin.getLogger().warning("Default menus.yml not found in resources.");
                     }
              }

              // Load the config
              menusConfig = YamlConfiguration.loadConfiguration(menusFile);
       }

       /**
        * Gets the menus configuration.
        *
        * @return the FileConfiguration for menus.yml
        */
       public FileConfiguration getMenusConfig() {
              if (menusConfig == null) {
                     loadMenusConfig();
              }
              return menusConfig;
       }

       /**
        * Gets an event by its name (case-insensitive lookup).
        *
        * @param name the event name to look up
        * @return the WorldEvent, or null if not found
        */
       public WorldEvent getEvent(String name) {
              // Map keys keep their case from the YAML files, so the keys are compared without case.
              for (Map.Entry<String, WorldEvent> entry : events.entrySet()) {
                     if (entry.getKey().equalsIgnoreCase(name))
                            return entry.getValue();
              }
              return null;
       }

       /**
        * Gets all loaded events as an unmodifiable map.
        *
        * @return unmodifiable map of event names to WorldEvent objects
        */
       public Map<String, WorldEvent> getEvents() {
              return Collections.unmodifiableMap(events);
       }

       /**
        * Gets the output string for "none" placeholders.
        *
        * @return The configured none output (default: "None")
        */
       public String getPlaceholderNoneOutput() {
              return placeholderNoneOutput;
       }

       /**
        * Gets the AFK placeholder output string.
        *
        * @return The configured AFK placeholder (default: "")
        */
       public String getAfkPlaceholder() {
              return afkPlaceholder;
       }

       /**
        * Gets the AFK true value for custom formatting.
        *
        * @return The configured AFK true value (default: "true")
        */
       public String getAfkValue() {
              return afkValue;
       }
}
