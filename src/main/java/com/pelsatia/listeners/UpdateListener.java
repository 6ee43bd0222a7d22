package com.pelsatia.listeners;

import com.pelsatia.WorldEventsPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Tells operators and admins about a newer version, now and when they join later.
 */
public class UpdateListener implements Listener {

    private final WorldEventsPlugin plugin;
    private String downloadUrl;
    // Set from the update check's callback, which may run off the main thread.
    private volatile String latestVersion;

    public UpdateListener(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    /**
     * Sends nothing until setLatestVersion has been given a value.
     */
    public void notifyOnlineOperators() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            notifyIfOperator(player);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        notifyIfOperator(event.getPlayer());
    }

    private void notifyIfOperator(Player player) {
        // Nothing is sent until a newer version has been found.
        if (latestVersion == null || !(player.isOp() || player.hasPermission("worldevents.admin"))) {
            return;
        }
        // § codes are legacy colour codes.
        player.sendMessage("§6[World Events] §eA new version is available: §f" + latestVersion
                + " §7(current: " + plugin.getPluginMeta().getVersion() + ")");
        // The link line is sent only when a URL was set.
        if (downloadUrl != null) {
            player.sendMessage("§6[World Events] §eDownload it at: §f" + downloadUrl);
        }
    }
}
