package com.pelsatia.managers;

import com.palmergames.bukkit.towny.TownyAPI;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.domains.Association;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.association.Associables;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionQuery;
import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.utils.RegionFilterLogic;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import me.angeschossen.lands.api.integration.LandsIntegration;
import me.angeschossen.lands.api.land.Area;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Centralized manager for all plugin hooks.
 * Single source of truth for checking protection plugins.
 */
public class HookManager {
    private final WorldEventsPlugin plugin;
    
    // Hook instances
    private WorldGuardHook worldGuardHook;
    private GriefPreventionHook griefPreventionHook;
    private TownyHook townyHook;
    private FloodgateHook floodgateHook;
    private LandsHook landsHook;

    /**
     * Ensures the warning about region filters without WorldGuard is logged only once.
     */
    private static volatile boolean regionFilterWarningLogged;
    
    /**
     * Hooks are resolved once, at construction. A protection plugin enabled or reloaded later is
     * not picked up until a new HookManager is created.
     */
    public HookManager(WorldEventsPlugin plugin) {
        this.plugin = plugin;
        initializeHooks();
    }
    
    /**
     * Initialize all plugin hooks with error handling
     */
    private void initializeHooks() {
        // WorldGuard hook - only initialize if plugin is enabled
        if (isPluginEnabled("WorldGuard")) {
            try {
                this.worldGuardHook = new WorldGuardHook();
                plugin.getLogger().info("WorldGuard hook enabled - protected regions will be respected");
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to hook into WorldGuard", e);
            }
        }
        
        // GriefPrevention hook
        if (isPluginEnabled("GriefPrevention")) {
            try {
                // This is read once, at startup. Changing the config key requires rebuilding the
                // manager to take effect.
                boolean ignoreClaims = plugin.getConfig().getBoolean("hooks.griefprevention.ignore-claims", false);
                this.griefPreventionHook = new GriefPreventionHook(ignoreClaims);
                if (ignoreClaims) {
                    plugin.getLogger().info("GriefPrevention hook enabled - bypassing claims (CAUTION: events may grief claims)");
                } else {
                    plugin.getLogger().info("GriefPrevention hook enabled - claims will be respected");
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to hook into GriefPrevention", e);
            }
        }
        
        // Towny hook
        if (isPluginEnabled("Towny")) {
            try {
                this.townyHook = new TownyHook();
                plugin.getLogger().info("Towny hook enabled - town plots will be respected");
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to hook into Towny", e);
            }
        }
        
        // Floodgate hook
        if (isPluginEnabled("Floodgate") || isPluginEnabled("floodgate")) {
            try {
                this.floodgateHook = new FloodgateHook();
                plugin.getLogger().info("Floodgate hook enabled - Bedrock player detection available");
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to hook into Floodgate", e);
            }
        }
        
        // Lands hook
        if (isPluginEnabled("Lands")) {
            try {
                this.landsHook = new LandsHook(plugin);
                plugin.getLogger().info("Lands hook enabled - land claims will be respected");
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to hook into Lands", e);
            }
        }
    }
    
    /**
     * Check if a plugin is enabled
     * 
     * @param pluginName Name of the plugin
     * @return true if enabled, false otherwise
     */
    private boolean isPluginEnabled(String pluginName) {
        Plugin plugin = this.plugin.getServer().getPluginManager().getPlugin(pluginName);
        return plugin != null && plugin.isEnabled();
    }
    
    /**
     * Check if explosion is allowed at location.
     * Validates against all active protection hooks.
     * 
     * @param location Location to check
     * @return true if explosion is allowed, false otherwise
     */
    public boolean canExplode(Location location) {
        // A null location is always denied rather than allowed, so callers cannot bypass every
        // hook by passing null.
        if (location == null) return false;
        
        // Hooks are checked in a fixed order and the first denial wins, so a later hook is never
        // consulted once an earlier one refuses. A null hook means that plugin was absent,
        // disabled, or failed to initialize, and it imposes no restriction.
        if (worldGuardHook != null && !worldGuardHook.canExplode(location)) {
            return false;
        }
        
        if (griefPreventionHook != null && !griefPreventionHook.canExplode(location)) {
            return false;
        }
        
        if (townyHook != null && !townyHook.canExplode(location)) {
            return false;
        }
        
        if (landsHook != null && !landsHook.canExplode(location)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Check if block breaking is allowed at location.
     * Validates against all active protection hooks.
     * 
     * @param location Location to check
     * @return true if block breaking is allowed, false otherwise
     */
    public boolean canBreakBlock(Location location) {
        if (location == null) return false;
        
        // Block breaking is tested with each hook's build check, not a separate break check, so
        // any place that forbids building also forbids event block damage.
        if (worldGuardHook != null && !worldGuardHook.canBuild(location)) {
            return false;
        }
        
        if (griefPreventionHook != null && !griefPreventionHook.canBuild(location)) {
            return false;
        }
        
        if (townyHook != null && !townyHook.canBuild(location)) {
            return false;
        }
        
        if (landsHook != null && !landsHook.canBuild(location)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Check if player damage is allowed at location
     * 
     * @param player Player to check
     * @return true if damage is allowed, false otherwise
     */
    public boolean canDamagePlayer(Player player) {
        if (player == null) return false;
        
        Location location = player.getLocation();
        
        // GriefPrevention is not consulted for PvP; only WorldGuard, Towny and Lands can veto
        // player damage.
        if (worldGuardHook != null && !worldGuardHook.canPvP(location)) {
            return false;
        }
        
        // Towny PvP check
        if (townyHook != null && !townyHook.canPvP(location)) {
            return false;
        }
        
        // Lands PvP check
        if (landsHook != null && !landsHook.canPvP(location)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Check if environmental damage (like lightning) is allowed
     * Respects the WorldGuard invincibility flag
     * 
     * @param player Player to check
     * @return true if environmental damage is allowed, false if invincible
     */
    public boolean canEnvironmentalDamage(Player player) {
        if (player == null) return false;
        
        Location location = player.getLocation();
        
        // This check uses WorldGuard only, unlike canReceiveEnvironmentalDamage, which also asks
        // GriefPrevention and Towny. Both GriefPrevention and Towny always return true there
        // today, so the two methods currently agree.
        if (worldGuardHook != null && !worldGuardHook.canEnvironmentalDamage(location)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Check if a player can receive environmental damage at their location
     * Takes into account all region protection plugins
     * 
     * @param player Player to check
     * @return true if player can receive environmental damage
     */
    public boolean canReceiveEnvironmentalDamage(Player player) {
        if (player == null) return false;
        
        Location location = player.getLocation();
        
        // Lands is not consulted here; its canEnvironmentalDamage always returns true, so adding
        // it would not change the result.
        if (worldGuardHook != null && !worldGuardHook.canEnvironmentalDamage(location)) return false;
        if (griefPreventionHook != null && !griefPreventionHook.canEnvironmentalDamage(location)) return false;
        if (townyHook != null && !townyHook.canEnvironmentalDamage(location)) return false;
        
        return true;
    }
    
    /**
     * Check if any hooks are active
     * 
     * @return true if at least one hook is active
     */
    public boolean hasActiveHooks() {
        // Floodgate is excluded on purpose because it detects Bedrock players and protects no
        // land.
        return worldGuardHook != null || griefPreventionHook != null || 
               townyHook != null || landsHook != null;
    }
    
    /**
     * Check if a player is a Bedrock player
     * 
     * @param player Player to check
     * @return true if player is on Bedrock
     */
    public boolean isBedrockPlayer(Player player) {
        if (player == null) return false;
        
        if (floodgateHook != null) {
            return floodgateHook.isBedrockPlayer(player);
        }
        
        return false;
    }
    
    /**
     * Check if WorldGuard is available
     * 
     * @return true if WorldGuard hook is active
     */
    public boolean isWorldGuardAvailable() {
        return worldGuardHook != null;
    }

    /**
     * The flag is static and volatile, so the warning appears once per server run across every
     * HookManager instance and thread. Check-then-set is not atomic, so two threads racing on the
     * first call may both log.
     */
    public void logRegionFilterMissingOnce() {
        if (regionFilterWarningLogged) return;
        regionFilterWarningLogged = true;
        plugin.getLogger().warning("Event region allow/deny lists are configured but WorldGuard is not available. "
                + "Affected events will fail closed (will not start and will not apply at those locations).");
    }

    /**
     * Whether {@code location} satisfies config {@code allow-in-regions} / {@code deny-in-regions}.
     */
    public boolean matchesRegionFilter(Location location, List<String> allowRegions, List<String> denyRegions) {
        // With no allow or deny entries, the filter is a no-op and matches everywhere, even
        // without WorldGuard.
        if (!RegionFilterLogic.hasRegionFilter(allowRegions, denyRegions)) return true;
        // Once a filter exists but WorldGuard is missing or the location is null, the match fails
        // closed. This is the behaviour the one-time warning describes.
        if (location == null || worldGuardHook == null) {
            logRegionFilterMissingOnce();
            return false;
        }
        return RegionFilterLogic.matches(allowRegions, denyRegions, (id) -> isInWorldGuardRegion(location, id));
    }

    /**
     * Whether the location is inside a WorldGuard region with the given id (including __global__).
     */
    public boolean isInWorldGuardRegion(Location location, String regionId) {
        // A blank or null id never matches. Ids are trimmed, so a config entry of " spawn "
        // matches the region "spawn".
        if (worldGuardHook == null || location == null || regionId == null || regionId.isBlank()) return false;
        return worldGuardHook.isInNamedRegion(location, regionId.trim());
    }

    /**
     * First resolvable horizontal bounds for the first non-blank region id in {@code regionIds} that exists in the world.
     * @return [minX, maxX, minZ, maxZ] or null
     */
    public int[] getFirstRegionHorizontalBounds(World world, List<String> regionIds) {
        // The result comes from the first id in list order that resolves, not from a union of
        // regions. For example, with ["", "missing", "arena"], the bounds of arena are returned.
        if (worldGuardHook == null || world == null || regionIds == null) return null;
        for (String id : regionIds) {
            if (id == null || id.isBlank()) continue;
            int[] bounds = worldGuardHook.getHorizontalBounds(world, id.trim());
            if (bounds != null) return bounds;
        }
        return null;
    }
    
    /**
     * WorldGuard integration hook
     */
    private static class WorldGuardHook {
        private final WorldGuard worldGuard;
        
        public WorldGuardHook() {
            this.worldGuard = WorldGuard.getInstance();
        }
        
        /**
         * Check if explosion is allowed at location
         * 
         * @param location Location to check
         * @return true if explosion is allowed
         */
        public boolean canExplode(Location location) {
            try {
                com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(location);
                RegionQuery query = worldGuard.getPlatform().getRegionContainer().createQuery();
                RegionAssociable associable = Associables.constant(Association.NON_MEMBER);
                
                // Passing a null player tests the flag as it applies with no player involved,
                // which is how WorldGuard treats non-player sources such as an explosion.
                boolean canExplode = query.testState(loc, (LocalPlayer) null, Flags.OTHER_EXPLOSION);
                
                if (!canExplode) {
                    return false;
                }
                
                // Also check if building is allowed for non-members
                return query.testState(loc, associable, Flags.BUILD);
            } catch (Exception e) {
                // On error the check allows the action, so a WorldGuard failure lets the explosion
                // through instead of blocking it.
                return true;
            }
        }
        
        /**
         * Check if building is allowed at location
         * 
         * @param location Location to check
         * @return true if building is allowed
         */
        public boolean canBuild(Location location) {
            try {
                com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(location);
                com.sk89q.worldguard.protection.regions.RegionContainer container = 
                    worldGuard.getPlatform().getRegionContainer();
                RegionQuery query = container.createQuery();
                
                RegionAssociable associable = Associables.constant(Association.NON_MEMBER);
                
                return query.testState(loc, associable, Flags.BUILD);
            } catch (Exception e) {
                // Fail-safe: if WorldGuard fails, allow the action
                return true;
            }
        }
        
        /**
         * Check if PvP is allowed at location
         * 
         * @param location Location to check
         * @return true if PvP is allowed
         */
        public boolean canPvP(Location location) {
            try {
                com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(location);
                com.sk89q.worldguard.protection.regions.RegionContainer container = 
                    worldGuard.getPlatform().getRegionContainer();
                RegionQuery query = container.createQuery();
                
                return query.testState(loc, (LocalPlayer) null, Flags.PVP);
            } catch (Exception e) {
                // Fail-safe: if WorldGuard fails, allow the action
                return true;
            }
        }
        
        /**
         * Check if environmental damage (like lightning) is allowed at location
         * Respects the invincibility flag
         * 
         * @param location Location to check
         * @return true if environmental damage is allowed, false if blocked
         */
        public boolean canEnvironmentalDamage(Location location) {
            try {
                com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(location);
                com.sk89q.worldguard.protection.regions.RegionContainer container = 
                    worldGuard.getPlatform().getRegionContainer();
                RegionQuery query = container.createQuery();
                
                // INVINCIBILITY is a StateFlag, so testState returns true when invincibility
                // applies. That result is negated, so true means damage is blocked.
                boolean invincible = query.testState(loc, (LocalPlayer) null, Flags.INVINCIBILITY);
                
                // If invincibility flag is true, environmental damage should be blocked
                return !invincible;
            } catch (Exception e) {
                // Fail-safe: if WorldGuard fails, allow environmental damage
                return true;
            }
        }

        /**
         * True if the location is inside the named region (or nested region that applies at that point).
         */
        public boolean isInNamedRegion(Location location, String regionId) {
            try {
                World world = location.getWorld();
                if (world == null) return false;
                RegionManager manager = worldGuard.getPlatform().getRegionContainer()
                        .get(BukkitAdapter.adapt(world));
                if (manager == null) return false;
                // The global region covers the whole world, so it matches any location in the
                // world if that region has been defined.
                if ("__global__".equalsIgnoreCase(regionId)) {
                    return manager.getRegion("__global__") != null;
                }
                BlockVector3 bv = BukkitAdapter.adapt(location).toVector().toBlockPoint();
                // Direct lookup is tried first. The applicable-set scan then catches
                // case-insensitive ids and regions reached through the region set at that point.
                ProtectedRegion direct = manager.getRegion(regionId);
                if (direct != null && direct.contains(bv)) return true;
                ApplicableRegionSet set = manager.getApplicableRegions(bv);
                for (ProtectedRegion r : set) {
                    if (r.getId().equalsIgnoreCase(regionId)) return true;
                }
                return false;
            } catch (Exception e) {
                // Any error counts as not inside the region, which makes the region filter fail
                // closed.
                return false;
            }
        }

        /**
         * Horizontal axis-aligned bounds for a WorldGuard region id in this world.
         * @return [minX, maxX, minZ, maxZ] or null
         */
        public int[] getHorizontalBounds(World world, String regionId) {
            try {
                RegionManager manager = worldGuard.getPlatform().getRegionContainer()
                        .get(BukkitAdapter.adapt(world));
                if (manager == null) return null;
                ProtectedRegion region = manager.getRegion(regionId);
                // The exact-id lookup is tried first. The case-insensitive scan over all regions
                // runs only on a miss, and it costs time linear in the world's region count.
                if (region == null) {
                    for (String id : manager.getRegions().keySet()) {
                        if (id.equalsIgnoreCase(regionId)) {
                            region = manager.getRegion(id);
                            break;
                        }
                    }
                }
                if (region == null) return null;
                BlockVector3 min = region.getMinimumPoint();
                BlockVector3 max = region.getMaximumPoint();
                // The bounds are the axis-aligned box of the region. For a polygon, this includes
                // corners outside its actual shape. Y is dropped.
                return new int[]{
                        min.getBlockX(),
                        max.getBlockX(),
                        min.getBlockZ(),
                        max.getBlockZ()
                };
            } catch (Exception e) {
                return null;
            }
        }
    }
    
    /**
     * GriefPrevention integration hook
     * 
     * Claim bypassing is configurable via hooks.griefprevention.ignore-claims
     * Default: false (respect claims)
     * Set to true to allow event damage inside claims (CAUTION: grief risk)
     */
    private static class GriefPreventionHook {
        private final GriefPrevention griefPrevention;
        private final boolean ignoreClaims;
        
        public GriefPreventionHook(boolean ignoreClaims) {
            this.griefPrevention = GriefPrevention.instance;
            this.ignoreClaims = ignoreClaims;
        }
        
        /**
         * Check if explosion is allowed at location (respecting GriefPrevention claims)
         * 
         * Explosions are blocked inside claims. If ignore-claims is true, all claims are bypassed.
         * 
         * @param location Location to check
         * @return true if explosion is allowed
         */
        public boolean canExplode(Location location) {
            // If configured to ignore claims, allow everything
            if (ignoreClaims) {
                return true;
            }
            
            try {
                // Check if there's a claim at this location
                Claim claim = griefPrevention.dataStore.getClaimAt(location, false, null);
                
                // If claim exists, prevent explosion (protects blocks from breaking)
                // If no claim, allow explosion
                return claim == null;
            } catch (Exception e) {
                // Fail-safe: if GriefPrevention fails, allow the action
                return true;
            }
        }
        
        /**
         * Check if building/environmental damage is allowed
         * 
         * @param location Location to check
         * @return true if allowed (claims are respected by default)
         */
        public boolean canBuild(Location location) {
            // If configured to ignore claims, allow everything
            if (ignoreClaims) {
                return true;
            }
            
            try {
                Claim claim = griefPrevention.dataStore.getClaimAt(location, false, null);
                return claim == null;
            } catch (Exception e) {
                return true;
            }
        }
        
        /**
         * Check if environmental damage (like lightning) is allowed
         * 
         * @param location Location to check
         * @return always true; claims don't block environmental damage here
         */
        public boolean canEnvironmentalDamage(Location location) {
            return true;
        }
    }
    
    /**
     * Towny integration hook
     */
    private static class TownyHook {
        public TownyHook() {
            // Towny API is accessed statically via TownyAPI.getInstance()
            TownyAPI.getInstance();
        }
        
        /**
         * Check if explosion is allowed at location
         * 
         * @param location Location to check
         * @return true if explosion is allowed
         */
        public boolean canExplode(Location location) {
            try {
                // Only wilderness counts as open. Every town plot denies the action, whatever its
                // own explosion or PvP settings.
                TownyAPI api = TownyAPI.getInstance();
                // Only allow explosions in wilderness, never in towns
                return api.isWilderness(location);
            } catch (Exception e) {
                return true;
            }
        }
        
        /**
         * Check if building is allowed at location
         * 
         * @param location Location to check
         * @return true if building is allowed
         */
        public boolean canBuild(Location location) {
            try {
                TownyAPI api = TownyAPI.getInstance();
                // Only allow building in wilderness
                return api.isWilderness(location);
            } catch (Exception e) {
                return true;
            }
        }
        
        /**
         * Check if PvP is allowed at location
         * 
         * @param location Location to check
         * @return true if PvP is allowed
         */
        public boolean canPvP(Location location) {
            try {
                TownyAPI api = TownyAPI.getInstance();
                // Only allow PvP in wilderness
                return api.isWilderness(location);
            } catch (Exception e) {
                return true;
            }
        }
        
        /**
         * Check if environmental damage is allowed
         * 
         * @param location Location to check
         * @return always true; towns don't block environmental damage here
         */
        public boolean canEnvironmentalDamage(Location location) {
            return true;
        }
    }
    
    /**
     * Floodgate integration hook
     */
    private static class FloodgateHook {
        private final FloodgateApi api;
        
        public FloodgateHook() {
            this.api = FloodgateApi.getInstance();
        }
        
        /**
         * Check if a player is a Bedrock player
         * 
         * @param player Player to check
         * @return true if player is on Bedrock
         */
        public boolean isBedrockPlayer(Player player) {
            try {
                // Detection is by UUID. Any Floodgate error is reported as a non-Bedrock player.
                return api.isFloodgatePlayer(player.getUniqueId());
            } catch (Exception e) {
                return false;
            }
        }
    }
    
    /**
     * Lands integration hook
     */
    private static class LandsHook {
        private final LandsIntegration landsIntegration;
        
        public LandsHook(WorldEventsPlugin plugin) {
            // A new LandsIntegration is created for this plugin at hook construction. A failure
            // here is caught by initializeHooks and leaves Lands unhooked.
            this.landsIntegration = new LandsIntegration(plugin);
        }
        
        /**
         * Check if explosion is allowed at location
         * 
         * @param location Location to check
         * @return true if explosion is allowed
         */
        public boolean canExplode(Location location) {
            try {
                // Prevent explosions in claimed land
                Area area = landsIntegration.getArea(location);
                // Any claimed area blocks the action, regardless of the land's own flags or roles.
                return area == null; // Allow explosions only outside claimed areas
            } catch (Exception e) {
                // Fail-safe: if Lands fails, allow the action
                return true;
            }
        }
        
        /**
         * Check if building is allowed at location
         * 
         * @param location Location to check
         * @return true if building is allowed
         */
        public boolean canBuild(Location location) {
            try {
                // Prevent building in claimed land
                Area area = landsIntegration.getArea(location);
                return area == null; // Allow building only outside claimed areas
            } catch (Exception e) {
                // Fail-safe: if Lands fails, allow the action
                return true;
            }
        }
        
        /**
         * Check if PvP is allowed at location
         * 
         * @param location Location to check
         * @return true if PvP is allowed
         */
        public boolean canPvP(Location location) {
            try {
                Area area = landsIntegration.getArea(location);
                return area == null; // Allow PvP only outside claimed areas
            } catch (Exception e) {
                // Fail-safe: if Lands fails, allow the action
                return true;
            }
        }
        
        /**
         * Check if environmental damage is allowed
         * 
         * @param location Location to check
         * @return always true; claimed land doesn't block environmental damage here
         */
        public boolean canEnvironmentalDamage(Location location) {
            return true;
        }
    }
}
