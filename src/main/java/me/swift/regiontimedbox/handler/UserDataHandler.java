/*
 * Builds a Yaml store named after the player's UUID under the plug-in's playerData folder and
 * hands it out unchanged through getUserConfig.
 */
package me.swift.regiontimedbox.handler;

import java.io.File;

import lombok.NonNull;

import me.swift.regiontimedbox.RegionTimedBoxPlugin;
import me.swift.regiontimedbox.libs.storage.Yaml;

import org.bukkit.entity.Player;

/**
 * A player's own file, playerData/UUID.yml in the plug-in's data folder.
 */
public class UserDataHandler {

    private RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;
    private final Yaml userConfig;

    public UserDataHandler(@NonNull Player player) {
        this.userConfig = new Yaml(player.getUniqueId().toString(), plugin.getDataFolder() + File.separator + "playerData");
    }

    public Yaml getUserConfig() {
        return this.userConfig;
    }

}
