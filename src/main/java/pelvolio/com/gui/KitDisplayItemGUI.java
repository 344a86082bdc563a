/*
 * Lets a player choose the item that represents a kit on a 27-slot chest screen, where slot 13
 * previews the current or chosen item, slot 10 shows instructions, and slots 12, 14 and 16 remove,
 * confirm and go back. Each screen is its own listener, registered when opened and unregistered by
 * close(), and a static map ties each player to the one instance allowed to act. Events are first
 * recognized by the title prefix, then checked against that map. Remove and confirm save the kit
 * and reopen the kit editor, while back or closing the window discards the preview.
 */
package pelvolio.com.gui;

import pelvolio.com.PelvoLio;
import pelvolio.com.compat.InventoryCompat;
import pelvolio.com.kit.Kit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class KitDisplayItemGUI implements Listener {
    private final PelvoLio plugin;
    private final Kit kit;
    /**
     * Holds one live screen per player; every registered instance receives every inventory event,
     * so the handlers compare themselves to this entry before acting.
     */
    private static final Map<Player, KitDisplayItemGUI> activeGUIs = new ConcurrentHashMap<>();

    public KitDisplayItemGUI(PelvoLio plugin, Kit kit) {
        this.plugin = plugin;
        this.kit = kit;
    }

    /**
     * Replaces any screen the player already has: the old one is unregistered first so its
     * handlers stop firing, the current inventory is closed, and the new instance is built and
     * shown by a task scheduled with a delay of 1L.
     */
    public static void open(Player player, Kit kit) {
        if (activeGUIs.containsKey(player)) {
            KitDisplayItemGUI oldGUI = activeGUIs.get(player);
            oldGUI.close();
        }
        
        player.closeInventory();
        
        PelvoLio.getInstance().runTaskLaterForPlayer(player, new Runnable() {
            @Override
            public void run() {
                // The player may have left before the task runs, in which case nothing is created.
                if (!player.isOnline()) return;
                KitDisplayItemGUI gui = new KitDisplayItemGUI(PelvoLio.getInstance(), kit);
                activeGUIs.put(player, gui);
                gui.open(player);
            }
        }, 1L);
    }

    public void open(Player player) {
        // Registering here means that calling this method directly, without the static open, still
        // wires up the click and close handlers.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        
        activeGUIs.put(player, this);

        // The size of 27 gives raw slots 0 to 26, which the click handler's bounds check relies
        // on, and the title built here is what both handlers later match.
        Inventory inv = Bukkit.createInventory(player, 27, 
            plugin.getLanguageManager().getMessage("display-item.title", kit.getName()));
        
        ItemStack currentDisplayItem = kit.getDisplayItem();
        if (currentDisplayItem != null) {
            // The preview gets a clone, so the kit's stored stack and the displayed one are
            // separate objects.
            ItemStack cloned = deepCloneItemStack(currentDisplayItem);
            inv.setItem(13, cloned);
        } else {
            // A kit without a display item shows a chest placeholder, which confirm later refuses
            // through isDefaultDisplayPlaceholder.
            inv.setItem(13, GuiUtil.simpleItem(Material.CHEST, 
                plugin.getLanguageManager().getMessage("display-item.default"), 
                Arrays.asList(plugin.getLanguageManager().getMessage("display-item.default-lore"))));
        }
        
        inv.setItem(10, GuiUtil.simpleItem(Material.PAPER, 
            plugin.getLanguageManager().getMessage("display-item.instructions"), 
            Arrays.asList(
                plugin.getLanguageManager().getMessage("display-item.instructions-1"), 
                plugin.getLanguageManager().getMessage("display-item.instructions-2"), 
                plugin.getLanguageManager().getMessage("display-item.instructions-3")
            )));

        inv.setItem(12, GuiUtil.simpleItem(Material.BARRIER, 
            plugin.getLanguageManager().getMessage("display-item.remove"), 
            Arrays.asList(plugin.getLanguageManager().getMessage("display-item.remove-lore"))));
        
        inv.setItem(14, GuiUtil.simpleItem(Material.EMERALD, 
            plugin.getLanguageManager().getMessage("display-item.confirm"), 
            Arrays.asList(plugin.getLanguageManager().getMessage("display-item.confirm-lore"))));
        
        inv.setItem(16, GuiUtil.simpleItem(Material.ARROW, 
            plugin.getLanguageManager().getMessage("display-item.back"), 
            Arrays.asList(plugin.getLanguageManager().getMessage("display-item.back-lore"))));

        plugin.openInventoryForPlayer(player, inv);
    }

    /**
     * Removes entries by value rather than by player, so it needs no player and leaves a newer
     * instance registered for the same player untouched.
     */
    public void close() {
        HandlerList.unregisterAll(this);

        activeGUIs.entrySet().removeIf(new Predicate<Map.Entry<Player, KitDisplayItemGUI>>() {
            @Override
            public boolean test(Map.Entry<Player, KitDisplayItemGUI> entry) {
                return entry.getValue() == KitDisplayItemGUI.this;
            }
        });
    }

    private ItemStack deepCloneItemStack(ItemStack item) {
        if (item == null) return null;
        return item.clone();
    }

    private ItemStack legacyDeepCloneItemStack(ItemStack item) {
        if (item == null) return null;
        
        try {
            ItemStack clone = new ItemStack(item.getType(), item.getAmount());
            
            if (item.getDurability() != 0) {
                clone.setDurability(item.getDurability());
            }
            
            if (item.hasItemMeta()) {
                ItemMeta originalMeta = item.getItemMeta();
                ItemMeta newMeta = clone.getItemMeta();
                
                if (originalMeta.hasDisplayName()) {
                    newMeta.setDisplayName(originalMeta.getDisplayName());
                }
                
                if (originalMeta.hasLore()) {
                    newMeta.setLore(new ArrayList<>(originalMeta.getLore()));
                }
                
                clone.setItemMeta(newMeta);
            }
            
            if (item.getEnchantments() != null && !item.getEnchantments().isEmpty()) {
                for (Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()) {
                    clone.addUnsafeEnchantment(entry.getKey(), entry.getValue());
                }
            }
            
            return clone;
            
        } catch (Exception e) {
            try {
                return item.clone();
            } catch (Exception cloneEx) {
                return new ItemStack(item.getType(), item.getAmount());
            }
        }
    }

    private boolean isDefaultDisplayPlaceholder(ItemStack item) {
        if (item == null || item.getType() != Material.CHEST) return false;
        if (!item.hasItemMeta()) return false;
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return false;
        
        // Both names are colour-stripped so formatting codes cannot break the match, and any chest
        // whose plain name equals the default label counts as the placeholder.
        String expected = ChatColor.stripColor(plugin.getLanguageManager().getMessage("display-item.default"));
        String actual = ChatColor.stripColor(meta.getDisplayName());
        
        // stripColor returns null for null input, so a missing message never matches.
        return expected != null && expected.equals(actual);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        String title = InventoryCompat.getTitle(event);
        String displayItemPrefix = ChatColor.stripColor(plugin.getLanguageManager().getMessage("display-item.title", ""));
        // Recognizes the screen by title prefix: the title message is rendered with an empty kit
        // name and any leftover {0} is removed, so a template such as "Kit display: {0}" yields
        // "Kit display: ", which the title "Kit display: Warrior" starts with.
        if (title == null || !ChatColor.stripColor(title).startsWith(displayItemPrefix.replace("{0}", ""))) return;
        
        // Cancelling before the ownership and slot checks blocks item movement for any click while
        // such a screen is open, including clicks in the player's own inventory.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        // Only the GUI instance belonging to this player handles the click
        if (activeGUIs.get(player) != this) return;
        
        Inventory topInv = event.getView().getTopInventory();
        int slot = event.getRawSlot();
        
        // Raw slots at or past the top size, here 27 and up, belong to the player's own inventory
        // and trigger nothing.
        if (topInv == null || slot < 0 || slot >= topInv.getSize()) {
            return;
        }
        
        switch (slot) {
            case 12: // Remove the current display item
                // Removal saves at once and, unlike confirm, needs nothing in the preview.
                kit.setDisplayItem(null);
                plugin.getKitManager().save();
                player.sendMessage(plugin.getLanguageManager().getMessage("display-item.removed"));
                // close() runs before closeInventory(), so the close event that follows finds no
                // map entry for this instance and does nothing more.
                close();
                player.closeInventory();
                KitEditorGUI.open(player, plugin, kit.getName());
                break;
                
            case 13: // Put the item in hand into the preview
                // The hand item is copied, not taken: the player keeps it, and nothing is saved
                // until slot 14 is clicked.
                ItemStack handItem = getItemInMainHand(player);
                if (handItem != null && handItem.getType() != Material.AIR) {
                    ItemStack cloned = deepCloneItemStack(handItem);
                    topInv.setItem(13, cloned);
                    player.sendMessage(plugin.getLanguageManager().getMessage("display-item.placed"));
                } else {
                    player.sendMessage(plugin.getLanguageManager().getMessage("display-item.no-hand-item"));
                }
                break;
                
            case 14: // Confirm the display item change
                ItemStack itemInSlot13 = topInv.getItem(13);
                // Rejects an empty preview and the untouched chest placeholder, so a kit without a
                // display item never gets the placeholder saved as one.
                if (itemInSlot13 != null && itemInSlot13.getType() != Material.AIR && !isDefaultDisplayPlaceholder(itemInSlot13)) {
                    ItemStack itemToSave = deepCloneItemStack(itemInSlot13);
                    kit.setDisplayItem(itemToSave);
                    plugin.getKitManager().save();
                    // The message receives the material's enum name, for example DIAMOND_SWORD.
                    player.sendMessage(plugin.getLanguageManager().getMessage("display-item.changed", itemInSlot13.getType().name()));
                    close();
                    player.closeInventory();
                    KitEditorGUI.open(player, plugin, kit.getName());
                } else {
                    player.sendMessage(plugin.getLanguageManager().getMessage("display-item.no-item"));
                }
                break;
                
            case 16: // Back
                // Going back discards any preview change and leaves the kit as it was.
                close();
                player.closeInventory();
                KitEditorGUI.open(player, plugin, kit.getName());
                break;
                
            default:
                break;
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        
        String title = InventoryCompat.getTitle(event);
        String displayItemPrefix = ChatColor.stripColor(plugin.getLanguageManager().getMessage("display-item.title", ""));
        if (title == null || !ChatColor.stripColor(title).startsWith(displayItemPrefix.replace("{0}", ""))) return;
        
        Player player = (Player) event.getPlayer();
        // Only the player's current instance tears itself down; any other instance ignores the
        // event.
        if (activeGUIs.containsKey(player) && activeGUIs.get(player) == this) {
            close();
        }
    }
    
    /**
     * Looks the method up reflectively so the code runs on APIs that have getItemInMainHand and on
     * those that only have getItemInHand, and returns null when neither call works, which the
     * caller treats as an empty hand.
     */
    private ItemStack getItemInMainHand(Player player) {
        try {
            return (ItemStack) player.getInventory().getClass()
                .getMethod("getItemInMainHand").invoke(player.getInventory());
        } catch (Exception e) {
            try {
                return (ItemStack) player.getInventory().getClass()
                    .getMethod("getItemInHand").invoke(player.getInventory());
            } catch (Exception ex) {
                return null;
            }
        }
    }
}
