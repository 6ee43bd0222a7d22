// Stand-in for the Paper API: the World implementation (sparse blocks over a flat generated ground, entities, time, weather, rules) and its explosions.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
    /** The generated ground: grass at y=64 over dirt, stone and bedrock at the bottom; air above. */
    public static final int GROUND = 64;
    private static final BlockData AIR = StandInBlockData.of(Material.AIR), GRASS = StandInBlockData.of(Material.GRASS_BLOCK),
        DIRT = StandInBlockData.of(Material.DIRT), STONE = StandInBlockData.of(Material.STONE), BEDROCK = StandInBlockData.of(Material.BEDROCK);

    /** An explosion the world showed. */
    public record Explosion(Location at) {}

    private record Pos(int x, int y, int z) {}

    private final String name;
    private final Environment environment;
    private final Map<Pos, BlockData> blocks = new HashMap<>();
    private final Map<Pos, StandInInventory> inventories = new HashMap<>();
    final Map<UUID, StandInEntity> entities = new LinkedHashMap<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private final List<Explosion> explosions = new ArrayList<>();
    private int highestSet = GROUND;
    private long time;
    private boolean storm, thundering;
    private int weatherDuration;

    StandInWorld(String name, Environment environment) { this.name = name; this.environment = environment; }

    // --- blocks

    BlockData getData(int x, int y, int z) {
        BlockData set = blocks.get(new Pos(x, y, z));
        if (set != null) return set;
        return y > GROUND || y < getMinHeight() ? AIR : y == GROUND ? GRASS : y > GROUND - 4 ? DIRT : y == getMinHeight() ? BEDROCK : STONE;
    }

    void setData(int x, int y, int z, BlockData data) {
        Pos pos = new Pos(x, y, z);
        blocks.put(pos, data);
        if (!data.getMaterial().isAir()) highestSet = Math.max(highestSet, y);
        StandInInventory inv = inventories.get(pos);
        if (inv != null && (!StandInBlockState.isContainer(data.getMaterial()) || inv.getSize() != StandInBlockState.slots(data.getMaterial()))) {
            inventories.remove(pos);
        }
    }

    /** The live inventory of a container block. */
    StandInInventory inventoryAt(StandInBlock block) {
        return inventories.computeIfAbsent(new Pos(block.getX(), block.getY(), block.getZ()), p -> {
            StandInInventory inv = new StandInInventory(null, StandInBlockState.slots(block.getType()), null);
            inv.block = block;
            return inv;
        });
    }

    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    /** The top block that is solid or liquid. */
    @Override public int getHighestBlockYAt(int x, int z) {
        for (int y = Math.min(highestSet, getMaxHeight() - 1); y > getMinHeight(); y--) {
            Material m = getData(x, y, z).getMaterial();
            if (m.isSolid() || m == Material.WATER || m == Material.LAVA) return y;
        }
        return getMinHeight();
    }

    @Override public int getHighestBlockYAt(Location l) { return getHighestBlockYAt(l.getBlockX(), l.getBlockZ()); }
    @Override public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }
    @Override public Block getHighestBlockAt(Location l) { return getHighestBlockAt(l.getBlockX(), l.getBlockZ()); }
    /**
     * Every chunk counts as loaded here, unlike a server, where this is true only for chunks
     * currently in memory.
     */
    @Override public boolean isChunkLoaded(int chunkX, int chunkZ) { return true; }
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, GROUND + 1, 0.5); }
    @Override public String getName() { return name; }
    @Override public Environment getEnvironment() { return environment; }
    @Override public int getMaxHeight() { return 320; }
    public int getMinHeight() { return -64; }

    // --- entities

    /** Places a new entity of the type, firing nothing. */
    StandInEntity spawn(Location at, EntityType type) {
        StandInEntity e = Entities.create(type);
        e.init(this, at, type);
        entities.put(e.getUniqueId(), e);
        return e;
    }

    void addPlayer(StandInPlayer player, Location at) {
        player.init(this, at, EntityType.PLAYER);
        entities.put(player.getUniqueId(), player);
    }

    /** As a plug-in's spawn: a living entity fires CreatureSpawnEvent (CUSTOM) and is removed if it is cancelled. */
    @Override public Entity spawnEntity(Location at, EntityType type) {
        return type.isAlive() ? spawnCreature(at, type, SpawnReason.CUSTOM) : spawn(at, type);
    }

    /** Host action: a mob spawns for this reason (NATURAL, SPAWNER, ...): CreatureSpawnEvent; removed if cancelled. */
    public LivingEntity spawnCreature(Location at, EntityType type, SpawnReason reason) {
        StandInLivingEntity e = (StandInLivingEntity) spawn(at, type);
        CreatureSpawnEvent event = new CreatureSpawnEvent(e, reason);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) e.remove();
        return e;
    }

    @Override public FallingBlock spawnFallingBlock(Location at, BlockData data) {
        Entities.FallingBlockImpl f = (Entities.FallingBlockImpl) spawn(at, EntityType.FALLING_BLOCK);
        f.data = data.clone();
        return f;
    }

    /**
     * No ItemSpawnEvent fires for the drop, unlike a server, where that event fires and can cancel
     * it.
     */
    public Item dropItem(Location at, ItemStack item) {
        Item drop = (Item) spawn(at, EntityType.ITEM);
        drop.setItemStack(item);
        return drop;
    }

    @Override public Item dropItemNaturally(Location at, ItemStack item) { return dropItem(at, item); }

    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    @Override public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> living = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof LivingEntity l && !l.isDead()) living.add(l);
        return living;
    }

    @Override public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && p.isOnline()) players.add(p);
        return players;
    }

    // --- explosions and effects

    /** As Paper: with no source entity, BlockExplodeEvent. */
    @Override public boolean createExplosion(Location at, float power, boolean setFire, boolean breakBlocks) {
        // setFire is ignored and no fire is placed, unlike Paper, where true lights fires around
        // the blast.
        return explode(null, at, power, breakBlocks);
    }

    /** The explosion's event lists the non-air blocks within the power radius; those left in it become air unless it is cancelled. */
    boolean explode(Entity source, Location at, float power, boolean breakBlocks) {
        // Blocks are picked by distance alone, with no blast resistance except that bedrock is
        // spared, and no entity is hurt and nothing drops, unlike a server's ray-cast explosion.
        explosions.add(new Explosion(at.clone()));
        List<Block> hit = new ArrayList<>();
        int r = (int) Math.ceil(power);
        for (int dx = -r; breakBlocks && dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    Block b = getBlockAt(at.getBlockX() + dx, at.getBlockY() + dy, at.getBlockZ() + dz);
                    if (!b.isEmpty() && b.getType() != Material.BEDROCK && b.getLocation().add(0.5, 0.5, 0.5).distance(at) <= power) hit.add(b);
                }
            }
        }
        boolean cancelled;
        if (source == null) {
            BlockExplodeEvent event = new BlockExplodeEvent(getBlockAt(at), hit);
            Bukkit.getPluginManager().callEvent(event);
            cancelled = event.isCancelled();
        } else {
            EntityExplodeEvent event = new EntityExplodeEvent(source, hit);
            Bukkit.getPluginManager().callEvent(event);
            cancelled = event.isCancelled();
        }
        if (!cancelled) for (Block b : hit) b.setType(Material.AIR);
        return !cancelled;
    }

    @Override public LightningStrike strikeLightningEffect(Location at) {
        Entities.LightningImpl bolt = new Entities.LightningImpl();
        bolt.init(this, at, EntityType.LIGHTNING_BOLT);
        bolt.valid = false;
        return bolt;
    }

    // Particles and sounds only show to players: nothing to keep.
    @Override public void spawnParticle(Particle p, Location at, int count, double ox, double oy, double oz, double extra) {}
    @Override public void playSound(Location at, Sound sound, float volume, float pitch) {}

    public List<Explosion> getExplosions() { return explosions; }

    // --- time, weather, rules

    @Override public long getTime() { return time; }
    public void setTime(long t) { time = Math.floorMod(t, 24000L); }
    @Override public boolean hasStorm() { return storm; }
    @Override public void setStorm(boolean storm) { this.storm = storm; }
    @Override public boolean isThundering() { return thundering; }
    @Override public void setWeatherDuration(int ticks) { weatherDuration = ticks; }

    @Override public <T> T getGameRuleValue(GameRule<T> rule) { return rule.getType().cast(rules.getOrDefault(rule, rule.getDefault())); }

    @Override public <T> boolean setGameRule(GameRule<T> rule, T value) {
        if (!rule.getType().isInstance(value)) return false;
        rules.put(rule, value);
        return true;
    }

    /** One tick: the day moves on, the weather counts down (the storm clears at 0), entities tick. */
    void tick() {
        // The clock moves on even with DO_DAYLIGHT_CYCLE set to false, unlike a server, which then
        // holds the time of day.
        time = (time + 1) % 24000;
        // A countdown reaching 0 only clears the weather here, whereas a server flips it, so rain
        // can also start, and then picks a new duration.
        if (weatherDuration > 0 && --weatherDuration == 0) {
            storm = false;
            thundering = false;
        }
        for (StandInEntity e : new ArrayList<>(entities.values())) if (e.valid) e.tick();
    }

    @Override public String toString() { return "StandInWorld{name=" + name + "}"; }
}
