// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
