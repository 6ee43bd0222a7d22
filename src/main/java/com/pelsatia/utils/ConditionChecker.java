package com.pelsatia.utils;

import com.pelsatia.managers.HookManager;
import com.pelsatia.models.EventConditions;
import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Stateless helper: every check reads live server state at call time, so the same event can pass
 * on one tick and fail on the next.
 */
public class ConditionChecker {

    /**
     * Check if the conditions for a world event have been met.
     * Note: this overload passes no hook manager, so a configured region filter
     * always fails the check and no region-filter warning is logged.
     *
     * @param event The world event to check
     * @return true if all conditions are met, false otherwise
     */
    public static boolean checkConditions(WorldEvent event) {
        return checkConditions(event, null);
    }

    /**
     * Check if the conditions for a world event have been met
     *
     * @param event The world event to check
     * @param hookManager The hook manager used for region filters, may be null
     * @return true if all conditions are met, false otherwise
     */
    public static boolean checkConditions(WorldEvent event, HookManager hookManager) {
        // A null event is never eligible, while an event with null conditions always is.
        if (event == null) {
            return false;
        }

        EventConditions conditions = event.getConditions();
        if (conditions == null) {
            return true; // No conditions means always valid
        }

        // Check time condition
        if (conditions.hasTimeCondition()) {
            // Time and weather are judged only over the listed worlds when a world list exists, so
            // the world list narrows these checks as well as being its own condition.
            if (!checkTimeCondition(conditions.getTime(), conditions.getWorlds())) {
                return false;
            }
        }

        // Check weather condition
        if (conditions.hasWeatherCondition()) {
            if (!checkWeatherCondition(conditions.getWeather(), conditions.getWorlds())) {
                return false;
            }
        }

        // Check world condition
        if (conditions.hasWorldCondition()) {
            if (!checkWorldCondition(conditions.getWorlds())) {
                return false;
            }
        }

        // Check min players condition
        if (conditions.hasMinPlayersCondition()) {
            if (!checkMinPlayersCondition(conditions.getMinPlayers())) {
                return false;
            }
        }

        // Check max players condition
        if (conditions.hasMaxPlayersCondition()) {
            if (!checkMaxPlayersCondition(conditions.getMaxPlayers())) {
                return false;
            }
        }

        // Check WorldGuard region filter. Fail closed: a configured filter that
        // cannot be evaluated fails the check.
        if (conditions.hasRegionFilter()) {
            // With no hook manager, or WorldGuard absent, a region filter fails the check; the
            // warning is logged only when a hook manager exists to log it.
            if (hookManager == null || !hookManager.isWorldGuardAvailable()) {
                if (hookManager != null) {
                    hookManager.logRegionFilterMissingOnce();
                }
                return false;
            }
            // Region matching runs only after the earlier checks pass, so the per-player region
            // lookups are skipped whenever a cheaper condition already fails.
            if (!checkRegionCondition(conditions, hookManager)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Passes when at least one candidate world is in the requested phase, not all of them. Listed
     * names that match no loaded world are ignored, and if none match the check fails instead of
     * falling back to all worlds.
     */
    private static boolean checkTimeCondition(EventConditions.TimeCondition condition, List<String> worldNames) {
        if (condition == EventConditions.TimeCondition.ANY) {
            return true;
        }

        List<org.bukkit.World> worlds;
        if (worldNames != null && !worldNames.isEmpty()) {
            worlds = new ArrayList<>();
            for (String worldName : worldNames) {
                org.bukkit.World world = Bukkit.getWorld(worldName);
                if (world != null) {
                    worlds.add(world);
                }
            }
            if (worlds.isEmpty()) {
                return false;
            }
        } else {
            worlds = Bukkit.getWorlds();
        }

        for (org.bukkit.World world : worlds) {
            long time = world.getTime();
            // Ticks 0 to 12999 count as day and everything from 13000 up counts as night; for
            // example, time 13000 fails DAY and passes NIGHT.
            boolean isDay = time >= 0 && time < 13000;

            if (condition == EventConditions.TimeCondition.DAY && isDay) {
                return true;
            }
            if (condition == EventConditions.TimeCondition.NIGHT && !isDay) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same world selection as the time check: any single matching world satisfies the condition,
     * and a list with no loaded worlds fails.
     */
    private static boolean checkWeatherCondition(EventConditions.WeatherCondition condition, List<String> worldNames) {
        if (condition == EventConditions.WeatherCondition.ANY) {
            return true;
        }

        List<org.bukkit.World> worlds;
        if (worldNames != null && !worldNames.isEmpty()) {
            worlds = new ArrayList<>();
            for (String worldName : worldNames) {
                org.bukkit.World world = Bukkit.getWorld(worldName);
                if (world != null) {
                    worlds.add(world);
                }
            }
            if (worlds.isEmpty()) {
                return false;
            }
        } else {
            worlds = Bukkit.getWorlds();
        }

        for (org.bukkit.World world : worlds) {
            boolean hasStorm = world.hasStorm();
            boolean isThundering = world.isThundering();
            // Clear means no storm at all, so thundering is never clear. RAIN excludes thunder,
            // and STORM requires thunder.
            boolean isClear = !hasStorm;

            if (condition == EventConditions.WeatherCondition.CLEAR && isClear) {
                return true;
            }
            if (condition == EventConditions.WeatherCondition.RAIN && hasStorm && !isThundering) {
                return true;
            }
            if (condition == EventConditions.WeatherCondition.STORM && isThundering) {
                return true;
            }
        }

        return false;
    }

    /**
     * Satisfied when at least one online player stands in a listed world, with names compared
     * case-insensitively. With nobody online it fails.
     */
    private static boolean checkWorldCondition(List<String> worldNames) {
        if (worldNames == null || worldNames.isEmpty()) {
            return true;
        }

        for (org.bukkit.entity.Player player : Bukkit.getOnlinePlayers()) {
            String worldName = player.getWorld().getName();
            for (String requiredWorld : worldNames) {
                if (worldName.equalsIgnoreCase(requiredWorld)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Passes when any online player both stands in an allowed world (if a world list exists) and
     * matches the allowed/denied region filter.
     */
    private static boolean checkRegionCondition(EventConditions conditions, HookManager hookManager) {
        for (org.bukkit.entity.Player player : Bukkit.getOnlinePlayers()) {
            Location location = player.getLocation();

            if (conditions.hasWorldCondition() && !conditions.appliesToWorld(location.getWorld().getName())) {
                continue;
            }

            if (hookManager.matchesRegionFilter(location, conditions.getRegions(), conditions.getDeniedRegions())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both player bounds are inclusive; for example, minPlayers 3 passes with exactly 3 online.
     */
    private static boolean checkMinPlayersCondition(int minPlayers) {
        return Bukkit.getOnlinePlayers().size() >= minPlayers;
    }

    private static boolean checkMaxPlayersCondition(int maxPlayers) {
        return Bukkit.getOnlinePlayers().size() <= maxPlayers;
    }
}
