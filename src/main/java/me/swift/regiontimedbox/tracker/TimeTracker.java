package me.swift.regiontimedbox.tracker;

import java.util.UUID;

import lombok.NonNull;

import me.swift.regiontimedbox.RegionTimedBoxPlugin;
import me.swift.regiontimedbox.handler.UserDataHandler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TimeTracker {
	private RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;
	// identification for tracking time left for users
	private UUID uuid;
	private int regionID;
	
	public TimeTracker(@NonNull Player player, int ID) {
		uuid = player.getUniqueId();
		regionID = ID;
	}
	// check if player has time left
	public boolean hasTimeLeft() {
		return plugin.getTimeTable().contains(uuid, regionID);
	}
	// set time left for player at specific region
	public void setTimeLeft(long time) {
		plugin.getTimeTable().put(uuid, regionID, time);
	}
	// get specific time left for player at specific region, will return 0 if doesn't exist
	public long getTimeLeft() {
		if (plugin.getTimeTable().contains(uuid, regionID))
			return plugin.getTimeTable().get(uuid, regionID);
		// A missing entry and a stored zero both return 0; use hasTimeLeft to tell them apart.
		return 0;
	}
	// store the remaining time in the user's config, then remove it from the table
	public void removeTimeLeft() {
		if (plugin.getTimeTable().contains(uuid, regionID)) {
			UserDataHandler user = new UserDataHandler(Bukkit.getPlayer(this.uuid));
			// Negative remaining time is saved as 0; region 5 writes to the key
			// region.time-left.5.
			user.getUserConfig().set("region.time-left." + this.regionID, plugin.getTimeTable().get(uuid, regionID) > 0 ? plugin.getTimeTable().get(uuid, regionID) : 0L);
			// Removed only after saving, since the saved value is read from the table.
			plugin.getTimeTable().remove(uuid, regionID);
		}
	}
	
}
