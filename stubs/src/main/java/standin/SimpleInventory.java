// Part of a stand-in console host, not a Minecraft server: written from the plug-in's calls.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest-like inventory made by Bukkit.createInventory; also the base of PlayerInventory.
 * Empty slots hold null (AIR is stored as empty).
 */
public class SimpleInventory implements Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public SimpleInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    /** The title a window of this inventory shows. */
    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(slots, slots.length);
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // This stub skips a null item, unlike Bukkit servers, whose addItem rejects a null
            // element with an IllegalArgumentException.
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                ItemStack present = slots[slot];
                if (present != null && present.isSimilar(item) && present.getAmount() < max) {
                    int moved = Math.min(left, max - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (slots[slot] == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(left, max));
                    slots[slot] = placed;
                    left -= placed.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
