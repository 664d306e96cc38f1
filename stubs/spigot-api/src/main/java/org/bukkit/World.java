/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit;

/**
 * A loaded world.
 */
public interface World {
    String getName();
}
