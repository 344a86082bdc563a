// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.event.Cancellable;

/**
 * Never fired: no console line drags. Listeners for it still register.
 */
public abstract class InventoryDragEvent extends InventoryEvent implements Cancellable {

    private InventoryDragEvent() {
        super(null);
    }

    public abstract Set<Integer> getRawSlots();
}
