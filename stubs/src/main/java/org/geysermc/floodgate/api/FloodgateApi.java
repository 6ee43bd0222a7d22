// Stand-in for the Floodgate API: org.geysermc.floodgate.api.FloodgateApi, tells Bedrock players (joined through Geyser) apart.
package org.geysermc.floodgate.api;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FloodgateApi {
    private static FloodgateApi instance = new FloodgateApi();
    private final Set<UUID> players = ConcurrentHashMap.newKeySet();

    public static FloodgateApi getInstance() {
        return instance;
    }

    /** Stand-in only: a fresh instance that knows no Bedrock players (a new server run). */
    public static FloodgateApi reset() {
        return instance = new FloodgateApi();
    }

    public boolean isFloodgatePlayer(UUID uuid) {
        return players.contains(uuid);
    }
}
