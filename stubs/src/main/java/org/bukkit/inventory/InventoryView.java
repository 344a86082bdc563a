// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/**
 * One open window: the top inventory over the player's own. Public because the plug-in reads
 * getTitle by reflection. The cursor (null when empty) lives here while the window is open.
 */
public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final String title;
    private ItemStack cursor;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack item) {
        cursor = item == null || item.getType() == Material.AIR ? null : item;
    }
}
