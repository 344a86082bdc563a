// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * An InventoryHolder, since the plug-in passes players to Bukkit.createInventory.
 */
public interface HumanEntity extends Entity, CommandSender, InventoryHolder {

    @Override
    PlayerInventory getInventory();

    /** Closes the open window first (with an InventoryCloseEvent). */
    InventoryView openInventory(Inventory inventory);

    /** Fires an InventoryCloseEvent; does nothing when no window is open. */
    void closeInventory();

    /** The open window, or a view of the player's own inventory ("Crafting") when none is. */
    InventoryView getOpenInventory();

    UUID getUniqueId();
}
