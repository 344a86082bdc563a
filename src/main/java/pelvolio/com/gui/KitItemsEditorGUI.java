package pelvolio.com.gui;

import pelvolio.com.PelvoLio;
import pelvolio.com.kit.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Editor for a kit's items. Slots 0-44 hold copies of the items and move freely, as does the
 * player's own inventory; the bottom row holds back (45) and save (53). Each open uses a new
 * instance, which registers itself and unregisters when its window closes.
 */
public class KitItemsEditorGUI implements Listener {
    private static final int INVENTORY_SIZE = 54;
    /**
     * Slots 0-44 are the five editable rows; 45-53 form the fixed bottom row.
     */
    private static final int CONTENT_SIZE = 45;
    private static final int BACK_SLOT = 45;
    // KitWizardGUI leaves alone a 54-slot window with an anvil here and no barrier in slot 45.
    private static final int SAVE_SLOT = 53;

    private final PelvoLio plugin;
    /**
     * Set on each open and read by the back and save buttons.
     */
    private Kit kit;

    public KitItemsEditorGUI(PelvoLio plugin) {
        this.plugin = plugin;
    }

    /**
     * Registers the listener before opening so the first click is seen.
     */
    public void open(Player player, Kit kit) {
        this.kit = kit;

        // The holder is made first because createInventory needs it; it gets the window afterwards
        // so ownInventory can match the two.
        ItemsHolder holder = new ItemsHolder(this);
        Inventory inventory = Bukkit.createInventory(holder, INVENTORY_SIZE,
                plugin.getLanguageManager().getMessage("items-editor.title", kit.getName()));
        holder.setInventory(inventory);

        // Copies are shown, so nothing done in the window touches the kit until save.
        int slot = 0;
        // At most 45 stacks are shown, and save writes back only what the window holds.
        for (ItemStack item : kit.getItems()) {
            if (slot >= CONTENT_SIZE) {
                break;
            }
            // Null and air entries are skipped, so window slots need not match list indexes.
            if (item != null && item.getType() != Material.AIR) {
                inventory.setItem(slot++, item.clone());
            }
        }

        inventory.setItem(BACK_SLOT, GuiUtil.simpleItem(Material.ARROW,
                plugin.getLanguageManager().getMessage("items-editor.back"),
                Collections.singletonList(plugin.getLanguageManager().getMessage("items-editor.back-lore"))));
        inventory.setItem(SAVE_SLOT, GuiUtil.simpleItem(Material.ANVIL,
                plugin.getLanguageManager().getMessage("items-editor.save"),
                Collections.singletonList(plugin.getLanguageManager().getMessage("items-editor.save-lore"))));

        Bukkit.getPluginManager().registerEvents(this, plugin);
        plugin.openInventoryForPlayer(player, inventory);
    }

    /**
     * Returns the top inventory when it is this instance's window, otherwise null.
     */
    private Inventory ownInventory(Inventory top) {
        // Requiring this instance as owner and the exact window keeps other editors' windows, and
        // stale ones, out of this listener.
        if (top == null || !(top.getHolder() instanceof ItemsHolder)) {
            return null;
        }
        ItemsHolder holder = (ItemsHolder) top.getHolder();
        return holder.owner == this && holder.getInventory() == top ? top : null;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Inventory inventory = ownInventory(event.getView().getTopInventory());
        if (inventory == null) {
            return;
        }

        // Raw slots 0-53 are this window and 54 and up the player's inventory; clicks outside the
        // window are negative.
        int slot = event.getRawSlot();
        if (slot >= INVENTORY_SIZE) {
            // A shift-click from the player's inventory fills the first empty top slot; with 0-44
            // full that would be in the fixed bottom row, so it is refused.
            if (event.isShiftClick() && !hasEmptyContentSlot(inventory)) {
                event.setCancelled(true);
            }
            return;
        }
        // Slots 0-44 and clicks outside the window are left to the server.
        if (slot < CONTENT_SIZE) {
            return;
        }

        // Every bottom-row click is cancelled, so the buttons can never be taken or replaced.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        if (slot == BACK_SLOT) {
            // Closing fires the close event, which unregisters this instance before the kit editor
            // opens.
            player.closeInventory();
            KitEditorGUI.open(player, plugin, kit.getName());
        } else if (slot == SAVE_SLOT) {
            save(player, inventory);
        }
    }

    /**
     * Empty means null or AIR, and only slots 0-44 count.
     */
    private static boolean hasEmptyContentSlot(Inventory inventory) {
        for (int i = 0; i < CONTENT_SIZE; i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null || item.getType() == Material.AIR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores copies of the non-empty stacks of slots 0-44 in slot order, so the kit has no gaps.
     */
    private void save(Player player, Inventory inventory) {
        // Gaps close up: stacks in slots 0, 5 and 30 become a list of three.
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < CONTENT_SIZE; i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                items.add(item.clone());
            }
        }
        // The kit is updated in memory before the manager writes all kits out.
        kit.setItems(items);
        plugin.getKitManager().save();
        player.sendMessage(plugin.getLanguageManager().getMessage("items-editor.saved", String.valueOf(items.size())));

        player.closeInventory();
        KitEditorGUI.open(player, plugin, kit.getName());
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory inventory = ownInventory(event.getView().getTopInventory());
        if (inventory == null) {
            return;
        }
        // Drags over slots 0-44 and the player's inventory are allowed; any drag touching the
        // bottom row is cancelled as a whole.
        for (int slot : event.getRawSlots()) {
            // Raw slots 45-53 are the bottom row; a drag touching any of them is cancelled in
            // full.
            if (slot >= CONTENT_SIZE && slot < INVENTORY_SIZE) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (ownInventory(event.getView().getTopInventory()) != null) {
            // This removes only this instance's handlers, so other open editors keep theirs.
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * Ties a window to the editor instance that built it.
     */
    private static final class ItemsHolder implements InventoryHolder {
        private final KitItemsEditorGUI owner;
        private Inventory inventory;

        private ItemsHolder(KitItemsEditorGUI owner) {
            this.owner = owner;
        }

        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        @Override
        public Inventory getInventory() {
            return this.inventory;
        }
    }
}
