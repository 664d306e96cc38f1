/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * A task that schedules itself.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        task = Bukkit.getScheduler().runTaskLater(plugin, this, delay);
        return task;
    }
}
