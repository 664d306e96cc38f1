/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The base of a plug-in's main class. The server creates it, hands it its description, data folder
 * and class loader, then enables it.
 */
public abstract class JavaPlugin implements Plugin {
    private boolean isEnabled;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;

    public final void init(PluginDescriptionFile description, File dataFolder, ClassLoader classLoader, Logger logger) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = logger;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    /**
     * Opens a file packed with the plug-in, or returns null when there is none.
     */
    public InputStream getResource(String filename) {
        try {
            final URL url = classLoader.getResource(filename);
            if (url == null) return null;
            final URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Calls onEnable or onDisable when the state changes.
     */
    public final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (enabled) onEnable();
            else onDisable();
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
