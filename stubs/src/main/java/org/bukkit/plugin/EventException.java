// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.plugin;

/**
 * Wraps what an event handler threw.
 */
public class EventException extends Exception {

    public EventException(Throwable cause) {
        super(cause);
    }
}
