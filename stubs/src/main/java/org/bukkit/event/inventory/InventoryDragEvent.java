// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/**
 * Not fired by a console line; listeners for it still register.
 */
public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    private final Set<Integer> rawSlots;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = rawSlots;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
