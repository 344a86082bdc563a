// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * The stand-in host runs queued tasks after each console line, in tick order.
 */
public interface BukkitScheduler {

    /** Runs on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs after the delay, at least one tick. */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delayTicks);
}
