// Stand-in for the Paper API: org.bukkit.World, a world with its blocks, entities, time and weather.
package org.bukkit;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Environment getEnvironment();
    int getMaxHeight();

    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    Block getHighestBlockAt(int x, int z);
    Block getHighestBlockAt(Location location);
    int getHighestBlockYAt(int x, int z);
    int getHighestBlockYAt(Location location);
    boolean isChunkLoaded(int chunkX, int chunkZ);
    Location getSpawnLocation();

    Entity spawnEntity(Location location, EntityType type);
    FallingBlock spawnFallingBlock(Location location, BlockData data);
    Item dropItemNaturally(Location location, ItemStack item);
    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks);
    LightningStrike strikeLightningEffect(Location location);
    List<LivingEntity> getLivingEntities();
    List<Player> getPlayers();

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    void playSound(Location location, Sound sound, float volume, float pitch);

    long getTime();
    boolean hasStorm();
    void setStorm(boolean storm);
    boolean isThundering();
    void setWeatherDuration(int ticks);

    <T> T getGameRuleValue(GameRule<T> rule);
    <T> boolean setGameRule(GameRule<T> rule, T value);

    enum Environment { NORMAL, NETHER, THE_END, CUSTOM }
}
