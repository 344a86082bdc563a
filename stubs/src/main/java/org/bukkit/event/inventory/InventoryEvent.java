// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    private final InventoryView view;

    protected InventoryEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }
}
