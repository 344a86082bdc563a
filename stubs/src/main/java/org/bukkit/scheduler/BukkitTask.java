// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.scheduler;

/** What runTask and runTaskLater return; the plug-in keeps none of them. */
public interface BukkitTask {
}
