/*
 * Turns eggs thrown by players into TNT while an event of its type is active. When such an egg
 * lands, a TNT entity is spawned at the egg's location if the thrower and that location are both
 * in the event's audience and the protection hook allows explosions there.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.HookManager;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import org.bukkit.entity.Egg;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;

public class VolatileChickensHandler implements EventEffectHandler, Listener {
	private final WorldEventsPlugin plugin;
	private WorldEvent activeEvent;

	public VolatileChickensHandler(WorldEventsPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean isActive() {
		return activeEvent != null;
	}

	@Override
	public EventType getHandledType() {
		return EventType.VOLATILE_CHICKENS;
	}

	@Override
	public void activateEffect(WorldEvent event) {
		// Only the first event is kept, and activations made while one is already active are
		// ignored.
		if (isActive()) return;

		activeEvent = event;
		plugin.getLogger().info("Volatile Chickens effect activated");
	}

	@Override
	public void deactivateEffect() {
		if (!isActive()) {
			return;
		}
		activeEvent = null;
		plugin.getLogger().info("Volatile Chickens effect deactivated");
	}

	@EventHandler
	public void onEggHit(ProjectileHitEvent event) {
		if (!isActive()) return;

		if (!(event.getEntity() instanceof Egg egg)) return;

		if (!(egg.getShooter() instanceof Player shooter)) return;
		if (!plugin.getConfigManager().isPlayerInEventAudience(shooter, activeEvent)) return;
		if (!plugin.getConfigManager().isLocationInEventAudience(egg.getLocation(), activeEvent)) return;

		HookManager hooks = plugin.getHookManager();
		// Without a HookManager no protection check is made.
		if (hooks != null && !hooks.canExplode(egg.getLocation())) return;

		egg.getWorld().spawnEntity(egg.getLocation(), EntityType.TNT);
	}
}
