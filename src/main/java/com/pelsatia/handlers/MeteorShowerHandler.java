/*
 * While a meteor event is active, a repeating timer rolls a chance for each eligible player to
 * drop a meteor 40 blocks above a random nearby point. Each meteor is shown either as a glowing
 * falling block with a particle trail or as a downward firework. A second roll schedules a delayed
 * real explosion at the highest block in that column. Blocks destroyed by that explosion or
 * overwritten by a landing meteor block are saved under the activation's eventId. deactivateEffect
 * cancels every tracked task, removes meteors still in flight and restores everything saved under
 * that id.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.BlockRestoreManager;
import com.pelsatia.managers.HookManager;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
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
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;

public class MeteorShowerHandler implements EventEffectHandler, Listener {

    private final WorldEventsPlugin plugin;
    /**
     * A non-null value is what isActive reports; every scheduled lambda re-checks it, so clearing
     * it stops queued work from acting.
     */
    private WorldEvent activeEvent;

    private float explosionPower = 3.0f;
    private boolean breakBlocks = false;
    private boolean setFire = false;
    /**
     * spawnChance and explosionChance are percentages compared against random.nextInt(100). They
     * are only overwritten when the event data has the key, so an activation without the key keeps
     * the value left by the previous one.
     */
    private int spawnChance = 55;
    private int explosionChance = 60;
    private boolean useFallingBlocks = true;
    private boolean dropMaterialsInProtected = false;

    /**
     * Opaque handle returned by FoliaTaskScheduler, passed back to cancelTask on deactivation.
     */
    private Object meteorTask;
    private final Random random = new Random();

    /**
     * Key under which BlockRestoreManager saves blocks; impact tasks also compare it to detect a
     * newer activation.
     */
    private String eventId;
    // Added to from the players' region threads, so every use holds the list's lock.
    private final List<Object> particleTasks = new ArrayList<>();
    /**
     * Also guarded by its own monitor; additions come from impact scheduling on region threads.
     */
    private final List<Object> impactTasks = new ArrayList<>();


    /**
     * Caps on tracked tasks; when a list grows past its cap, the oldest task is cancelled and
     * dropped.
     */
    private static final int MAX_PARTICLE_TASKS = 60;
    private static final int MAX_IMPACT_TASKS = 80;

    // Tracks live meteor falling blocks so we don't double-record their impacts.
    private final Set<UUID> meteorFallingBlocks = ConcurrentHashMap.newKeySet();

    // Routes REAL meteor explosions through the unified pipeline. When active,
    // onExplode runs the canBreakBlock filtering of the block list
    // plus save-before-loss.
    private static final ThreadLocal<Boolean> METEOR_EXPLOSION = ThreadLocal.withInitial(() -> false);
    /**
     * Fallback used when no list is configured or no entry parses to a block material.
     */
    private static final Material[] DEFAULT_METEOR_MATERIALS = {
            Material.MAGMA_BLOCK, Material.CRYING_OBSIDIAN, Material.BLACKSTONE
    };
    /**
     * Never empty, so random.nextInt(currentMaterials.length) is always a valid index.
     */
    private Material[] currentMaterials = DEFAULT_METEOR_MATERIALS;

    public MeteorShowerHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public EventType getHandledType() {
        return EventType.METEOR_SHOWER;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        // A second activation while one runs is ignored, and the first event keeps its settings.
        if (isActive()) {
            return;
        }

        this.activeEvent = event;
        // Appending the current millis gives two runs of the same event different ids, so late
        // impact tasks from an earlier run fail the id check.
        this.eventId = "meteor_" + event.getName() + "_" + System.currentTimeMillis();

        Map<String, Object> data = event.getEffectData();
        // Config numbers may arrive as Integer or Double, hence the Number cast; a value of the
        // wrong type throws ClassCastException here.
        this.explosionPower = ((Number) data.getOrDefault("explosion-power", 3.0)).floatValue();
        this.breakBlocks = (Boolean) data.getOrDefault("break-blocks", false);
        this.setFire = (Boolean) data.getOrDefault("set-fire", false);
        this.useFallingBlocks = (Boolean) data.getOrDefault("use-falling-blocks", true);
        this.dropMaterialsInProtected = (Boolean) data.getOrDefault("drop-materials-in-protected", false);

        if (data.containsKey("spawn-chance")) {
            this.spawnChance = ((Number) data.get("spawn-chance")).intValue();
        }
        if (data.containsKey("explosion-chance")) {
            this.explosionChance = ((Number) data.get("explosion-chance")).intValue();
        }

        // Parse custom meteor materials whitelist if provided. Invalid
        // entries are skipped and a safe non-empty default-material fallback is used.
        if (data.containsKey("meteor-materials")) {
            Object raw = data.get("meteor-materials");
            if (raw instanceof List<?> rawList) {
                List<Material> parsed = new ArrayList<>();
                for (Object o : rawList) {
                    try {
                        // Entries are upper-cased, so "magma_block" resolves to MAGMA_BLOCK;
                        // unknown names and null entries throw and are skipped, and non-block
                        // items are filtered by isBlock.
                        Material m = Material.valueOf(o.toString().toUpperCase());
                        if (m.isBlock()) {
                            parsed.add(m);
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (!parsed.isEmpty()) {
                    this.currentMaterials = parsed.toArray(new Material[0]);
                } else {
                    plugin.getLogger().warning("Event '" + event.getName()
                            + "' has empty/invalid meteor-materials; using safe defaults");
                    this.currentMaterials = DEFAULT_METEOR_MATERIALS;
                }
            }
        } else {
            this.currentMaterials = DEFAULT_METEOR_MATERIALS;
        }

        // The period is picked once per activation, from 15 to 29 ticks.
        long tickPeriod = 15 + random.nextInt(15);

        meteorTask = FoliaTaskScheduler.runTaskTimer(plugin, () -> {

            try {
                // Without a tick bus, the player collection is copied so the loop does not iterate
                // a live collection.
                Collection<? extends Player> players = plugin.getEffectTickBus() != null
                        ? plugin.getEffectTickBus().getPlayerSnapshot()
                        : List.copyOf(plugin.getConfigManager().getEnabledWorldPlayers());
                for (Player player : players) {
                    if (!activeEvent.appliesToPlayer(player)) {
                        continue;
                    }
                    if (random.nextInt(100) < spawnChance) {
                        // spawnMeteor reads the player's world and location, so it is run on the
                        // player's region; the scheduling thread may be a different one.
                        FoliaTaskScheduler.runTaskAtLocation(plugin, player.getLocation(), () -> spawnMeteor(player));
                    }
                }
            } catch (Exception e) {

                // Catching here keeps one failing iteration from ending the repeating task.
                plugin.getLogger().log(Level.WARNING, "Error in meteor shower task", e);
            }
        }, 1L, tickPeriod);

        plugin.getLogger().info("Meteor Shower effect activated (Power: " + explosionPower


                + ", Break: " + breakBlocks + ", FallingBlocks: " + useFallingBlocks + ", DropInProtected: " + dropMaterialsInProtected + ")");
    }

    @Override
    public void deactivateEffect() {
        if (!isActive()) {
            return;
        }

        // Captured before the fields are cleared at the end, so restoreAll gets the id of this
        // run.
        String endingEventId = this.eventId;

        FoliaTaskScheduler.cancelTask(meteorTask);
        meteorTask = null;


        // Cancelling under the lock prevents a concurrent add from slipping between the loop and
        // clear().
        synchronized (particleTasks) {
            for (Object task : particleTasks) {
                FoliaTaskScheduler.cancelTask(task);
            }
            particleTasks.clear();
        }

        synchronized (impactTasks) {
            for (Object task : impactTasks) {
                FoliaTaskScheduler.cancelTask(task);
            }
            impactTasks.clear();
        }

        // Remove any still-flying meteors so they don't land after the event ends.
        // Removal affects the entity's current region, so schedule it per-entity.
        for (UUID id : meteorFallingBlocks) {
            try {
                Entity meteor = Bukkit.getEntity(id);
                if (meteor != null && meteor.isValid()) {
                    FoliaTaskScheduler.runTaskForEntity(plugin, meteor, meteor::remove);
                }
            } catch (Exception ignored) {
            }
        }
        // Once cleared, a landing from any meteor that was not removed no longer matches in
        // onEntityChangeBlock.
        meteorFallingBlocks.clear();

        BlockRestoreManager restoreManager = plugin.getBlockRestoreManager();
        if (restoreManager != null && endingEventId != null) {
            // Restores every block saved under this run, including explosion craters and landed
            // meteor blocks.
            restoreManager.restoreAll(endingEventId);
        }

        // After this, queued spawnMeteor and impact lambdas see isActive false and return.
        this.activeEvent = null;
        this.eventId = null;

        plugin.getLogger().info("Meteor Shower effect deactivated");
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Both explosion event types share the same filter, since which one fires depends on
        // whether the explosion has a source entity.
        onExplode(event.blockList());
    }

    // World.createExplosion has no source entity, so the meteor blast fires BlockExplodeEvent.
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        onExplode(event.blockList());
    }

    /**
     * Removes from the live block list every block the hook forbids breaking, which stops the
     * explosion from breaking it. The survivors are saved before the blast removes them, so
     * restoreAll can put them back.
     */
    private void onExplode(List<Block> blockList) {
        if (!isActive()) {
            return;
        }
        // While our own REAL meteor explosion is going off (routed through
        // WorldEventsPlugin.runPreScaledExplosion in spawnRealMeteor), filter the
        // block list by canBreakBlock and save-before-loss so restoreAll() can
        // restore destroyed blocks on deactivation.
        if (!Boolean.TRUE.equals(METEOR_EXPLOSION.get())) {
            return;
        }
        HookManager hooks = plugin.getHookManager();
        if (hooks != null) {
            blockList.removeIf(block -> !hooks.canBreakBlock(block.getLocation()));
        }
        BlockRestoreManager restoreManager = plugin.getBlockRestoreManager();
        // An explosion that breaks nothing after filtering is not recorded.
        if (restoreManager != null && eventId != null && !blockList.isEmpty()) {
            restoreManager.saveBlocks(eventId, blockList);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        if (!isActive()) {
            return;
        }
        // Only handle blocks changed by OUR meteor falling blocks, not by other
        // entities or plugins.
        if (!(event.getEntity() instanceof FallingBlock)) {
            return;
        }
        // remove() both tests membership and untracks the id, so each meteor's landing is handled
        // once and unrelated falling blocks are ignored.
        if (!meteorFallingBlocks.remove(event.getEntity().getUniqueId())) {
            return;
        }

        HookManager hooks = plugin.getHookManager();
        Block block = event.getBlock();

        // Respect server-wide block-break protection for falling meteor blocks.
        if (hooks != null && !hooks.canBreakBlock(block.getLocation())) {
            // Cancelling leaves the protected block unchanged, and removing the entity keeps it
            // from trying to land again.
            event.setCancelled(true);
            event.getEntity().remove();
            return;
        }

        BlockRestoreManager restoreManager = plugin.getBlockRestoreManager();
        if (restoreManager != null && eventId != null) {
            // The change event fires before the block is replaced, so this saves the block's prior
            // state for restoreAll.
            restoreManager.saveBlock(eventId, block);
        }
    }

    private void spawnMeteor(Player player) {
        if (!player.isOnline() || !isActive()) {
            return;
        }

        World world = player.getWorld();
        Location target = player.getLocation();


        // Offsets range from -25 to 24 on each axis; the spawn point sits 40 blocks above the
        // player.
        int dx = random.nextInt(50) - 25;
        int dz = random.nextInt(50) - 25;
        Location spawnLoc = target.clone().add(dx, 40, dz);


        try {
            // The check uses the surface block of the spawn column. An exception here is swallowed
            // and the meteor still spawns.
            Location groundCheck = world.getHighestBlockAt(spawnLoc.getBlockX(), spawnLoc.getBlockZ()).getLocation();
            HookManager hooks = plugin.getHookManager();
            // Protected ground is skipped entirely unless drop-materials-in-protected is on; that
            // setting lets the impact task drop items instead.
            if (hooks != null && !hooks.canExplode(groundCheck) && !dropMaterialsInProtected) {
                return;
            }
        } catch (Exception ignored) {
        }

        // Example: player at y 300 in a world with max height 320 gives 340, which is clamped to
        // 315.
        if (spawnLoc.getY() > world.getMaxHeight()) {
            spawnLoc.setY(world.getMaxHeight() - 5);
        }


        // The spawn point can be up to 25 blocks away and in another region, so the spawn is
        // rescheduled there.
        FoliaTaskScheduler.runTaskAtLocation(plugin, spawnLoc, () -> {
            if (!isActive()) {
                return;
            }

            if (useFallingBlocks) {
                spawnFallingMeteor(spawnLoc);
            } else {
                spawnVisualMeteor(spawnLoc);
            }


            // The explosion roll is independent of the visual, and the blast lands in the spawn
            // column, not where the falling block actually ends up.
            if (random.nextInt(100) < explosionChance) {
                spawnRealMeteor(spawnLoc);
            }
        });
    }

    private void spawnFallingMeteor(Location loc) {
        World world = loc.getWorld();


        Material randomMaterial = currentMaterials[random.nextInt(currentMaterials.length)];
        BlockData blockData = randomMaterial.createBlockData();

        FallingBlock meteor = world.spawnFallingBlock(loc, blockData);
        // No item drops if the block cannot be placed; glowing makes it visible from a distance.
        meteor.setDropItem(false);
        meteor.setHurtEntities(true);
        meteor.setGlowing(true);
        // Track it so the landing impact is routed through the block pipeline.
        meteorFallingBlocks.add(meteor.getUniqueId());

        // Horizontal drift lies between -0.15 and 0.15 per axis, with a steady downward speed of
        // 1.5.
        double velX = (random.nextDouble() - 0.5) * 0.3;
        double velZ = (random.nextDouble() - 0.5) * 0.3;
        meteor.setVelocity(new Vector(velX, -1.5, velZ));

        // An AtomicInteger is used because the counter must be mutated inside the lambda.
        AtomicInteger ticks = new AtomicInteger(0);

        // After the meteor is gone or 100 runs pass, the body just returns. The task stays
        // scheduled until it is evicted by the cap or cancelled on deactivation.
        Object followTask = FoliaTaskScheduler.runTaskTimer(plugin, () -> {

            if (meteor.isDead() || !meteor.isValid() || ticks.get() > 100) {
                return;
            }

            Location current = meteor.getLocation();

            // Schedule particles at the meteor's CURRENT location within its
            // owning region so they render on Folia.
            FoliaTaskScheduler.runTaskAtLocation(plugin, current, () -> {
                // Checked again because the meteor may have landed between scheduling and running.
                if (meteor.isDead() || !meteor.isValid()) {
                    return;
                }

                world.spawnParticle(Particle.FLAME, current, 8, 0.2, 0.2, 0.2, 0.05);
                world.spawnParticle(Particle.LAVA, current, 3, 0.1, 0.1, 0.1, 0);
                world.spawnParticle(Particle.SMOKE, current, 5, 0.3, 0.3, 0.3, 0.02);


                // Reads the counter when the particle task runs, so the extra smoke shows on
                // roughly every third tick.
                if (ticks.get() % 3 == 0) {
                    world.spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, current, 2, 0.2, 0.2, 0.2, 0.01);
                }
            });

            ticks.incrementAndGet();
        }, 1L, 1L);

        // A 61st trail evicts and cancels the oldest, which bounds the number of per-tick timers.
        synchronized (particleTasks) {
            particleTasks.add(followTask);

            if (particleTasks.size() > MAX_PARTICLE_TASKS) {
                Object oldTask = particleTasks.remove(0);
                FoliaTaskScheduler.cancelTask(oldTask);
            }
        }
    }

    private void spawnVisualMeteor(Location loc) {
        Firework firework = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK_ROCKET);
        FireworkMeta meta = firework.getFireworkMeta();

        FireworkEffect effect = FireworkEffect.builder()
                .withColor(Color.ORANGE, Color.RED, Color.YELLOW)
                .with(FireworkEffect.Type.BURST)
                .trail(true)
                .build();

        meta.addEffect(effect);
        // Power 0 gives the shortest flight, and the downward velocity makes the burst look like a
        // falling streak.
        meta.setPower(0);
        firework.setFireworkMeta(meta);
        firework.setVelocity(new Vector(0, -2, 0));
    }

    private void spawnRealMeteor(Location target) {

        // Settings are snapshotted so the delayed impact uses the values of the activation that
        // scheduled it.
        final String capturedEventId = this.eventId;
        final float power = this.explosionPower;
        final boolean willBreak = this.breakBlocks;
        final boolean fire = this.setFire;


        int groundY = target.getWorld().getHighestBlockYAt(target);
        // The delay is half the height above ground, clamped to between 10 and 40 ticks. Example:
        // spawn at y 104 over ground at 64 gives 40/2 = 20 ticks; a 100-block drop gives 50, which
        // is clamped to 40.
        long delay = Math.max(10, Math.min(40, (int) (target.getY() - groundY) / 2));

        // The centre of the block above the surface; it is only used to pick the region that runs
        // the impact.
        Location impactLoc = target.getWorld().getHighestBlockAt(target).getLocation().add(0.5, 1, 0.5);


        Object impactTask = FoliaTaskScheduler.runTaskLaterAtLocation(plugin, impactLoc, () -> {
            // Bails out if the shower ended or a newer activation replaced this eventId.
            if (!isActive() || capturedEventId == null || !capturedEventId.equals(this.eventId)) {
                return;
            }

            World w = target.getWorld();
            // The ground is recomputed because terrain may have changed during the delay.
            Location actualGroundLoc = w.getHighestBlockAt(target).getLocation().add(0.5, 1, 0.5);

            HookManager hooks = plugin.getHookManager();
            boolean actualBreak = willBreak;

            if (hooks != null) {
                // Where explosions are forbidden, only sound and particles play, with a 50% chance
                // to drop a material item when configured.
                if (!hooks.canExplode(actualGroundLoc)) {

                    w.spawnParticle(Particle.EXPLOSION, actualGroundLoc, 3, 0.5, 0.5, 0.5, 0);
                    w.spawnParticle(Particle.FLAME, actualGroundLoc, 20, 1.0, 1.0, 1.0, 0.1);
                    w.playSound(actualGroundLoc, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.8f);

                    // Protected, but materials may still drop when configured.
                    if (dropMaterialsInProtected && random.nextInt(100) < 50) {
                        Material m = currentMaterials[random.nextInt(currentMaterials.length)];
                        w.dropItemNaturally(actualGroundLoc, new ItemStack(m));
                    }
                    return;
                }

                // Breaking is turned off only when the impact point itself is protected; other
                // blocks are filtered in onExplode.
                if (willBreak && !hooks.canBreakBlock(actualGroundLoc)) {
                    actualBreak = false;
                }
            }

            // A final copy is needed so the value can be captured by the explosion lambda.
            final boolean finalBreak = actualBreak;

            // Route the real meteor blast through the unified pipeline.
            // onExplode above applies the block filtering + save-before-loss
            // while this is set.
            METEOR_EXPLOSION.set(true);
            try {
                // The base power is multiplied by the plugin's multiplier for this location, and
                // the call is wrapped in runPreScaledExplosion.
                WorldEventsPlugin.runPreScaledExplosion(() ->
                        w.createExplosion(actualGroundLoc,
                                power * plugin.getExplosionPowerMultiplier(actualGroundLoc),
                                fire, finalBreak));
            } finally {
                // Resetting in finally means that even if the explosion throws, later unrelated
                // explosions on this thread are not filtered.
                METEOR_EXPLOSION.set(false);
            }

            w.spawnParticle(Particle.FLAME, actualGroundLoc, 30, 2.0, 1.0, 2.0, 0.1);
            w.spawnParticle(Particle.LAVA, actualGroundLoc, 15, 1.0, 0.5, 1.0, 0);


            // With a 50% chance, the spot one block under the impact point becomes a meteor
            // material. It is saved first so deactivation reverts it, and it is left alone where
            // breaking is protected.
            if (random.nextInt(100) < 50) {
                BlockRestoreManager restoreManager = plugin.getBlockRestoreManager();
                Location below = actualGroundLoc.clone().subtract(0, 1, 0);

                if (hooks == null || hooks.canBreakBlock(below)) {
                    if (restoreManager != null && capturedEventId != null) {
                        restoreManager.saveBlock(capturedEventId, below.getBlock());
                    }

                    Material m = currentMaterials[random.nextInt(currentMaterials.length)];
                    below.getBlock().setType(m);
                }
            }
        }, delay);


        // Same eviction rule as the trails, with a cap of 80 pending impacts.
        synchronized (impactTasks) {
            impactTasks.add(impactTask);
            if (impactTasks.size() > MAX_IMPACT_TASKS) {
                Object old = impactTasks.remove(0);
                FoliaTaskScheduler.cancelTask(old);
            }
        }
    }
}
