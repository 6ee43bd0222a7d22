// Stand-in for the Paper API: org.bukkit.GameRule, a typed world rule with its vanilla default.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GameRule<T> {
    private static final Map<String, GameRule<?>> BY_NAME = new LinkedHashMap<>();

    public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = b("announceAdvancements", true);
    public static final GameRule<Boolean> COMMAND_BLOCK_OUTPUT = b("commandBlockOutput", true);
    public static final GameRule<Boolean> DISABLE_ELYTRA_MOVEMENT_CHECK = b("disableElytraMovementCheck", false);
    public static final GameRule<Boolean> DISABLE_RAIDS = b("disableRaids", false);
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = b("doDaylightCycle", true);
    public static final GameRule<Boolean> DO_ENTITY_DROPS = b("doEntityDrops", true);
    public static final GameRule<Boolean> DO_FIRE_TICK = b("doFireTick", true);
    public static final GameRule<Boolean> DO_LIMITED_CRAFTING = b("doLimitedCrafting", false);
    public static final GameRule<Boolean> DO_MOB_LOOT = b("doMobLoot", true);
    public static final GameRule<Boolean> DO_MOB_SPAWNING = b("doMobSpawning", true);
    public static final GameRule<Boolean> DO_TILE_DROPS = b("doTileDrops", true);
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = b("doWeatherCycle", true);
    public static final GameRule<Boolean> KEEP_INVENTORY = b("keepInventory", false);
    public static final GameRule<Boolean> LOG_ADMIN_COMMANDS = b("logAdminCommands", true);
    public static final GameRule<Boolean> MOB_GRIEFING = b("mobGriefing", true);
    public static final GameRule<Boolean> NATURAL_REGENERATION = b("naturalRegeneration", true);
    public static final GameRule<Boolean> REDUCED_DEBUG_INFO = b("reducedDebugInfo", false);
    public static final GameRule<Boolean> SEND_COMMAND_FEEDBACK = b("sendCommandFeedback", true);
    public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = b("showDeathMessages", true);
    public static final GameRule<Boolean> SPECTATORS_GENERATE_CHUNKS = b("spectatorsGenerateChunks", true);
    public static final GameRule<Boolean> DISABLE_PLAYER_MOVEMENT_CHECK = b("disablePlayerMovementCheck", false);
    public static final GameRule<Boolean> DO_INSOMNIA = b("doInsomnia", true);
    public static final GameRule<Boolean> DO_IMMEDIATE_RESPAWN = b("doImmediateRespawn", false);
    public static final GameRule<Boolean> DROWNING_DAMAGE = b("drowningDamage", true);
    public static final GameRule<Boolean> FALL_DAMAGE = b("fallDamage", true);
    public static final GameRule<Boolean> FIRE_DAMAGE = b("fireDamage", true);
    public static final GameRule<Boolean> FREEZE_DAMAGE = b("freezeDamage", true);
    public static final GameRule<Boolean> DO_PATROL_SPAWNING = b("doPatrolSpawning", true);
    public static final GameRule<Boolean> DO_TRADER_SPAWNING = b("doTraderSpawning", true);
    public static final GameRule<Boolean> DO_WARDEN_SPAWNING = b("doWardenSpawning", true);
    public static final GameRule<Boolean> FORGIVE_DEAD_PLAYERS = b("forgiveDeadPlayers", true);
    public static final GameRule<Boolean> UNIVERSAL_ANGER = b("universalAnger", false);
    public static final GameRule<Boolean> BLOCK_EXPLOSION_DROP_DECAY = b("blockExplosionDropDecay", true);
    public static final GameRule<Boolean> MOB_EXPLOSION_DROP_DECAY = b("mobExplosionDropDecay", true);
    public static final GameRule<Boolean> TNT_EXPLOSION_DROP_DECAY = b("tntExplosionDropDecay", false);
    public static final GameRule<Boolean> WATER_SOURCE_CONVERSION = b("waterSourceConversion", true);
    public static final GameRule<Boolean> LAVA_SOURCE_CONVERSION = b("lavaSourceConversion", false);
    public static final GameRule<Boolean> GLOBAL_SOUND_EVENTS = b("globalSoundEvents", true);
    public static final GameRule<Boolean> DO_VINES_SPREAD = b("doVinesSpread", true);
    public static final GameRule<Boolean> ENDER_PEARLS_VANISH_ON_DEATH = b("enderPearlsVanishOnDeath", true);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = i("randomTickSpeed", 3);
    public static final GameRule<Integer> SPAWN_RADIUS = i("spawnRadius", 10);
    public static final GameRule<Integer> MAX_ENTITY_CRAMMING = i("maxEntityCramming", 24);
    public static final GameRule<Integer> MAX_COMMAND_CHAIN_LENGTH = i("maxCommandChainLength", 65536);
    public static final GameRule<Integer> COMMAND_MODIFICATION_BLOCK_LIMIT = i("commandModificationBlockLimit", 32768);
    public static final GameRule<Integer> PLAYERS_SLEEPING_PERCENTAGE = i("playersSleepingPercentage", 100);
    public static final GameRule<Integer> SNOW_ACCUMULATION_HEIGHT = i("snowAccumulationHeight", 1);
    public static final GameRule<Integer> PLAYERS_NETHER_PORTAL_DEFAULT_DELAY = i("playersNetherPortalDefaultDelay", 80);
    public static final GameRule<Integer> PLAYERS_NETHER_PORTAL_CREATIVE_DELAY = i("playersNetherPortalCreativeDelay", 1);
    public static final GameRule<Integer> SPAWN_CHUNK_RADIUS = i("spawnChunkRadius", 2);

    private final String name;
    private final Class<T> type;
    private final T defaultValue;

    private GameRule(String name, Class<T> type, T defaultValue) {
        this.name = name; this.type = type; this.defaultValue = defaultValue;
        BY_NAME.put(name, this);
    }

    private static GameRule<Boolean> b(String name, boolean def) { return new GameRule<>(name, Boolean.class, def); }
    private static GameRule<Integer> i(String name, int def) { return new GameRule<>(name, Integer.class, def); }

    public String getName() { return name; }
    public Class<T> getType() { return type; }
    /** Stand-in only: the vanilla default a new world starts with. */
    public T getDefault() { return defaultValue; }

    public static GameRule<?> getByName(String name) { return BY_NAME.get(name); }

    @Override public String toString() { return "GameRule{key=" + name + ", type=" + type + "}"; }
}
