/*
 * Gatekeeps teleports into configured regions. For each region ID, it checks whether the
 * destination lies in that region's world and bounds. Entry is cancelled, with a bass note and a
 * message, if the region is locked for the player, the access permission is missing, or, for
 * non-bypassing players, no time remains. Otherwise the region's sound, title and message are
 * scheduled one second later. The message templates are read from the main config once, when the
 * listener is built.
 */
package me.swift.regiontimedbox.listener;

import lombok.NonNull;

import me.swift.regiontimedbox.RegionTimedBoxPlugin;
import me.swift.regiontimedbox.api.MessageAPI;
import me.swift.regiontimedbox.tracker.TimeTracker;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scheduler.BukkitRunnable;

@SuppressWarnings("WeakerAccess")
public class TeleportHandler implements Listener {

    /**
     * Field initializers run in declaration order, so this must stay above the message fields,
     * which call plugin.getMainConfig() while they are initialized.
     */
    private RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;

    // The config messages needed for this listener
    private final String noPermissionToEnterRegion = plugin.getMainConfig().getOrDefault("Messages.no-permission-to-access-region",
            "%prefix% &cYou can't access this region!");
    private final String teleportedToRegion = plugin.getMainConfig().getOrDefault("Messages.teleported-to-region",
            "%prefix% &aYou've teleported to arena &6%name%&a! Starting timer now!");
    private final String noTimeRemaining = plugin.getMainConfig().getOrDefault("Messages.no-time-remaining",
            "%prefix% &cYou don't have any time remaining for arena &e%name%&c!");

    /**
     * Listens for when a player teleports
     *
     * @param e the event
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent e) {
        @NonNull Player player = e.getPlayer();

        // Regions are visited in the order getRegionIDs returns them; a denial breaks out of the
        // loop, but an allowed entry does not, so overlapping regions each schedule their own
        // feedback.
        for (int regionID : plugin.getRegionIDs()) {
            // IDs of zero or below are never treated as regions.
            if (regionID <= 0) continue;

            // isPlayerInsideRegion leaves the destination's own world to the caller.
            if (!e.getTo().getWorld().getName().equals(plugin.getRegionWorld(regionID).getName())
                    || !plugin.isPlayerInsideRegion(e.getTo(),
                    plugin.getRegionWorld(regionID),
                    plugin.getRegionPoint(regionID, 1),
                    plugin.getRegionPoint(regionID, 2)))
                continue;

            // If the teleport destination is inside the region
            if (plugin.isPlayerInsideRegion(e.getTo(),
                    plugin.getRegionWorld(regionID),
                    plugin.getRegionPoint(regionID, 1),
                    plugin.getRegionPoint(regionID, 2))) {

                // If the player doesn't have this region unlocked
                if (plugin.isRegionLockedForPlayer(player, regionID)) {
                    // Checks run in this order: lock, then permission, then time. A locked region
                    // therefore shows the no-permission text even to players who also lack time.
                    e.setCancelled(true);
                    // The sound plays where the player stands now, since the cancelled teleport
                    // leaves them at the origin.
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                    MessageAPI.send(player, noPermissionToEnterRegion);
                    break;
                }

                // If the player doesn't have permission to access this region
                if (!player.hasPermission("regiontimedbox.access")) {
                    e.setCancelled(true);
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                    MessageAPI.send(player, noPermissionToEnterRegion);
                    break;
                }

                // If the player can't bypass the region, they need time left to enter
                if (!plugin.canPlayerBypassRegion(player)) {
                    // A tracker is built fresh for this player and region on each teleport; entry
                    // needs both a recorded time and an amount above zero.
                    TimeTracker timeTracked = new TimeTracker(player, regionID);
                    if (!timeTracked.hasTimeLeft() || timeTracked.getTimeLeft() <= 0) {
                        e.setCancelled(true);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                        String newTimeRemaining = noTimeRemaining.replace("%name%", plugin.getRegionName(regionID));
                        MessageAPI.send(player, newTimeRemaining);

                        // Each configured line is sent as its own message, after the no-time
                        // notice.
                        for(String timeInfo : plugin.getMainConfig().getStringList("Messages.gain-time-info")) {
                            MessageAPI.send(player, timeInfo);
                        }
                        break;
                    }

                    // The feedback runs 20 ticks later, about one second at the normal 20 ticks
                    // per second, as a scheduled task outside the event; the anonymous task
                    // captures player and regionID.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            String newTeleportedToRegion = teleportedToRegion.replace("%name%", plugin.getRegionName(regionID));
                            MessageAPI.send(player, newTeleportedToRegion);
                            plugin.sendRegionSound(player, regionID);
                            plugin.sendRegionTitle(player, regionID);
                            plugin.sendRegionMessage(player, regionID);
                        }
                    }.runTaskLater(plugin, 20L);
                } else {
                    // Bypassing players skip the time check and the teleported-to-region text, but
                    // still get the region's sound, title and message after the same delay.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            plugin.sendRegionSound(player, regionID);
                            plugin.sendRegionTitle(player, regionID);
                            plugin.sendRegionMessage(player, regionID);
                        }
                    }.runTaskLater(plugin, 20L);
                }
            }
        }
    }
}
