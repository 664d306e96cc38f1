/*
 * Supplies tab completions for the plugin's admin command, with one set of rules for players
 * holding op or regiontimedbox.admin and another for the console. The first word is completed from
 * a subcommand list. The second is a region ID or help page number, and the third is a corner
 * point, a message line number or a sound name, depending on the subcommand. Each branch keeps
 * candidates whose text starts with the typed word, ignoring case, so an empty word matches every
 * candidate. Cases no branch handles, including non-admin players, return null and leave
 * completion to Bukkit's default.
 */
package me.swift.regiontimedbox.command;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.swift.regiontimedbox.RegionTimedBoxPlugin;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class RegionTabCompletion implements TabCompleter
{

    private RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;

    /**
     * Filled on the first completion call and reused afterwards. The player list has 21
     * subcommands and the console list 17; only players get setpoint, setspawn, setworld and
     * setcenter.
     */
    List<String> arguments = new ArrayList<>();
    List<String> consoleArguments = new ArrayList<>();

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args)
    {


        // The emptiness checks make the filling happen once per instance, so later calls don't
        // append duplicates.
        if (arguments.isEmpty()) {
            arguments.add("reload");
            arguments.add("help");
            arguments.add("addtime");
            arguments.add("removetime");
            arguments.add("gettime");
            arguments.add("setpoint");
            arguments.add("setspawn");
            arguments.add("setname");
            arguments.add("setworld");
            arguments.add("getregion");
            arguments.add("setcenter");
            arguments.add("createregion");
            arguments.add("deleteregion");
            arguments.add("listregions");
            arguments.add("lock");
            arguments.add("unlock");
            arguments.add("setsound");
            arguments.add("settitle");
            arguments.add("setsubtitle");
            arguments.add("addmessage");
            arguments.add("removemessage");
        }

        if (consoleArguments.isEmpty()) {
            consoleArguments.add("addtime");
            consoleArguments.add("removetime");
            consoleArguments.add("gettime");
            consoleArguments.add("reload");
            consoleArguments.add("help");
            consoleArguments.add("getregion");
            consoleArguments.add("createregion");
            consoleArguments.add("deleteregion");
            consoleArguments.add("setname");
            consoleArguments.add("lock");
            consoleArguments.add("unlock");
            consoleArguments.add("listregions");
            consoleArguments.add("setsound");
            consoleArguments.add("settitle");
            consoleArguments.add("setsubtitle");
            consoleArguments.add("addmessage");
            consoleArguments.add("removemessage");
        }

        // Only op or admin-permission players reach the branches below; other players fall through
        // to the null at the end.
        if(sender instanceof Player) {
            Player player = (Player) sender;
            if (player.isOp() || player.hasPermission("regiontimedbox.admin")) {
                List<String> result = new ArrayList<>();
                // First word, for example "se" gives setpoint, setspawn, setname, setworld,
                // setcenter, setsound, settitle and setsubtitle in list order.
                if (args.length == 1) {
                    for (String subcommand : arguments) {
                        if (subcommand.toLowerCase().startsWith(args[0].toLowerCase())) {
                            result.add(subcommand);
                        }
                    }
                    return result;
                }
                else if (args.length == 2 && (args[0].equalsIgnoreCase("gettime") || args[0].equalsIgnoreCase("removemessage") || args[0].equalsIgnoreCase("removeregionmessage") || args[0].equalsIgnoreCase("deletemessage") || args[0].equalsIgnoreCase("deleteregionmessage") || args[0].equalsIgnoreCase("addmessage") || args[0].equalsIgnoreCase("addregionmessage") || args[0].equalsIgnoreCase("setsubtitle") || args[0].equalsIgnoreCase("setregionsubtitle") || args[0].equalsIgnoreCase("setregiontitle") || args[0].equalsIgnoreCase("settitle") || args[0].equalsIgnoreCase("addtime") || args[0].equalsIgnoreCase("removetime") || args[0].equalsIgnoreCase("setpoint") || args[0].equalsIgnoreCase("setregionpoint") || args[0].equalsIgnoreCase("lock") || args[0].equalsIgnoreCase("unlock") || args[0].equalsIgnoreCase("rename") || args[0].equalsIgnoreCase("setregionname") || args[0].equalsIgnoreCase("setname") || args[0].equalsIgnoreCase("setregionmiddle") || args[0].equalsIgnoreCase("setmiddle") || args[0].equalsIgnoreCase("setcenter") || args[0].equalsIgnoreCase("setregioncenter") || args[0].equalsIgnoreCase("setworld") || args[0].equalsIgnoreCase("setregionworld") || args[0].equalsIgnoreCase("getregion") || args[0].equalsIgnoreCase("getregioninfo") || args[0].equalsIgnoreCase("getregiondata") || args[0].equalsIgnoreCase("getregionarea") || args[0].equalsIgnoreCase("getregionstatus") || args[0].equalsIgnoreCase("deleteregion") || args[0].equalsIgnoreCase("removeregion") || args[0].equalsIgnoreCase("setsound") || args[0].equalsIgnoreCase("setregionsound"))) {
                    for (int regionID : plugin.getRegionIDs()) {
                        // IDs of zero or below are never suggested. With IDs 1, 12 and 20 and "1"
                        // typed, the result is 1 and 12.
                        if (regionID <= 0) continue;
                        if (String.valueOf(regionID).toLowerCase().startsWith(args[1].toLowerCase())) {
                            result.add(String.valueOf(regionID));
                        }
                    }
                    return result;
                } else if (args.length == 2 && (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?"))) {
                    // Help page numbers come from the keys of the admin help section. A key that
                    // does not parse is logged, and the loop carries on comparing page 0 for that
                    // key.
                    for (String pageKey : plugin.getMainConfig().getSection("Messages.admin-help-pages").singleLayerKeySet()) {
                        int helpPage = 0;
                        try {
                            helpPage = Integer.parseInt(pageKey);
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + plugin.getName() + "] " + ChatColor.RED + "Failed attempting to get all help pages from the config.yml!");
                        }
                        if (String.valueOf(helpPage).toLowerCase().startsWith(args[1].toLowerCase())) {
                            result.add(String.valueOf(helpPage));
                        }
                    }
                    return result;
                } else if (args.length == 3 && (args[0].equalsIgnoreCase("setpoint") || args[0].equalsIgnoreCase("setregionpoint"))) {
                    // Only two corner points exist, so "1" and "2" are the sole candidates.
                    for (int point = 1; point <= 2; point++) {
                        if (String.valueOf(point).toLowerCase().startsWith(args[2].toLowerCase())) {
                            result.add(String.valueOf(point));
                        }
                    }
                    return result;
                }
                else if (args.length == 3 && (args[0].equalsIgnoreCase("removemessage") || args[0].equalsIgnoreCase("removeregionmessage") || args[0].equalsIgnoreCase("deletemessage") || args[0].equalsIgnoreCase("deleteregionmessage"))) {
                    // Input other than one to nine digits gets no suggestions, so parseInt below
                    // only sees numbers that fit an int.
                    if (!Pattern.matches("[0-9]{1,9}", args[1]) || !StringUtils.isNumeric(args[1])) {
                        // Nothing is suggested when the region number is malformed or the region
                        // has no message lines.
                        return result;
                    } else if (plugin.getRegionConfig().getStringList("Regions." + Integer.parseInt(args[1]) + ".settings.message").isEmpty()) {
                        return result;
                    } else {
                        // Offers the 1-based line numbers of the region's message list. For a
                        // region with 12 lines and "1" typed, this gives 1, 10, 11 and 12.
                        for (int line = 1; line <= plugin.getRegionConfig().getStringList("Regions." + Integer.parseInt(args[1]) + ".settings.message").size(); line++) {
                            if (String.valueOf(line).toLowerCase().startsWith(args[2].toLowerCase())) {
                                result.add(String.valueOf(line));
                            }
                        }
                        return result;
                    }
                } else if (args.length == 3 && (args[0].equalsIgnoreCase("setsound") || args[0].equalsIgnoreCase("setregionsound"))) {
                    for (Sound sound : Sound.values()) {
                        // The typed word is upper-cased and the enum names are compared as they
                        // are, so "block_note" matches every BLOCK_NOTE_ sound.
                        if (sound.name().startsWith(args[2].toUpperCase())) {
                            result.add(sound.name());
                        }
                    }
                    return result;
                }
            }
        }
        else {
            // The console follows the same shapes. Its second-word list leaves out the point,
            // center and world subcommands, it reads the console help section, and it has no
            // corner-point step.
            List<String> result = new ArrayList<>();
            if (args.length == 1) {
                for (String subcommand : consoleArguments) {
                    if (subcommand.toLowerCase().startsWith(args[0].toLowerCase())) {
                        result.add(subcommand);
                    }
                }
                return result;
            }
            else if (args.length == 2 && (args[0].equalsIgnoreCase("gettime") || args[0].equalsIgnoreCase("removemessage") || args[0].equalsIgnoreCase("removeregionmessage") || args[0].equalsIgnoreCase("deletemessage") || args[0].equalsIgnoreCase("deleteregionmessage") || args[0].equalsIgnoreCase("addmessage") || args[0].equalsIgnoreCase("addregionmessage") || args[0].equalsIgnoreCase("setsubtitle") || args[0].equalsIgnoreCase("setregionsubtitle") || args[0].equalsIgnoreCase("setregiontitle") || args[0].equalsIgnoreCase("settitle") || args[0].equalsIgnoreCase("addtime") || args[0].equalsIgnoreCase("removetime") || args[0].equalsIgnoreCase("lock") || args[0].equalsIgnoreCase("unlock") || args[0].equalsIgnoreCase("getregion") || args[0].equalsIgnoreCase("getregioninfo") || args[0].equalsIgnoreCase("getregiondata") || args[0].equalsIgnoreCase("getregionarea") || args[0].equalsIgnoreCase("getregionstatus") || args[0].equalsIgnoreCase("rename") || args[0].equalsIgnoreCase("setregionname") || args[0].equalsIgnoreCase("setname") || args[0].equalsIgnoreCase("deleteregion") || args[0].equalsIgnoreCase("removeregion") || args[0].equalsIgnoreCase("setsound") || args[0].equalsIgnoreCase("setregionsound"))) {
                for (int regionID : plugin.getRegionIDs()) {
                    if (regionID <= 0) continue;
                    if (String.valueOf(regionID).toLowerCase().startsWith(args[1].toLowerCase())) {
                        result.add(String.valueOf(regionID));
                    }
                }
                return result;
            } else if (args.length == 2 && (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?"))) {
                for (String pageKey : plugin.getMainConfig().getSection("Messages.console-help-pages").singleLayerKeySet()) {
                    int helpPage = 0;
                    try {
                        helpPage = Integer.parseInt(pageKey);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + plugin.getName() + "] " + ChatColor.RED + "Failed attempting to get all help pages from the config.yml!");
                    }
                    if (String.valueOf(helpPage).toLowerCase().startsWith(args[1].toLowerCase())) {
                        result.add(String.valueOf(helpPage));
                    }
                }
                return result;
            } else if (args.length == 3 && (args[0].equalsIgnoreCase("removemessage") || args[0].equalsIgnoreCase("removeregionmessage") || args[0].equalsIgnoreCase("deletemessage") || args[0].equalsIgnoreCase("deleteregionmessage"))) {
                // The same one-to-nine-digit guard as in the player branch keeps parseInt within
                // int range.
                if (!Pattern.matches("[0-9]{1,9}", args[1]) || !StringUtils.isNumeric(args[1])) {
                    return result;
                } else if (plugin.getRegionConfig().getStringList("Regions." + Integer.parseInt(args[1]) + ".settings.message").isEmpty()) {
                    return result;
                } else {
                    // Like the player branch, this offers the region's 1-based message line
                    // numbers that start with the typed word.
                    for (int line = 1; line <= plugin.getRegionConfig().getStringList("Regions." + Integer.parseInt(args[1]) + ".settings.message").size(); line++) {
                        if (String.valueOf(line).toLowerCase().startsWith(args[2].toLowerCase())) {
                            result.add(String.valueOf(line));
                        }
                    }
                    return result;
                }
            } else if (args.length == 3 && (args[0].equalsIgnoreCase("setsound") || args[0].equalsIgnoreCase("setregionsound"))) {
                // Sound names are matched the same way as for players: the typed word is
                // upper-cased and prefix-matched.
                for (Sound sound : Sound.values()) {
                    if (sound.name().startsWith(args[2].toUpperCase())) {
                        result.add(sound.name());
                    }
                }
                return result;
            }
        }
        // Reached by non-admin players and by any argument count or subcommand with no rule above.
        return null;
    }
}
