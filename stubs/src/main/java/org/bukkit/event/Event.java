// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.event;

/**
 * Base of all events; the plugin manager keeps the handlers, not the event classes.
 */
public abstract class Event {
}
