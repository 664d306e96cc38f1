/*
 * Bukkit listener that ties per-player data to the connection: on join it registers the player's
 * data and, for operators or holders of the admin permission, asks an update checker for the
 * latest version and tells them when it differs; on kick or quit it saves that data.
 */
package me.swift.regiontimedbox.listener;

import lombok.NonNull;

import me.swift.regiontimedbox.RegionTimedBoxPlugin;
import me.swift.regiontimedbox.api.MessageUtil;
import me.swift.regiontimedbox.api.UpdateChecker;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

@SuppressWarnings("deprecation")
public class JoinHandler implements Listener {

    /**
     * Read once when the listener is constructed, so the static plugin reference must already be
     * set by then, or every handler would hit a null plugin.
     */
    private RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;

    /**
     * Listens for a player joining the server
     *
     * @param e the event
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) {
        @NonNull Player player = e.getPlayer();
        plugin.registerData(player);

        // Data is registered before this check, so every joining player gets it; only operators or
        // admin-permission holders go on to the version check.
        if(!player.isOp() && !player.hasPermission("regiontimedbox.admin")) return;

        new UpdateChecker(plugin, 84465).getVersion(version -> {
            // Runs whenever the checker hands back a version; the notice goes out whenever the
            // fetched string differs from the running version, ignoring case.
            if (!plugin.getDescription().getVersion().equalsIgnoreCase(version)) {
                player.sendMessage(MessageUtil.color("&e[" + plugin.getName() + "] "
                        + "&aThere is a new update available for version &b" + version + "&a!"));
            }
        });
    }

    /**
     * Listens for a player getting kicked from the server
     *
     * @param e the event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKick(PlayerKickEvent e) {
        @NonNull Player player = e.getPlayer();
        // Because of ignoreCancelled, a kick that another listener cancels saves nothing here.
        plugin.saveData(player);
    }

    /**
     * Listens for a player quitting the server
     *
     * @param e the event
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent e) {
        @NonNull Player player = e.getPlayer();
        plugin.saveData(player);
    }
}
