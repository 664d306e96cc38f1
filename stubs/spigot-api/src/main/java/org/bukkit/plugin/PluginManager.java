/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/**
 * Hands events to the listeners that plug-ins register.
 */
public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
}
