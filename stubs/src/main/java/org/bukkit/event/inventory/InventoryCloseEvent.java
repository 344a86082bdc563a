// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(InventoryView view) {
        super(view);
    }

    public HumanEntity getPlayer() {
        return getView().getPlayer();
    }
}
