package com.pelsatia.utils;

import java.util.List;
import java.util.function.Predicate;

/**
 * Pure logic for include/exclude region lists (no Bukkit).
 */
public final class RegionFilterLogic {

    private RegionFilterLogic() {
    }

    /**
     * Blank and null entries are dropped first, so a list holding only blanks counts as no filter.
     */
    public static boolean hasRegionFilter(List<String> includeRegions, List<String> excludeRegions) {
        List<String> inc = normalizeList(includeRegions);
        List<String> exc = normalizeList(excludeRegions);
        return !inc.isEmpty() || !exc.isEmpty();
    }

    /**
     * Decides whether an entity is allowed based on region names (empty list = no restriction for that clause).
     * Exclude list is checked first; then include list (if non-empty) must match.
     *
     * @param includeRegions allowed-only list (may be null or empty)
     * @param excludeRegions blocked list (may be null or empty)
     * @param regionMatcher  true if the specified region name contains an entity (or equivalent)
     */
    public static boolean matches(
            List<String> includeRegions,
            List<String> excludeRegions,
            Predicate<String> regionMatcher) {
        List<String> inc = normalizeList(includeRegions);
        List<String> exc = normalizeList(excludeRegions);

        if (inc.isEmpty() && exc.isEmpty()) {
            return true;
        }

        // Exclude wins: a region listed in both lists still rejects the entity.
        for (String region : exc) {
            if (regionMatcher.test(region)) {
                return false;
            }
        }

        if (!inc.isEmpty()) {
            for (String region : inc) {
                if (regionMatcher.test(region)) {
                    return true;
                }
            }
            // A non-empty include list with no matching region rejects, even though nothing was
            // excluded.
            return false;
        }

        return true;
    }

    /**
     * Returns an immutable list; entries are trimmed, so " spawn " and "spawn" test the same
     * region.
     */
    private static List<String> normalizeList(List<String> regionList) {
        if (regionList == null || regionList.isEmpty()) {
            return List.of();
        }
        return regionList.stream()
                .filter(s -> s != null && !s.isBlank())
                .map(String::trim)
                .toList();
    }
}
