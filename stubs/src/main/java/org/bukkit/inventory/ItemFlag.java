// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit.inventory;

/**
 * Flags that hide parts of an item's tooltip.
 */
public enum ItemFlag {
    HIDE_ENCHANTS
}
