/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods receive events.
 */
public interface Listener {
}
