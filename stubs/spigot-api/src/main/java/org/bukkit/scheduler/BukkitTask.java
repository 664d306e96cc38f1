/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.scheduler;

/**
 * A task that the scheduler holds.
 */
public interface BukkitTask {
    int getTaskId();

    void cancel();
}
