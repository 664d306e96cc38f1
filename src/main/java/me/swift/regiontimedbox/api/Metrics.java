package me.swift.regiontimedbox.api;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats for this plug-in. The build relocates bStats into the plug-in's own package.
 */
public class Metrics extends org.bstats.bukkit.Metrics {

    private final boolean enabled;

    public Metrics(JavaPlugin plugin, int serviceId) {
        super(plugin, serviceId);
        // bStats keeps one config for every plug-in of the server, beside their data folders.
        final File bStatsConfig = new File(new File(plugin.getDataFolder().getParentFile(), "bStats"), "config.yml");
        this.enabled = YamlConfiguration.loadConfiguration(bStatsConfig).getBoolean("enabled", true);
    }

    /**
     * Whether the server owner left bStats enabled in plugins/bStats/config.yml.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

}
