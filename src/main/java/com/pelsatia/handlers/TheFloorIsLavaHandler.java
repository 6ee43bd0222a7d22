/*
 * Damages players who stand still too long while a THE_FLOOR_IS_LAVA event runs. Activation reads
 * damage, stationary limit and check interval from the event data, then starts a repeating task.
 * On each run the task compares every affected player's location with the one stored on the
 * previous run and adds the interval to a per-player tick counter while they barely move. Once the
 * counter reaches the limit, damage and fire are scheduled on the player. Deactivation cancels the
 * task and clears both per-player maps.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class TheFloorIsLavaHandler implements EventEffectHandler, Listener {

	private final WorldEventsPlugin plugin;
	private WorldEvent activeEvent;
	/**
	 * Opaque task handle from runTaskTimer, used only to pass back to cancelTask.
	 */
	private Object lavaTask;
	private final Map<UUID, Location> lastLocations = new HashMap<>();
	/**
	 * Counts accumulated ticks, not seconds or runs, so it is compared against
	 * maxStationarySeconds * 20.
	 */
	private final Map<UUID, Integer> stationaryTicks = new HashMap<>();

	/**
	 * Defaults here are overwritten from the event data on every activation.
	 */
	private double damageAmount = 2.0;
	private int maxStationarySeconds = 3;
	private int checkIntervalTicks = 20; // Check every 1 second by default

	public TheFloorIsLavaHandler(WorldEventsPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean isActive() {
		return activeEvent != null;
	}

	@Override
	public EventType getHandledType() {
		return EventType.THE_FLOOR_IS_LAVA;
	}

	@Override
	public void activateEffect(WorldEvent event) {
		if (isActive())
			return;

		this.activeEvent = event;
		// Damage accepts any Number, while the two int settings below are cast straight to int.
		this.damageAmount = ((Number) event.getEffectData().getOrDefault("damage", 2.0)).doubleValue();
		this.maxStationarySeconds = (int) event.getEffectData().getOrDefault("max-stationary-seconds", 3);
		// Clamped to at least 1 because the interval is both the timer period and the per-run tick
		// increment.
		this.checkIntervalTicks = Math.max(1, (int) event.getEffectData().getOrDefault("check-interval-ticks", 20));
		lastLocations.clear();
		stationaryTicks.clear();

		// Run task timer
		lavaTask = FoliaTaskScheduler.runTaskTimer(plugin, () -> {
			try {
				for (Player player : plugin.getEffectTickBus().getPlayerSnapshot()) {
					// Players outside the event lose their counters, so if they come back into it
					// they start from zero.
					if (!activeEvent.appliesToPlayer(player)) {
						stationaryTicks.remove(player.getUniqueId());
						lastLocations.remove(player.getUniqueId());
						continue;
					}

					// Skip flying, spectator and creative players
					if (player.isFlying() || player.getGameMode() == GameMode.SPECTATOR
							|| player.getGameMode() == GameMode.CREATIVE)
						continue;

					// Don't hurt players if they are in water or already touching lava
					if (player.isInWater() || player.isSwimming()
							|| player.getLocation().getBlock().getType() == Material.LAVA) {
						// Water or lava resets the counter, so time spent there never counts
						// toward the limit.
						stationaryTicks.put(player.getUniqueId(), 0);
						continue;
					}

					// Check movement scope
					Location currentLoc = player.getLocation();
					Location lastLoc = lastLocations.get(player.getUniqueId());

					// A first sighting or a world change resets the counter, since distance across
					// worlds has no meaning.
					if (lastLoc == null || !currentLoc.getWorld().equals(lastLoc.getWorld())) {
						stationaryTicks.put(player.getUniqueId(), 0);
					} else {
						// 0.05 squared distance is about 0.22 blocks of movement since the last
						// run.
						if (currentLoc.distanceSquared(lastLoc) < 0.05) {
							// Increment stationary counter in ticks
							int ticks = stationaryTicks.getOrDefault(player.getUniqueId(), 0)
									+ checkIntervalTicks;
							stationaryTicks.put(player.getUniqueId(), ticks);

							// Punish player if they exceeded stationary limit
							if (ticks >= maxStationarySeconds * 20) {
								// Damage and fire are scheduled through FoliaTaskScheduler per
								// entity instead of being applied directly inside the timer.
								FoliaTaskScheduler.runTaskForEntity(plugin, player, () -> {
									player.damage(damageAmount);
									player.setFireTicks(40); // 2 seconds of fire
								});
							}
						} else {
							stationaryTicks.put(player.getUniqueId(), 0);
						}
					}

					// Only players who reach this point get a new location; flying, spectator,
					// creative and liquid-skipped players keep their old entry.
					lastLocations.put(player.getUniqueId(), currentLoc);
				}
			} catch (Exception e) {
				plugin.getLogger().log(Level.WARNING, "Error in The Floor Is Lava task", e);
			}
		}, 1L, Math.max(1, checkIntervalTicks));

		plugin.getLogger().info("The Floor Is Lava effect activated");
	}

	@Override
	public void deactivateEffect() {
		if (!isActive())
			return;
		if (lavaTask != null) {
			FoliaTaskScheduler.cancelTask(lavaTask);
			lavaTask = null;
		}
		lastLocations.clear();
		stationaryTicks.clear();
		activeEvent = null;
		plugin.getLogger().info("The Floor Is Lava effect deactivated");
	}
}
