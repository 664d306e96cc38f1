/*
 * Handles a player command that either lists arenas or teleports the player to one by name. Zero
 * arguments or more than one list every region that has a name, a world, a center and both corner
 * points, sending each as a clickable line. One argument picks the first region whose name
 * matches, ignoring case. The player is then teleported to that region's center if the region is
 * complete and not locked for them, and if they have time left or may bypass the time check. Every
 * refusal plays a bass note and sends a configured message.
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
import org.bukkit.event.player.PlayerTeleportEvent;

public class RegionTeleportCmd implements CommandExecutor
{

    private RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;

    /**
     * Read once when the executor is built, so later config changes reach these messages only
     * through a new instance. %prefix% is filled in later by MessageAPI.
     */
    private final String noPermissionToSeeRegions = plugin.getMainConfig().getOrDefault("Messages.no-permission-to-see-region", "%prefix% &cYou don't have permission to see regions!");
    private final String noPermissionToEnterRegion = plugin.getMainConfig().getOrDefault("Messages.no-permission-to-access-region", "%prefix% &cYou can't access this region!");
    private final String noArenasFound = plugin.getMainConfig().getOrDefault("Messages.no-arenas-found", "&cNo arenas were found!");
    private final String noTimeRemaining = plugin.getMainConfig().getOrDefault("Messages.no-time-remaining", "%prefix% &cYou don't have any time remaining for arena &e%name%&c!");
    private final String arenaDoesNotExist = plugin.getMainConfig().getOrDefault("Messages.invalid-arena", "%prefix% &cThe arena you provided doesn't exist!");

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        // The console and other non-player senders are turned away because the command teleports
        // the sender.
        if(!(sender instanceof Player))
        {
            sender.sendMessage(ChatColor.YELLOW + "[" + plugin.getName() + "] " + ChatColor.RED + "Only players can access a region using this command!");
            return true;
        }
        else
        {
            final Player player = (Player) sender;

            // Either op or regiontimedbox.access is enough; without one of them the player gets
            // only the refusal message, not a list.
            if(!player.isOp() && !player.hasPermission("regiontimedbox.access"))
            {
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                MessageAPI.send(player, noPermissionToSeeRegions);
            }
            else
            {
                if(args.length == 0)
                {
                    listArenas(player);
                    return true;
                }
                // Exactly one argument selects an arena. More than one falls to the listing branch
                // further down.
                if(args.length == 1)
                {
                    if(!plugin.getRegionIDs().isEmpty())
                    {
                        final String teleportedArena = args[0];
                        // Rejects early only when the name list is non-empty and lacks the
                        // lower-cased argument. If the list is empty, the loop below still
                        // searches by each region's stored name.
                        if(!plugin.getRegionNames().isEmpty() && !plugin.getRegionNames().contains(teleportedArena.toLowerCase()))
                        {
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                            MessageAPI.send(player, arenaDoesNotExist);
                        }
                        else
                        {
                            for(final int regionID : plugin.getRegionIDs())
                            {
                                // IDs of zero or below are skipped during the name search.
                                if (regionID <= 0)
                                    continue;

                                // The first region whose name matches wins; every path through it
                                // returns. If no region matches, the arena is reported as missing.
                                if (plugin.getRegionName(regionID).equalsIgnoreCase(teleportedArena))
                                {
                                    final String regionName = plugin.getRegionName(regionID);

                                    // A stored name that is empty counts as a missing arena.
                                    if (regionName.isEmpty())
                                    {
                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                                        MessageAPI.send(player, arenaDoesNotExist);
                                        return true;
                                    }

                                    if (!regionName.equalsIgnoreCase(teleportedArena))
                                    {
                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                                        MessageAPI.send(player, arenaDoesNotExist);
                                        return true;
                                    }

                                    // A region is usable only when the world, the center x, y, z
                                    // and yaw, and the x, y and z of both points all exist.
                                    // listArenas applies the same test, so only listed arenas can
                                    // be entered.
                                    boolean containsWorld = plugin.getRegionConfig().contains("Regions." + regionID + ".world");
                                    boolean containsCenter = plugin.getRegionConfig().contains("Regions." + regionID + ".center.x") &&
                                            plugin.getRegionConfig().contains("Regions." + regionID + ".center.y") &&
                                            plugin.getRegionConfig().contains("Regions." + regionID + ".center.z") &&
                                            plugin.getRegionConfig().contains("Regions." + regionID + ".center.yaw");
                                    boolean containsPoint1 = plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.x") &&
                                            plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.y") &&
                                            plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.z");
                                    boolean containsPoint2 = plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.x") &&
                                            plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.y") &&
                                            plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.z");

                                    if (!containsWorld || !containsCenter || !containsPoint1 || !containsPoint2)
                                    {
                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                                        MessageAPI.send(player, arenaDoesNotExist);
                                        return true;
                                    }

                                    // The lock check comes before the time check, so a locked
                                    // region is refused even for a player who has time left.
                                    if (plugin.isRegionLockedForPlayer(player, regionID))
                                    {
                                        MessageAPI.send(player, noPermissionToEnterRegion);
                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                                        return true;
                                    }
                                    else
                                    {
                                        // Players who may bypass skip the time check and go
                                        // straight to the teleport.
                                        if (!plugin.canPlayerBypassRegion(player)) {
                                            // Either no recorded time or a remaining amount of
                                            // zero or less is enough to refuse.
                                            if (!new TimeTracker(player, regionID).hasTimeLeft() || new TimeTracker(player, regionID).getTimeLeft() <= 0) {
                                                // After the refusal, every line of
                                                // Messages.gain-time-info is sent as well.
                                                String newTimeRemaining = noTimeRemaining.replace("%name%", plugin.getRegionName(regionID));
                                                MessageAPI.send(player, newTimeRemaining);
                                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                                                for (String timeInfo : plugin.getMainConfig().getStringList("Messages.gain-time-info")) {
                                                    MessageAPI.send(player, timeInfo);
                                                }
                                                return true;
                                            }
                                        }
                                        // Teleports with cause PLUGIN, which lets event listeners
                                        // tell this move apart from other teleports.
                                        player.teleport(plugin.getRegionCenter(regionID), PlayerTeleportEvent.TeleportCause.PLUGIN);
                                        return true;
                                    }
                                }
                            }
                            // Reached only when no region with an ID above zero has a matching
                            // name.
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                            MessageAPI.send(player, arenaDoesNotExist);
                        }
                    }
                    else
                    {
                        // No region IDs exist at all, so nothing can match.
                        MessageAPI.send(player, noArenasFound);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                    }
                }
                else {
                    // More than one argument is handled the same way as none.
                    listArenas(player);
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Sends the header and then one formatted line per complete, named region. If none qualifies,
     * it adds the no-arenas message and a bass note.
     */
    private void listArenas(@NonNull Player player)
    {
        // The header is sent before any region is checked, so it appears even when the no-arenas
        // message follows.
        final String arenasListHeader = plugin.getMainConfig().getOrDefault("Messages.list-arenas-header", "%prefix% &eArena List:");

        MessageAPI.send(player, arenasListHeader);

        // The default format carries the json markers, so MessageAPI sends each line as a
        // clickable component running "/arena <name>" with hover text.
        final String arenasList = plugin.getMainConfig().getOrDefault("Messages.list-arenas.format", "&6%id%&7. &b%name% ['json|hover=&aTeleport to &6%name%&a!|json|run=/arena %name%']&a&l[CLICK TO TELEPORT][/json]");

        if(!plugin.getRegionIDs().isEmpty())
        {
            final List<Integer> validIDs = new ArrayList<>();

            // Unlike the teleport search, IDs of zero or below are not skipped here; only the name
            // and key checks filter.
            for(final int regionID : plugin.getRegionIDs())
            {
                final String regionName = plugin.getRegionName(regionID);

                // Regions without a name are left out, since they could not be chosen by name.
                if(regionName.isEmpty())
                    continue;

                boolean containsWorld = plugin.getRegionConfig().contains("Regions." + regionID + ".world");
                boolean containsCenter = plugin.getRegionConfig().contains("Regions." + regionID + ".center.x") &&
                                        plugin.getRegionConfig().contains("Regions." + regionID + ".center.y") &&
                                        plugin.getRegionConfig().contains("Regions." + regionID + ".center.z") &&
                                        plugin.getRegionConfig().contains("Regions." + regionID + ".center.yaw");
                boolean containsPoint1 = plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.x") &&
                                        plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.y") &&
                                        plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.z");
                boolean containsPoint2 = plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.x") &&
                                        plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.y") &&
                                        plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.z");

                // For ID 3 named Pit, %id% becomes "3" and %name% becomes "Pit". This line is
                // built before the completeness check and is simply discarded if the check fails.
                String newArenaFormat = arenasList.replace("%id%", String.valueOf(regionID)).replace("%name%", regionName);

                if(!containsWorld || !containsCenter || !containsPoint1 || !containsPoint2)
                    continue;

                // validIDs only records whether anything was listed; the empty test below relies
                // on it.
                if(!validIDs.contains(regionID))
                    validIDs.add(regionID);

                MessageAPI.send(player, newArenaFormat);
            }

            // Every region failed the name or key checks, so only the header was shown so far.
            if(validIDs.isEmpty())
            {
                MessageAPI.send(player, noArenasFound);
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
            }
        }
        else
        {
            // There are no region IDs at all.
            MessageAPI.send(player, noArenasFound);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
        }
    }

}
