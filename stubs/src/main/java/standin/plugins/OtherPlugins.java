// Stand-in host: installs the other plug-ins' stand-ins on the stand-in server (present only when a run or a test installs them).
package standin.plugins;

import com.palmergames.bukkit.towny.TownyAPI;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.MobManager;

import me.angeschossen.lands.api.integration.LandsIntegration;
import me.clip.placeholderapi.PlaceholderAPI;
import me.ryanhamshire.GriefPrevention.DataStore;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.geysermc.floodgate.api.FloodgateApi;

import standin.NamedPlugin;
import standin.StandInPluginManager;

/**
 * Each install puts a plug-in of the name WorldEvents looks up on the server, starts its state
 * afresh, and returns what a test sets that state up with. Install before WorldEvents enables: it
 * checks for most of them once, at enable.
 */
public final class OtherPlugins {
    private OtherPlugins() {}

    private static Plugin add(String name) {
        Plugin plugin = new NamedPlugin(name);
        ((StandInPluginManager) Bukkit.getPluginManager()).addPlugin(plugin);
        return plugin;
    }

    /** Schematics: ClipboardFormats reads Sponge .schem files; pastes go into the stand-in world. */
    public static void installWorldEdit() {
        add("WorldEdit");
    }

    /** Add regions with get(BukkitAdapter.adapt(world)).addRegion(new ProtectedCuboidRegion(...)). */
    public static RegionContainer installWorldGuard() {
        add("WorldGuard");
        return WorldGuard.reset().getPlatform().getRegionContainer();
    }

    public static void installPlaceholderAPI() {
        add("PlaceholderAPI");
        PlaceholderAPI.EXPANSIONS.clear();
    }

    /** Declare mob ids with register(id, EntityType). */
    public static MobManager installMythicMobs() {
        add("MythicMobs");
        return MythicBukkit.reset().getMobManager();
    }

    /** Registers the economy with the services manager, as an economy plug-in does. */
    public static StandInEconomy installVault() {
        Plugin vault = add("Vault");
        StandInEconomy economy = new StandInEconomy();
        Bukkit.getServicesManager().register(Economy.class, economy, vault, ServicePriority.Normal);
        return economy;
    }

    /** Knows no Bedrock players: isFloodgatePlayer is false for every player. */
    public static FloodgateApi installFloodgate() {
        add("floodgate");
        return FloodgateApi.reset();
    }

    /** Add claims with addClaim(corner1, corner2). */
    public static DataStore installGriefPrevention() {
        add("GriefPrevention");
        GriefPrevention.instance = new GriefPrevention();
        return GriefPrevention.instance.dataStore;
    }

    /** Add towns with addTown(corner1, corner2). */
    public static TownyAPI installTowny() {
        add("Towny");
        return TownyAPI.reset();
    }

    /** Add claimed areas to LandsIntegration.AREAS. */
    public static void installLands() {
        add("Lands");
        LandsIntegration.AREAS.clear();
    }

    /** Registers the API with LuckPermsProvider; hasPermission(uuid, node) reads a user's nodes. */
    public static StandInLuckPerms installLuckPerms() {
        add("LuckPerms");
        return new StandInLuckPerms();
    }

    /** Define items with dev.lone.itemsadder.api.CustomStack.register("namespace:id", stack). */
    public static void installItemsAdder() {
        add("ItemsAdder");
    }

    /** Define items with com.nexomc.nexo.api.NexoItems.register(id, stack). */
    public static void installNexo() {
        add("Nexo");
    }

    /** Fire dev.aurelium.auraskills.api.event.skill.XpGainEvent through the plug-in manager. */
    public static void installAuraSkills() {
        add("AuraSkills");
    }
}
