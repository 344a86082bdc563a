// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Empty slots hold null. The stand-in host's implementation is standin.SimpleInventory.
 */
public interface Inventory {

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** A copy of the slot array; the stacks themselves, not clones. */
    ItemStack[] getContents();

    /**
     * Tops up similar stacks to their max stack size, then fills empty slots in order; returns
     * what did not fit, keyed by argument index.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    InventoryHolder getHolder();
}
