/*
 * Handles the admin command by switching on the lower-cased first argument; most subcommands write
 * straight into the region or main config the plugin holds, and every reply goes through send or
 * refuse. Region subcommands share getRegionID, which checks the argument count and that args[1]
 * names an existing region before anything is written, so a refused call changes nothing.
 * Subcommands that need a location first pass isPlayer, and the casts to Player after it rely on
 * that check. Each message key falls back to a built-in default text when config.yml lacks it.
 */
package me.swift.regiontimedbox.command;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.swift.regiontimedbox.RegionTimedBoxPlugin;
import me.swift.regiontimedbox.api.MessageAPI;
import me.swift.regiontimedbox.api.MessageUtil;
import me.swift.regiontimedbox.tracker.TimeTracker;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The admin command: builds the regions in regions.yml, sets the spawn in config.yml and grants
 * time. Players need op or regiontimedbox.admin; the console may use every subcommand that does
 * not take the sender's location. Messages are read when they are sent, so a reload reaches them.
 * Every path returns true, so Bukkit never prints the usage text.
 */
public class RegionAdminCmd implements CommandExecutor
{

    /**
     * Read from the static field when the executor is constructed, so that field must already be
     * set when this command is created.
     */
    private RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        // Only players are checked here; the console and other non-player senders always pass.
        if (sender instanceof Player && !sender.isOp() && !sender.hasPermission("regiontimedbox.admin"))
        {
            refuse(sender, plugin.getMainConfig().getOrDefault("Messages.admin-no-permission", "%prefix% &cYou don't have permission to use this command!"));
            return true;
        }

        // No argument or an unknown subcommand shows help page 1.
        switch (args.length == 0 ? "" : args[0].toLowerCase())
        {
            // The page is passed on as typed, and sendHelp refuses anything that is not an
            // existing page number.
            case "help":
            case "?":
            {
                sendHelp(sender, args.length > 1 ? args[1] : "1");
                break;
            }
            case "reload":
            {
                // A deleted file is created again from the defaults in the jar.
                if (!new File(plugin.getDataFolder(), "config.yml").exists()) plugin.createMainConfig();
                else plugin.loadMainConfig();
                // Each file is handled on its own, so one can be recreated from the defaults while
                // the other is reloaded.
                if (!new File(plugin.getDataFolder(), "regions.yml").exists()) plugin.createRegionConfig();
                else plugin.loadRegionConfig();
                send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-reloaded", "%prefix% &aReloaded config.yml and regions.yml!"));
                break;
            }
            case "createregion":
            {
                if (args.length < 2)
                {
                    usage(sender, args[0] + " <name>");
                    break;
                }
                // The new ID is one above the highest existing ID: IDs 1, 2 and 5 give 6, and no
                // regions give 1. A deleted ID is only reused when it was the highest.
                final int regionID = plugin.getRegionIDs().stream().max(Integer::compare).orElse(0) + 1;
                // The console stands in no world, so it takes the first world Bukkit lists.
                final String world = sender instanceof Player ? ((Player) sender).getWorld().getName() : Bukkit.getWorlds().get(0).getName();
                // Only args[1] becomes the name, so words after it are dropped; points, centre and
                // settings are left for the later subcommands.
                plugin.getRegionConfig().set("Regions." + regionID + ".name", args[1]);
                plugin.getRegionConfig().set("Regions." + regionID + ".world", world);
                plugin.getRegionConfig().set("Regions." + regionID + ".locked", false);
                send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-region-created", "%prefix% &aCreated region &6%name% &awith the ID &e%id%&a!")
                        .replace("%id%", String.valueOf(regionID)).replace("%name%", args[1]));
                break;
            }
            case "deleteregion":
            case "removeregion":
            {
                final Integer regionID = getRegionID(sender, args, 2, "<id>");
                if (regionID != null)
                {
                    // Removes the region's whole section, points and settings included.
                    plugin.getRegionConfig().remove("Regions." + regionID);
                    send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-region-deleted", "%prefix% &aDeleted region &e%id%&a!").replace("%id%", String.valueOf(regionID)));
                }
                break;
            }
            case "listregions":
            {
                if (plugin.getRegionIDs().isEmpty())
                {
                    refuse(sender, plugin.getMainConfig().getOrDefault("Messages.admin-no-regions", "%prefix% &cThere are no regions!"));
                    break;
                }
                send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-list-regions-header", "%prefix% &eRegion List:"));
                final String format = plugin.getMainConfig().getOrDefault("Messages.admin-list-regions-format", "&6%id%&7. &b%name% &7(world &e%world%&7, locked &e%locked%&7)");
                // Each row is filled from the plugin's getters, so it shows what the plugin reads
                // rather than the raw config text.
                for (final int regionID : plugin.getRegionIDs())
                    send(sender, format.replace("%id%", String.valueOf(regionID)).replace("%world%", plugin.getRegionWorld(regionID).getName())
                            .replace("%locked%", String.valueOf(plugin.isRegionLocked(regionID))).replace("%name%", plugin.getRegionName(regionID)));
                break;
            }
            case "getregion":
            case "getregioninfo":
            case "getregiondata":
            case "getregionarea":
            case "getregionstatus":
            {
                final Integer regionID = getRegionID(sender, args, 2, "<id>");
                if (regionID != null)
                    sendRegionInfo(sender, regionID);
                break;
            }
            case "setname":
            case "rename":
            case "setregionname":
            {
                // Only args[2] becomes the name; further words are ignored.
                final Integer regionID = getRegionID(sender, args, 3, "<id> <name>");
                if (regionID != null)
                {
                    plugin.getRegionConfig().set("Regions." + regionID + ".name", args[2]);
                    valueSet(sender, regionID, "name", args[2]);
                }
                break;
            }
            case "setworld":
            case "setregionworld":
            {
                // isPlayer runs first, so the console gets the players-only refusal before any
                // usage or ID check, and the null regionID skips the body.
                final Integer regionID = isPlayer(sender) ? getRegionID(sender, args, 2, "<id>") : null;
                if (regionID != null)
                {
                    final String world = ((Player) sender).getWorld().getName();
                    plugin.getRegionConfig().set("Regions." + regionID + ".world", world);
                    valueSet(sender, regionID, "world", world);
                }
                break;
            }
            case "setpoint":
            case "setregionpoint":
            {
                final Integer regionID = isPlayer(sender) ? getRegionID(sender, args, 3, "<id> <1|2>") : null;
                if (regionID != null)
                {
                    // Checked after the ID, so a wrong ID is reported before a wrong point number.
                    if (!args[2].equals("1") && !args[2].equals("2"))
                    {
                        usage(sender, args[0] + " <id> <1|2>");
                        break;
                    }
                    final Location location = ((Player) sender).getLocation();
                    final String point = "Regions." + regionID + ".points." + args[2];
                    // Block coordinates are stored, so corners are whole blocks; no world is
                    // stored with a point, the region keeps the world from createregion or
                    // setworld.
                    plugin.getRegionConfig().set(point + ".x", location.getBlockX());
                    plugin.getRegionConfig().set(point + ".y", location.getBlockY());
                    plugin.getRegionConfig().set(point + ".z", location.getBlockZ());
                    valueSet(sender, regionID, "point " + args[2], location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ());
                }
                break;
            }
            case "setcenter":
            case "setmiddle":
            case "setregionmiddle":
            case "setregioncenter":
            {
                final Integer regionID = isPlayer(sender) ? getRegionID(sender, args, 2, "<id>") : null;
                if (regionID != null)
                {
                    final Location location = ((Player) sender).getLocation();
                    // The same adjusted yaw is both stored and shown in the reply, so the admin
                    // sees exactly what was saved.
                    final float yaw = plugin.getImprovedYaw(location.getYaw());
                    plugin.getRegionConfig().set("Regions." + regionID + ".center.x", location.getBlockX());
                    plugin.getRegionConfig().set("Regions." + regionID + ".center.y", location.getBlockY());
                    plugin.getRegionConfig().set("Regions." + regionID + ".center.z", location.getBlockZ());
                    plugin.getRegionConfig().set("Regions." + regionID + ".center.yaw", yaw);
                    valueSet(sender, regionID, "center", location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ() + ", yaw " + yaw);
                }
                break;
            }
            case "setspawn":
            {
                if (isPlayer(sender))
                {
                    final String world = ((Player) sender).getWorld().getName();
                    final Location location = ((Player) sender).getLocation();
                    final float yaw = plugin.getImprovedYaw(location.getYaw());
                    // Unlike a region centre, the spawn goes into config.yml and carries its own
                    // world.
                    plugin.getMainConfig().set("Data.spawn-location.world", world);
                    plugin.getMainConfig().set("Data.spawn-location.x", location.getBlockX());
                    plugin.getMainConfig().set("Data.spawn-location.y", location.getBlockY());
                    plugin.getMainConfig().set("Data.spawn-location.z", location.getBlockZ());
                    plugin.getMainConfig().set("Data.spawn-location.yaw", yaw);
                    send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-spawn-set", "%prefix% &aSpawn set to &6%value%&a!")
                            .replace("%value%", world + ", " + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ() + ", yaw " + yaw));
                }
                break;
            }
            case "lock":
            case "unlock":
            {
                final Integer regionID = getRegionID(sender, args, 2, "<id>");
                if (regionID != null)
                {
                    // The typed subcommand decides the value, so lock and unlock share one path.
                    final boolean locked = args[0].equalsIgnoreCase("lock");
                    plugin.getRegionConfig().set("Regions." + regionID + ".locked", locked);
                    valueSet(sender, regionID, "locked", String.valueOf(locked));
                }
                break;
            }
            case "setsound":
            case "setregionsound":
            {
                final Integer regionID = getRegionID(sender, args, 3, "<id> <sound>");
                if (regionID != null)
                {
                    // Upper-cased so that entity_wither_death matches ENTITY_WITHER_DEATH; only
                    // names in the plugin's sound list are accepted, and the upper-case name is
                    // stored.
                    final String sound = args[2].toUpperCase();
                    if (plugin.getSoundList().stream().noneMatch(validSound -> validSound.name().equals(sound)))
                    {
                        refuse(sender, plugin.getMainConfig().getOrDefault("Messages.admin-invalid-sound", "%prefix% &e%sound% &cisn't a valid sound!").replace("%sound%", args[2]));
                        break;
                    }
                    plugin.getRegionConfig().set("Regions." + regionID + ".settings.sound", sound);
                    valueSet(sender, regionID, "sound", sound);
                }
                break;
            }
            case "settitle":
            case "setregiontitle":
            case "setsubtitle":
            case "setregionsubtitle":
            {
                final Integer regionID = getRegionID(sender, args, 3, "<id> <text>");
                if (regionID != null)
                {
                    // Both aliases ending in subtitle write the subtitle; the other two write the
                    // title.
                    final String setting = args[0].toLowerCase().endsWith("subtitle") ? "subtitle" : "title";
                    // Every word from args[2] on is joined with single spaces, so "settitle 1
                    // &aWelcome to %name%" stores "&aWelcome to %name%" with its placeholder as
                    // typed.
                    final String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                    plugin.getRegionConfig().set("Regions." + regionID + ".settings." + setting, text);
                    valueSet(sender, regionID, setting, text);
                }
                break;
            }
            case "addmessage":
            case "addregionmessage":
            {
                final Integer regionID = getRegionID(sender, args, 3, "<id> <text>");
                if (regionID != null)
                {
                    // A new list is built from the stored lines and written back whole; the
                    // reply's line number is the new size, so adding a third line reports 3.
                    final List<String> messages = new ArrayList<>(plugin.getRegionConfig().getStringList("Regions." + regionID + ".settings.message"));
                    messages.add(String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                    plugin.getRegionConfig().set("Regions." + regionID + ".settings.message", messages);
                    send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-message-added", "%prefix% &aAdded message line &e%line% &ato region &e%id%&a!")
                            .replace("%id%", String.valueOf(regionID)).replace("%line%", String.valueOf(messages.size())));
                }
                break;
            }
            case "removemessage":
            case "removeregionmessage":
            case "deletemessage":
            case "deleteregionmessage":
            {
                final Integer regionID = getRegionID(sender, args, 3, "<id> <line>");
                if (regionID != null)
                {
                    final List<String> messages = new ArrayList<>(plugin.getRegionConfig().getStringList("Regions." + regionID + ".settings.message"));
                    // Lines count from 1; with two lines stored, 0, 3 and a non-number are all
                    // refused.
                    final Integer line = parseInt(args[2]);
                    if (line == null || line < 1 || line > messages.size())
                    {
                        refuse(sender, plugin.getMainConfig().getOrDefault("Messages.admin-invalid-line", "%prefix% &cRegion &e%id% &chas no message line &e%line%&c!")
                                .replace("%id%", String.valueOf(regionID)).replace("%line%", args[2]));
                        break;
                    }
                    // Line 1 is the first entry of the list.
                    messages.remove(line - 1);
                    plugin.getRegionConfig().set("Regions." + regionID + ".settings.message", messages);
                    send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-message-removed", "%prefix% &aRemoved message line &e%line% &afrom region &e%id%&a!")
                            .replace("%id%", String.valueOf(regionID)).replace("%line%", String.valueOf(line)));
                }
                break;
            }
            case "addtime":
            case "removetime":
            case "gettime":
            {
                // gettime takes no seconds, so it needs 3 arguments instead of 4.
                final boolean getTime = args[0].equalsIgnoreCase("gettime");
                final Integer regionID = getRegionID(sender, args, getTime ? 3 : 4, getTime ? "<id> <player>" : "<id> <player> <seconds>");
                if (regionID == null)
                    break;

                // Bukkit.getPlayer looks only at online players, so an offline name is refused.
                final Player target = Bukkit.getPlayer(args[2]);
                if (target == null)
                {
                    refuse(sender, plugin.getMainConfig().getOrDefault("Messages.admin-invalid-player", "%prefix% &cThe player &e%player% &cisn't online!").replace("%player%", args[2]));
                    break;
                }

                // Built for the target and region; gettime only reads through it, the other two
                // write the new total.
                final TimeTracker timeTracked = new TimeTracker(target, regionID);
                if (!getTime)
                {
                    final long seconds;
                    try { seconds = Long.parseLong(args[3]); }
                    catch (NumberFormatException ex)
                    {
                        refuse(sender, plugin.getMainConfig().getOrDefault("Messages.admin-invalid-time", "%prefix% &e%time% &cisn't a number of seconds!").replace("%time%", args[3]));
                        break;
                    }
                    // Taking time off never leaves less than 0.
                    if (args[0].equalsIgnoreCase("addtime")) timeTracked.setTimeLeft(timeTracked.getTimeLeft() + seconds);
                    else timeTracked.setTimeLeft(Math.max(0, timeTracked.getTimeLeft() - seconds));
                }
                // The remaining seconds are cast to int and formatted by timeLeft: adding 100 to 0
                // shows 1m 40s, then removing 40 shows 1m.
                send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-player-time", "%prefix% &e%player% &ahas &6%time% &aleft in region &e%id%&a!")
                        .replace("%id%", String.valueOf(regionID)).replace("%time%", plugin.timeLeft((int) timeTracked.getTimeLeft())).replace("%player%", target.getName()));
                break;
            }
            // Unknown subcommands reach here and get help page 1 instead of an error.
            default:
            {
                sendHelp(sender, "1");
                break;
            }
        }
        return true;
    }

    /**
     * Players get Messages.admin-help-pages.PAGE, the console Messages.console-help-pages.PAGE, a
     * line each. A page that is not a number or not in config.yml is refused.
     */
    private void sendHelp(CommandSender sender, String page)
    {
        // A non-number gives null; the key below is still built, but the null test comes first in
        // the condition and refuses it.
        final Integer pageNumber = parseInt(page);
        // Players and the console read separate page lists, so console pages can leave out
        // subcommands that need a location.
        final String pageKey = (sender instanceof Player ? "Messages.admin-help-pages." : "Messages.console-help-pages.") + pageNumber;
        if (pageNumber == null || !plugin.getMainConfig().contains(pageKey))
        {
            refuse(sender, plugin.getMainConfig().getOrDefault("Messages.admin-invalid-help-page", "%prefix% &cThere is no help page &e%page%&c!").replace("%page%", page));
            return;
        }
        // Each line goes through send, so every line gets the same prefix and colour handling.
        for (final String line : plugin.getMainConfig().getStringList(pageKey))
            send(sender, line);
    }

    /**
     * Name, world, locked, centre, both corners, sound, title, subtitle and message lines, as the
     * plugin reads them; settings that are not set show as "none".
     */
    private void sendRegionInfo(CommandSender sender, int regionID)
    {
        // All locations and message lines are read before the first output line is sent.
        final Location center = plugin.getRegionCenter(regionID);
        final Location point1 = plugin.getRegionPoint(regionID, 1);
        final Location point2 = plugin.getRegionPoint(regionID, 2);
        final List<String> messages = plugin.getRegionMessage(regionID);

        send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-region-info-header", "%prefix% &eRegion &6%id%&e:").replace("%id%", String.valueOf(regionID)));
        sendInfo(sender, "name", plugin.getRegionName(regionID));
        sendInfo(sender, "world", plugin.getRegionWorld(regionID).getName());
        sendInfo(sender, "locked", String.valueOf(plugin.isRegionLocked(regionID)));
        // Coordinates print as doubles, so a centre set at block 15 shows 15.0.
        sendInfo(sender, "center", center.getX() + ", " + center.getY() + ", " + center.getZ() + ", yaw " + center.getYaw());
        sendInfo(sender, "point 1", point1.getX() + ", " + point1.getY() + ", " + point1.getZ());
        sendInfo(sender, "point 2", point2.getX() + ", " + point2.getY() + ", " + point2.getZ());
        sendInfo(sender, "sound", plugin.getRegionSound(regionID));
        sendInfo(sender, "title", plugin.getRegionTitle(regionID));
        sendInfo(sender, "subtitle", plugin.getRegionSubtitle(regionID));
        // With no lines a single "message: none" row is shown; otherwise rows are numbered from 1,
        // the same numbers removemessage takes.
        if (messages.isEmpty())
            sendInfo(sender, "message", "");
        else
            for (int line = 1; line <= messages.size(); line++)
                sendInfo(sender, "message " + line, messages.get(line - 1));
    }

    private void sendInfo(CommandSender sender, String setting, String value)
    {
        // Null and empty values both print as "none".
        send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-region-info", "&7%setting%: &f%value%")
                .replace("%setting%", setting).replace("%value%", value == null || value.isEmpty() ? "none" : value));
    }

    private void valueSet(CommandSender sender, int regionID, String setting, String value)
    {
        // The shared reply for every setter; setting names the field changed, such as "point 1" or
        // "locked".
        send(sender, plugin.getMainConfig().getOrDefault("Messages.admin-value-set", "%prefix% &aRegion &e%id%&a: %setting% set to &6%value%&a!")
                .replace("%id%", String.valueOf(regionID)).replace("%setting%", setting).replace("%value%", value));
    }

    /**
     * Returns args[1] as the ID of an existing region, or null after refusing the sender when
     * fewer than minArgs arguments were given or the ID is not a number or not in regions.yml.
     */
    private Integer getRegionID(CommandSender sender, String[] args, int minArgs, String arguments)
    {
        // args[0] always exists here because the switch matched a named subcommand, so the usage
        // line repeats the alias the sender typed.
        if (args.length < minArgs)
        {
            usage(sender, args[0] + " " + arguments);
            return null;
        }
        // Reading args[1] is safe because every caller asks for at least 2 arguments.
        final Integer regionID = parseInt(args[1]);
        if (regionID == null || !plugin.getRegionIDs().contains(regionID))
        {
            // The reply quotes args[1] as typed, so both "x" and "9" appear in it.
            refuse(sender, plugin.getMainConfig().getOrDefault("Messages.admin-invalid-region", "%prefix% &cThere is no region with the ID &e%id%&c!").replace("%id%", args[1]));
            return null;
        }
        return regionID;
    }

    /**
     * Returns null instead of throwing, so callers refuse non-numbers by testing for null.
     */
    private Integer parseInt(String input)
    {
        try { return Integer.parseInt(input); }
        catch (NumberFormatException ex) { return null; }
    }

    /**
     * For the subcommands that take the sender's location; the console is refused.
     */
    private boolean isPlayer(CommandSender sender)
    {
        if (sender instanceof Player)
            return true;
        // Sent through refuse, so a non-player hears no sound and only gets the message.
        refuse(sender, plugin.getMainConfig().getOrDefault("Messages.admin-only-players", "%prefix% &cOnly players can use this subcommand!"));
        return false;
    }

    private void usage(CommandSender sender, String usage)
    {
        // Goes through refuse, so a player also hears the bass note on a usage error.
        refuse(sender, plugin.getMainConfig().getOrDefault("Messages.admin-usage", "%prefix% &cUsage: &e/regiontimedbox %usage%").replace("%usage%", usage));
    }

    /**
     * Players get the message and the bass sound, the console the message alone.
     */
    private void refuse(CommandSender sender, String message)
    {
        send(sender, message);
        // The note plays at the player's own location at full volume and normal pitch.
        if (sender instanceof Player)
            ((Player) sender).playSound(((Player) sender).getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
    }

    /**
     * Players get the message through MessageAPI; the console gets it with %prefix% replaced and
     * the colours translated. An empty message is not sent, as MessageAPI does for players.
     */
    private void send(CommandSender sender, String message)
    {
        // For the console, %prefix% is replaced before colours are translated, so the & codes in
        // the prefix are translated too.
        if (sender instanceof Player)
            MessageAPI.send((Player) sender, message);
        else if (!message.isEmpty())
            sender.sendMessage(MessageUtil.color(message.replace("%prefix%", plugin.getMainConfig().getOrDefault("Messages.prefix", "&7[&dRegion&aTimed&bBox&7]"))));
    }

}
