// Part of a stand-in console host, not a Minecraft server: written from the plug-in's calls.
package standin;

import java.util.PriorityQueue;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Queues tasks by tick; the host drains the queue after each console line. Tasks queued by
 * running tasks run in the same drain.
 */
public class TickScheduler implements BukkitScheduler {
    private final PriorityQueue<Task> queue = new PriorityQueue<>();
    private long currentTick;
    private long nextId;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1L);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delayTicks) {
        Task queued = new Task(plugin, task, currentTick + Math.max(1L, delayTicks), nextId++);
        queue.add(queued);
        return queued;
    }

    /** Runs queued tasks in tick order until none is left; a task that throws is logged. */
    public void drain() {
        Task task;
        // Every queued task runs now whatever its delay; Bukkit spreads them over server ticks.
        while ((task = queue.poll()) != null) {
            currentTick = task.tick;
            try {
                task.runnable.run();
            } catch (Throwable e) {
                Bukkit.getLogger().severe("Task " + task.id + " for " + task.plugin.getName()
                        + " generated an exception: " + e);
            }
        }
    }

    /** Drops every queued task. */
    public void clear() {
        queue.clear();
    }

    private static final class Task implements BukkitTask, Comparable<Task> {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long tick;
        private final long id;

        private Task(Plugin plugin, Runnable runnable, long tick, long id) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.tick = tick;
            this.id = id;
        }

        @Override
        public int compareTo(Task other) {
            return tick != other.tick ? Long.compare(tick, other.tick) : Long.compare(id, other.id);
        }
    }
}
