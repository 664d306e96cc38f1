/* Stand-in for a Minecraft server's scheduler: tasks run by ticks that the console's @wait advances. */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs every task on the server's one thread. A task without delay, async ones too, runs before the
 * console reads its next line; the others run on the tick they are due, 20 ticks a second.
 */
public class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        final Task task = new Task(nextId++, plugin, runnable, currentTick + Math.max(0, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(Task::cancel);
    }

    /**
     * Advances one tick and runs what is due.
     */
    public void tick() {
        currentTick++;
        runDue();
    }

    /**
     * Runs every task due by now, also those that the running ones schedule without delay.
     */
    public void runDue() {
        Task due;
        while ((due = tasks.stream().filter(task -> task.cancelled || task.dueTick <= currentTick).findFirst().orElse(null)) != null) {
            if (due.cancelled) {
                tasks.remove(due);
                continue;
            }
            if (due.period > 0) due.dueTick = currentTick + due.period;
            else tasks.remove(due);
            try {
                due.runnable.run();
            } catch (Throwable ex) {
                System.out.println("[WARN] Task #" + due.id + " for " + due.owner.getName() + " generated an exception");
                ex.printStackTrace(System.out);
            }
        }
    }

    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long dueTick;
        private boolean cancelled;

        private Task(int id, Plugin owner, Runnable runnable, long dueTick, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.dueTick = dueTick;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
