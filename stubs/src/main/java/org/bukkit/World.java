// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/**
 * The stand-in host prints each drop instead of spawning an item.
 */
public interface World {

    /**
     * Returns nothing; Bukkit's returns the Item.
     */
    void dropItem(Location location, ItemStack item);

    void dropItemNaturally(Location location, ItemStack item);
}
