/*
 * Supplies tab completions for an arena-name argument, offering only regions with a positive ID
 * whose world, center and both corner points are all present in the region config. Names are
 * lowercased and deduplicated, then filtered by the typed prefix for players holding op or
 * regiontimedbox.access.
 */
package me.swift.regiontimedbox.command;

import java.util.ArrayList;
import java.util.List;

import me.swift.regiontimedbox.RegionTimedBoxPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TeleportTabCompletion implements TabCompleter {

    private RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;

    /**
     * Returns null for non-players, for players without permission and for any argument count
     * other than one. Bukkit then falls back to its default completion, which is online player
     * names.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> arguments = new ArrayList<>();
        if (arguments.isEmpty()) {
            for (int regionID : plugin.getRegionIDs()) {
                if (regionID > 0) {
                    String regionName = plugin.getRegionName(regionID).toLowerCase();
                    boolean containsWorld = plugin.getRegionConfig().contains("Regions." + regionID + ".world"),
                    containsCenter = plugin.getRegionConfig().contains("Regions." + regionID + ".center.x") && plugin.getRegionConfig().contains("Regions." + regionID + ".center.y") && plugin.getRegionConfig().contains("Regions." + regionID + ".center.z") && plugin.getRegionConfig().contains("Regions." + regionID + ".center.yaw"),
                    containsPoint1 = plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.x") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.y") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.1.z"),
                    containsPoint2 = plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.x") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.y") && plugin.getRegionConfig().contains("Regions." + regionID + ".points.2.z");
                    if (containsWorld && containsCenter && containsPoint1 && containsPoint2) {
                        // Two IDs with the same name, in any case, yield one suggestion, because
                        // names are lowercased before this check.
                        if (!arguments.contains(regionName)) {
                            arguments.add(regionName);
                        }
                    }
                }
            }
        }
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (player.isOp() || player.hasPermission("regiontimedbox.access")) {
                List<String> result = new ArrayList<>();
                if (args.length == 1) {
                    for (String regionName : arguments) {
                        // This is a case-insensitive prefix match: typing Ar offers arena1 and
                        // arena2 but not lobby, and an empty argument matches every name.
                        if (regionName.toLowerCase().startsWith(args[0].toLowerCase())) {
                            result.add(regionName);
                        }
                    }
                    return result;
                }
            }
        }
        return null;
    }
}
