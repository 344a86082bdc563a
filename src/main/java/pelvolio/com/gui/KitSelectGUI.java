/*
 * Shows every kit as a book in one 54-slot menu and opens the kit editor for the clicked kit.
 * Unlike the section menus, this one is recognised by its title with colours stripped and case
 * ignored. The kit is resolved from the clicked item's display name. refreshOpenMenus re-opens the
 * menu for any player currently viewing it, so the list reflects the current kits.
 */
package pelvolio.com.gui;

import pelvolio.com.PelvoLio;
import pelvolio.com.compat.InventoryCompat;
import pelvolio.com.kit.Kit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class KitSelectGUI implements Listener {
    private final PelvoLio plugin;

    public KitSelectGUI(PelvoLio plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player p) {
        int size = 54;
        Inventory inv = Bukkit.createInventory(p, size, plugin.getLanguageManager().getMessage("select.title"));
        int i = 0;
        // Kits fill slots from 0 in the kit manager's iteration order.
        for (Kit k : plugin.getKitManager().all()) {
            List<String> lore = new ArrayList<>();
            lore.add(plugin.getLanguageManager().getMessage("select.click-to-edit"));
            inv.setItem(i++, GuiUtil.simpleItem(Material.BOOK, "&b" + k.getName(), lore));
            // Stops after slot 53 is filled, so only the first 54 kits are listed.
            if (i >= size) break;
        }
        plugin.openInventoryForPlayer(p, inv);
    }

    public void refreshOpenMenus() {
        final String expectedTitle = ChatColor.stripColor(plugin.getLanguageManager().getMessage("select.title"));
        for (final Player player : Bukkit.getOnlinePlayers()) {
            // The title check and reopen run inside the task scheduled for each player.
            plugin.runTaskForPlayer(player, () -> {
                final String currentTitle = InventoryCompat.getTitle(player.getOpenInventory());
                if (currentTitle != null && ChatColor.stripColor(currentTitle).equalsIgnoreCase(expectedTitle)) {
                    open(player);
                }
            });
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        String title = InventoryCompat.getTitle(e);
        if (title == null) return;
        // Any inventory whose stripped title matches is treated as this menu.
        if (!ChatColor.stripColor(title).equalsIgnoreCase(ChatColor.stripColor(plugin.getLanguageManager().getMessage("select.title")))) return;
        e.setCancelled(true);
        ItemStack it = e.getCurrentItem();
        // Clicks on empty slots or unnamed items stay cancelled but do nothing.
        if (it == null || !it.hasItemMeta() || !it.getItemMeta().hasDisplayName()) return;
        Player p = (Player) e.getWhoClicked();
        String name = ChatColor.stripColor(it.getItemMeta().getDisplayName());
        // The menu closes before the existence check, since the kit may have been removed after
        // the menu was drawn.
        p.closeInventory();
        if (!plugin.getKitManager().exists(name)) {
            p.sendMessage(plugin.getLanguageManager().getMessage("editor.not-found", name));
            return;
        }
        KitEditorGUI.open(p, plugin, name);
    }
}
