// Stand-in for the Paper API: the Server implementation (worlds, online players, plug-ins, scheduler) that a test or the start drives.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private final StandInPluginManager pluginManager;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInServicesManager services = new StandInServicesManager();
    private final StandInConsole console = new StandInConsole();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private volatile boolean echo;
    private final long[] tickTimes = new long[1200];
    private long tickCount;

    public StandInServer() {
        Bukkit.setServer(this);
        pluginManager = new StandInPluginManager(this);
        createWorld("world");
    }

    /** A new world (NORMAL, flat generated ground), or the one of that name. */
    public StandInWorld createWorld(String name) {
        return worlds.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new StandInWorld(name, World.Environment.NORMAL));
    }

    /** A new online player at the default world's spawn; fires PlayerJoinEvent. */
    public StandInPlayer addPlayer(String name) {
        return addPlayer(name, false);
    }

    /** The same, for a player who is an operator (ops.json on a server) when joining. */
    public StandInPlayer addPlayer(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name);
        player.setOp(op);
        StandInWorld world = worlds.values().iterator().next();
        world.addPlayer(player, world.getSpawnLocation());
        synchronized (players) {
            players.put(player.getUniqueId(), player);
        }
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player leaves: its inventory closes, PlayerQuitEvent, and it is offline. */
    public void removePlayer(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        StandInPlayer p = (StandInPlayer) player;
        p.setOnline(false);
        synchronized (players) {
            players.remove(p.getUniqueId());
        }
        p.remove();
    }

    /** Runs ticks: each one the scheduler's due tasks, then every world's time, weather and entities. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tickTimes[(int) (tickCount++ % tickTimes.length)] = System.nanoTime();
            scheduler.tick();
            for (StandInWorld world : new ArrayList<>(worlds.values())) world.tick();
        }
    }

    /** When on, each player prints what it receives to System.out. */
    public void setEcho(boolean echo) { this.echo = echo; }
    public boolean isEcho() { return echo; }

    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return services; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public boolean dispatchCommand(CommandSender sender, String line) { return pluginManager.dispatchCommand(sender, line); }
    @Override public PluginCommand getPluginCommand(String name) { return pluginManager.getCommand(name); }

    @Override public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }

    @Override public Player getPlayer(UUID id) {
        synchronized (players) {
            return players.get(id);
        }
    }

    public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override public World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    @Override public Entity getEntity(UUID id) {
        for (StandInWorld w : worlds.values()) {
            Entity e = w.entities.get(id);
            if (e != null) return e;
        }
        return null;
    }

    @Override public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        return new StandInInventory(holder, size, title);
    }

    @Override public BlockData createBlockData(String data) { return StandInBlockData.parse(data); }

    @Override public String getName() { return "Paper"; }
    @Override public String getVersion() { return "stand-in (MC: 1.21.4)"; }
    @Override public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    /**
     * Always true here; a server reports its online-mode setting.
     */
    @Override public boolean getOnlineMode() { return true; }

    /** Ticks a second over the last minute of ticks (the same for 1, 5 and 15 minutes); never above 20, as a server's loop waits between ticks. */
    @Override public double[] getTPS() {
        int n = (int) Math.min(tickCount, tickTimes.length);
        double tps = 20.0;
        if (n > 1) {
            long newest = tickTimes[(int) ((tickCount - 1) % tickTimes.length)];
            long oldest = tickTimes[(int) ((tickCount - n) % tickTimes.length)];
            tps = Math.min(20.0, (n - 1) * 1e9 / Math.max(1, newest - oldest));
        }
        return new double[] {tps, tps, tps};
    }
}
