// Stand-in for the Paper API: org.bukkit.Server, the server a plug-in runs in.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ServicesManager getServicesManager();
    ConsoleCommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    PluginCommand getPluginCommand(String name);
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID id);
    World getWorld(String name);
    List<World> getWorlds();
    Entity getEntity(UUID id);
    Inventory createInventory(InventoryHolder holder, int size, Component title);
    BlockData createBlockData(String data);
    String getName();
    String getVersion();
    String getBukkitVersion();
    boolean getOnlineMode();
    double[] getTPS();
}
