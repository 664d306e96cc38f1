/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.event;

/**
 * An event that a listener may cancel.
 */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
