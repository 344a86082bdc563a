// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

import standin.SimpleInventory;

/**
 * A player's 36 slots; slot 0 is the main hand. Public because the plug-in calls
 * getItemInMainHand by reflection on getClass().
 */
public class PlayerInventory extends SimpleInventory {

    public PlayerInventory(HumanEntity owner) {
        super(owner, 36, "Inventory");
    }

    /** Never null: an AIR stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        // Always slot 0; Bukkit reads the held slot.
        ItemStack item = getItem(0);
        return item != null ? item : new ItemStack(Material.AIR);
    }
}
