/*
 * Tells a player how much time they have left in configured arenas. With exactly one argument it
 * looks up that arena by name and sends one message with its remaining time. With any other number
 * of arguments it lists every complete arena. An arena counts only when the region config holds
 * its world, its center x/y/z/yaw and both corner points' x/y/z. Remaining time comes from a
 * TimeTracker built for the player and region ID, and each failure path plays a bass note with its
 * message.
 */
package me.swift.regiontimedbox.command;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import me.swift.regiontimedbox.RegionTimedBoxPlugin;
import me.swift.regiontimedbox.api.MessageAPI;
import me.swift.regiontimedbox.tracker.TimeTracker;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RegionTimeCmd implements CommandExecutor {

    /**
     * Taken from the plugin's static instance when this executor is created, so that instance must
     * already be set. The message fields below read their text from it once, so those three
     * messages keep the values they had at construction.
     */
    private RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;

    /**
     * Each message falls back to the default text shown when its key is missing from the main
     * config; the %prefix% placeholder is not replaced here.
     */
    private final String
            noPermissionToSeeTimes = plugin.getMainConfig().getOrDefault("Messages.no-permission-to-see-time",
            "%prefix% &cYou don't have permission to see times!"),
            noArenasFound = plugin.getMainConfig().getOrDefault("Messages.no-arenas-found", "&cNo arenas were found!"),
            arenaDoesNotExist = plugin.getMainConfig().getOrDefault("Messages.invalid-arena", "%prefix% &cThe arena you provided doesn't exist!");

    /**
     * Always returns true, so Bukkit never shows the command's usage text. Console and other
     * non-player senders get a plain reply, and players need op or the regiontimedbox.time
     * permission.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.YELLOW + "[" + plugin.getName() + "] " + ChatColor.RED + "Only players can access a region using this command!");
            return true;
        }
        Player player = (Player) sender;
        if (player.isOp() || player.hasPermission("regiontimedbox.time")) {
            // No arguments and more than one argument both fall back to the full list; only
            // exactly one argument selects a single arena.
            if (args.length == 0) {
                listArenaTimes(player);
                return true;
            } else if (args.length == 1) {
                if (plugin.getRegionIDs().isEmpty()) {
                    MessageAPI.send(player, noArenasFound);
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0F, 1.0F);
                    return true;
                }
                String arenaName = args[0];
                // The argument is lowercased before this check. When the name list is empty the
                // check is skipped and the ID loop below decides on its own.
                if (!plugin.getRegionNames().isEmpty() && !plugin.getRegionNames().contains(arenaName.toLowerCase())) {
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0F, 1.0F);
                    MessageAPI.send(player, arenaDoesNotExist);
                    return true;
                }
                // The first positive ID whose name matches the argument, ignoring case, ends the
                // command; for example, the argument ARENA matches a region named arena. IDs of
                // zero or below are never matched.
                for (int regionID : plugin.getRegionIDs()) {
                    if (regionID > 0 && plugin.getRegionName(regionID).equalsIgnoreCase(arenaName)) {
                        String regionName = plugin.getRegionName(regionID);
                        if (regionName.isEmpty()) {
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0F, 1.0F);
                            MessageAPI.send(player, arenaDoesNotExist);
                            return true;
                        }
                        if (!regionName.equalsIgnoreCase(arenaName)) {
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0F, 1.0F);
                            MessageAPI.send(player, arenaDoesNotExist);
                            return true;
                        }
                        // A region is usable only when all of these keys exist under Regions.<id>.
                        // For ID 3 that means Regions.3.world, Regions.3.center.x/y/z/yaw, and
                        // Regions.3.points.1 and .2 with x/y/z each. A matching name with any key
                        // missing is reported as a nonexistent arena.
                        boolean containsWorld = plugin.getRegionConfig().contains("Regions." + regionID + ".world"),
                                containsCenter = plugin.getRegionConfig().contains("Regions." + regionID + ".center.x") && plugin.getRegionConfig().contains("Regions." + regionID + ".center.y") && plugin.getRegionConfig().contains("Regions." + regionID + ".center.z") && plugin.getRegionConfig().contains("Regions." + regionID + ".center.yaw"),
                                containsPoint1 = plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.x") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.y") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.z"),
                                containsPoint2 = plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.x") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.y") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.z");
                        if (containsWorld && containsCenter && containsPoint1 && containsPoint2) {

                            // Positive remaining time is cast to int and formatted by
                            // plugin.timeLeft, while zero or a negative value shows as 0m; %name%
                            // and %time% are replaced in the configured text.
                            String timeLeft = plugin.getMainConfig().getOrDefault("Messages.time-left-in-region", "%prefix% &aYou have &e%time% &aleft in arena &6%name%&a!")
                                    .replace("%name%", regionName)
                                    .replace("%time%",
                                            new TimeTracker(player, regionID).getTimeLeft() > 0
                                                    ? plugin.timeLeft((int) new TimeTracker(player, regionID).getTimeLeft())
                                                    : "0m");
                            MessageAPI.send(player, timeLeft);
                            return true;
                        }
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0F, 1.0F);
                        MessageAPI.send(player, arenaDoesNotExist);
                        return true;
                    }
                }
                // Reached when no positive ID matched the argument; control then falls through to
                // the final return true.
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0F, 1.0F);
                MessageAPI.send(player, arenaDoesNotExist);
            } else {
                listArenaTimes(player);
                return true;
            }
        } else {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0F, 1.0F);
            MessageAPI.send(player, noPermissionToSeeTimes);
        }
        return true;
    }

    /**
     * Sends the header first, so it appears even when no arena follows. Unlike the single-arena
     * lookup, this loop does not skip IDs of zero or below; it skips only empty names and regions
     * that fail the same key check.
     */
    private void listArenaTimes(@NonNull Player player) {
        String arenasListHeader = plugin.getMainConfig().getOrDefault("Messages.list-times-header", "%prefix% &cArena Times:");
        MessageAPI.send(player, arenasListHeader);
        String arenasList = plugin.getMainConfig().getOrDefault("Messages.list-times.format", "&6%id%&7. &b%name% &7(&e%time% &6left&7)");
        if (plugin.getRegionIDs().isEmpty()) {
            MessageAPI.send(player, noArenasFound);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0F, 1.0F);
            return;
        }
        // Holds each ID that produced a line, so the end of the method can tell whether anything
        // was listed.
        List<Integer> validIDs = new ArrayList<>();
        for (int regionID : plugin.getRegionIDs()) {
            String regionName = plugin.getRegionName(regionID);
            if (!regionName.isEmpty()) {
                boolean containsWorld = plugin.getRegionConfig().contains("Regions." + regionID + ".world"),
                        containsCenter = plugin.getRegionConfig().contains("Regions." + regionID + ".center.x") && plugin.getRegionConfig().contains("Regions." + regionID + ".center.y") && plugin.getRegionConfig().contains("Regions." + regionID + ".center.z") && plugin.getRegionConfig().contains("Regions." + regionID + ".center.yaw"),
                        containsPoint1 = plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.x") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.y") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.z"),
                        containsPoint2 = plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.x") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.y") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.z");
                // %id% shows the raw region ID, so the list numbering follows the stored IDs, not
                // a running count.
                String newArenaFormat = arenasList
                        .replace("%id%", String.valueOf(regionID))
                        .replace("%name%", regionName)
                        .replace("%time%",
                                new TimeTracker(player, regionID).getTimeLeft() > 0
                ? plugin.timeLeft((int) new TimeTracker(player, regionID).getTimeLeft())
                : "0m");
                if (containsWorld && containsCenter && containsPoint1 && containsPoint2) {
                    if (!validIDs.contains(regionID)) {
                        validIDs.add(regionID);
                    }
                    MessageAPI.send(player, newArenaFormat);
                }
            }
        }
        // When every region was skipped, the header is followed by the no-arenas message and the
        // error sound.
        if (validIDs.isEmpty()) {
            MessageAPI.send(player, noArenasFound);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0F, 1.0F);
        }
    }
}
