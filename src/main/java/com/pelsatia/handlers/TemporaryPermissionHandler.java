/*
 * Grants each running TEMPORARY_PERMISSION event's permission to players as an expiring LuckPerms
 * node, and revokes it again when the event ends or a player leaves. Several events can be active
 * at once; four concurrent maps keyed by event name hold the event, its permission, the UUIDs
 * granted and the start time. Activation fills all four maps before granting to current players.
 * Join and quit listeners then grant or revoke per active event, and deactivation revokes by UUID
 * from the tracked set before dropping every map entry. Late joiners get only the time left,
 * worked out from the stored start time.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.time.Duration;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.ScopedNode;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class TemporaryPermissionHandler implements EventEffectHandler, Listener {

	private final WorldEventsPlugin plugin;
	/**
	 * Set only once, in the constructor, and checked by every activation, grant and revoke path,
	 * so if LuckPerms was absent at construction nothing is ever granted.
	 */
	private boolean luckPermsEnabled = false;

	// Track which events are currently active
	private final java.util.Map<String, WorldEvent> activeEvents = new ConcurrentHashMap<>();
	// Track which permissions are granted per event
	private final java.util.Map<String, String> activePermissions = new ConcurrentHashMap<>();
	// Track which players received the active event's permission grant.
	private final java.util.Map<String, Set<UUID>> eventPlayerTracking = new ConcurrentHashMap<>();
	// Track original event start time so joins can receive only the remaining duration.
	private final java.util.Map<String, Long> eventStartTimes = new ConcurrentHashMap<>();

	public TemporaryPermissionHandler(WorldEventsPlugin plugin) {
		this.plugin = plugin;
		checkLuckPerms();
	}

	/**
	 * Both checks must pass: the plugin must be enabled and LuckPermsProvider.get() must return.
	 * get() throws while the API is not loaded, and that is caught here so the handler stays
	 * disabled instead of failing construction.
	 */
	private void checkLuckPerms() {
		if (plugin.getServer().getPluginManager().isPluginEnabled("LuckPerms")) {
			try {
				LuckPermsProvider.get();
				luckPermsEnabled = true;
				plugin.getLogger().info("LuckPerms integration enabled for TEMPORARY_PERMISSION events");
			} catch (Exception e) {
				plugin.getLogger().warning("LuckPerms plugin found but API not accessible: " + e.getMessage());
			}
		}
	}

	@Override
	public EventType getHandledType() {
		return EventType.TEMPORARY_PERMISSION;
	}

	@Override
	public boolean isActive() {
		// True while at least one event still maps to a permission, since entries are removed only
		// in deactivateByEventName.
		return !activePermissions.isEmpty();
	}

	@Override
	public void activateEffect(WorldEvent event) {
		if (!luckPermsEnabled) {
			plugin.getLogger().warning("TEMPORARY_PERMISSION event requires LuckPerms to be installed");
			return;
		}

		String eventName = event.getName();
		// A second activation under the same name is refused, because overwriting the tracking set
		// and start time would lose the players the first grant must be revoked from.
		if (activePermissions.containsKey(eventName)) {
			plugin.getLogger().warning("TEMPORARY_PERMISSION event '" + eventName + "' is already active");
			return;
		}

		Object permObj = event.getEffectData().get("permission");
		// instanceof is already false for null, so a missing or non-string permission takes the
		// warning branch and leaves every map untouched.
		if (permObj != null && permObj instanceof String) {
			String permission = (String) permObj;
			// All four maps are filled before granting, because grantPermission reads the
			// permission, event and tracking set back from them and silently skips if any is
			// missing.
			activeEvents.put(eventName, event);
			activePermissions.put(eventName, permission);
			eventPlayerTracking.put(eventName, ConcurrentHashMap.newKeySet());
			eventStartTimes.put(eventName, System.currentTimeMillis());

			// Grant to all current players
			for (Player player : plugin.getConfigManager().getEnabledWorldPlayers()) {
				grantPermission(eventName, player);
			}

			// Counts only players actually granted; players outside the audience, without a loaded
			// LuckPerms user, or whose grant threw are not tracked.
			int granted = eventPlayerTracking.get(eventName).size();
			plugin.getLogger().info("TEMPORARY_PERMISSION activated: Granted '" + permission + "' to " + granted
					+ " players (event: " + eventName + ")");
		} else {
			plugin.getLogger().warning("TEMPORARY_PERMISSION event requires 'permission' in data section");
		}
	}

	@Override
	public void deactivateEffect(WorldEvent event) {
		deactivateByEventName(event.getName());
	}

	@Override
	public void deactivateEffect() {
		// Iterates a copy of the keys because each deactivateByEventName call removes its own key.
		for (String eventName : new java.util.ArrayList<>(activePermissions.keySet())) {
			deactivateByEventName(eventName);
		}
	}

	private void deactivateByEventName(String eventName) {
		String permission = activePermissions.get(eventName);
		if (permission == null)
			return;

		Set<UUID> tracked = eventPlayerTracking.get(eventName);
		int revoked = 0;

		if (tracked != null) {
			// Revocation goes by UUID through modifyUser, so tracked players who are offline are
			// covered too.
			for (UUID uuid : new java.util.ArrayList<>(tracked)) {
				// modifyUser finishes asynchronously, so this counts calls that did not throw
				// rather than confirmed removals.
				if (revokePermissionByUuid(permission, uuid)) {
					revoked++;
				}
			}
		}

		// Remove all event data immediately
		activePermissions.remove(eventName);
		activeEvents.remove(eventName);
		eventPlayerTracking.remove(eventName);
		eventStartTimes.remove(eventName);

		plugin.getLogger().info("TEMPORARY_PERMISSION deactivated: Revoked '" + permission + "' from " + revoked
				+ " players (event: " + eventName + ")");
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		if (activePermissions.isEmpty())
			return;

		// The grant re-checks the audience per event, so a joining player gets only the
		// permissions of the events that target them.
		for (String eventName : activePermissions.keySet()) {
			grantPermission(eventName, event.getPlayer());
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		if (activePermissions.isEmpty())
			return;

		for (String eventName : activePermissions.keySet()) {
			// Removes the expiring node on quit, so nothing lingers while offline; a rejoin gets a
			// fresh node holding only the remaining time.
			revokePermission(eventName, event.getPlayer());
		}
	}

	/**
	 * Example: duration 600 and start 125,400 ms ago gives 125 elapsed seconds and 475 remaining;
	 * getDuration() is treated as seconds here.
	 */
	private long remainingDurationSeconds(String eventName) {
		WorldEvent event = activeEvents.get(eventName);
		Long startedAt = eventStartTimes.get(eventName);
		if (event == null || startedAt == null) {
			// Falls back to 1 so a grant racing with deactivation still builds a positive expiry.
			return 1L;
		}

		// Integer division truncates to whole seconds, and the outer max(1) keeps an overdue event
		// at 1 second rather than zero or negative.
		long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - startedAt) / 1000L);
		return Math.max(1L, event.getDuration() - elapsedSeconds);
	}

	private void grantPermission(String eventName, Player player) {
		String permission = activePermissions.get(eventName);
		if (!luckPermsEnabled || permission == null)
			return;

		WorldEvent event = activeEvents.get(eventName);
		if (event == null || !plugin.getConfigManager().isPlayerInEventAudience(player, event)) {
			return;
		}

		try {
			net.luckperms.api.LuckPerms luckPerms = LuckPermsProvider.get();
			// getUser returns only users already loaded in LuckPerms, which holds for online
			// players; otherwise the grant is skipped and the player is not tracked.
			net.luckperms.api.model.user.User user = luckPerms.getUserManager().getUser(player.getUniqueId());
			if (user == null)
				return;

			// Replace an equal expiring node so late joins neither stack entries nor extend expiry. A
			// permanent node the player holds is kept.
			user.data().clear(NodeType.PERMISSION.predicate(node -> node.getKey().equals(permission) && node.hasExpiry()));
			// The node has no context, so the permission applies in every context.
			ScopedNode node = Node.builder(permission).expiry(Duration.ofSeconds(remainingDurationSeconds(eventName)))
					.build();
			user.data().add(node);

			// Persist asynchronously
			luckPerms.getUserManager().saveUser(user);

			// The player is tracked only after the node is added, so deactivation revokes from
			// players who really received it.
			Set<UUID> tracked = eventPlayerTracking.get(eventName);
			if (tracked != null) {
				tracked.add(player.getUniqueId());
			}
			plugin.getLogger()
					.fine("Granted permission '" + permission + "' to " + player.getName() + " for event " + eventName);
		} catch (Exception e) {
			plugin.getLogger().log(Level.WARNING, "Failed to grant permission to " + player.getName(), e);
		}
	}

	private void revokePermission(String eventName, Player player) {
		String permission = activePermissions.get(eventName);
		if (!luckPermsEnabled || permission == null)
			return;

		// The player leaves the tracking set only if the revoke call did not throw, so a failed
		// revoke is tried again at deactivation.
		if (revokePermissionByUuid(permission, player.getUniqueId())) {
			Set<UUID> tracked = eventPlayerTracking.get(eventName);
			if (tracked != null) {
				tracked.remove(player.getUniqueId());
			}
			plugin.getLogger()
					.fine("Revoked permission '" + permission + "' from " + player.getName() + " for event " + eventName);
		}
	}

	/**
	 * Returns true once modifyUser has been called without an exception, and false on disabled
	 * LuckPerms or null input.
	 */
	private boolean revokePermissionByUuid(String permission, UUID uuid) {
		if (!luckPermsEnabled || permission == null || uuid == null)
			return false;

		try {
			net.luckperms.api.LuckPerms luckPerms = LuckPermsProvider.get();
			// modifyUser loads, edits and saves the user by UUID, so this works for players who
			// are offline. Only expiring nodes go, so a permanent grant of the same key stays.
			luckPerms.getUserManager().modifyUser(uuid, user -> {
				user.data().clear(NodeType.PERMISSION.predicate(node -> node.getKey().equals(permission) && node.hasExpiry()));
			});
			return true;
		} catch (Exception e) {
			plugin.getLogger().log(Level.WARNING, "Failed to revoke permission from " + uuid, e);
			return false;
		}
	}
}
