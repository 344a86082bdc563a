// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {

    private HandlerList() {}

    /** Removes every handler of this listener, for all events. */
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregisterAll(listener);
    }
}
