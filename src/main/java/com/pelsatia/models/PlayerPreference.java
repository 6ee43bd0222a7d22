/*
 * Holds one player's two on/off switches, notifications and boss bar, keyed by a player UUID that
 * is required and cannot be changed afterwards. The shorter constructors chain down to the
 * three-argument one, and any flag left out defaults to true. The toggle methods flip a flag and
 * hand back its new value.
 */
package com.pelsatia.models;

import java.util.UUID;

/**
 * Represents a player's preferences for WorldEvents notifications and features
 */
public class PlayerPreference {
    
    private final UUID playerId;
    private boolean notificationsEnabled;
    private boolean bossBarEnabled;
    
    public PlayerPreference(UUID playerId, boolean notificationsEnabled, boolean bossBarEnabled) {
        // Both shorter constructors delegate here, so this null check covers every way an instance
        // is built.
        if (playerId == null) {
            throw new IllegalArgumentException("Player ID cannot be null");
        }
        this.playerId = playerId;
        this.notificationsEnabled = notificationsEnabled;
        this.bossBarEnabled = bossBarEnabled;
    }
    
    public PlayerPreference(UUID playerId, boolean notificationsEnabled) {
        this(playerId, notificationsEnabled, true);
    }
    
    public PlayerPreference(UUID playerId) {
        this(playerId, true, true);
    }
    
    public UUID getPlayerId() {
        return playerId;
    }
    
    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }
    
    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }
    
    /**
     * Returns the value after the flip, so a caller can report the new state without a second
     * read; a flag that was true becomes false, and false is returned.
     */
    public boolean toggleNotifications() {
        this.notificationsEnabled = !this.notificationsEnabled;
        return this.notificationsEnabled;
    }
    
    public boolean isBossBarEnabled() {
        return bossBarEnabled;
    }
    
    public void setBossBarEnabled(boolean bossBarEnabled) {
        this.bossBarEnabled = bossBarEnabled;
    }
    
    public boolean toggleBossBar() {
        this.bossBarEnabled = !this.bossBarEnabled;
        return this.bossBarEnabled;
    }
    
    /**
     * The string shows the player ID and the notification flag only.
     */
    @Override
    public String toString() {
        return "PlayerPreference{" +
                "playerId=" + playerId +
                ", notificationsEnabled=" + notificationsEnabled +
                '}';
    }
}
