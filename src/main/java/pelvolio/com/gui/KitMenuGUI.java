package pelvolio.com.gui;

import pelvolio.com.PelvoLio;
import pelvolio.com.kit.Kit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Admin editor of the kit menu order: every kit, hidden ones too, in menu order. A click picks a
 * kit and a click on another kit swaps the two, saving every kit's place under kit-positions.
 */
public final class KitMenuGUI implements Listener {
    private static final int INVENTORY_SIZE = 54;
    private static final int CONTENT_SIZE = 45;
    private static final int PREVIOUS_PAGE_SLOT = 48;
    private static final int CLOSE_SLOT = 49;
    private static final int NEXT_PAGE_SLOT = 50;
    /**
     * The config section that maps kit names to 1-based menu places.
     */
    private static final String POSITIONS_PATH = "kit-positions";

    private final PelvoLio plugin;
    /** The picked kit's name per player, cleared on open, close of the menu and quit. */
    private final Map<UUID, String> picks = new ConcurrentHashMap<>();
    /**
     * The menu window each player was last given. Reopening the menu closes the old window first,
     * and only the close of this one drops the pick.
     */
    private final Map<UUID, Inventory> openMenus = new ConcurrentHashMap<>();

    public KitMenuGUI(PelvoLio plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player player) {
        // Only a fresh open clears the pick; paging keeps it.
        this.picks.remove(player.getUniqueId());
        this.openPage(player, 0);
    }

    /**
     * Sorts kits into menu order: kits with a place under kit-positions come first by place, the
     * rest follow by name, ignoring case. Position keys match kit names ignoring case.
     */
    static List<Kit> inMenuOrder(Collection<Kit> kits, ConfigurationSection config) {
        // Keys are lowercased so that kit names match them ignoring case.
        Map<String, Integer> places = new HashMap<>();
        ConfigurationSection positions = config.getConfigurationSection(POSITIONS_PATH);
        if (positions != null) {
            for (String key : positions.getKeys(false)) {
                Object value = positions.get(key);
                if (value instanceof Number) {
                    // Non-numeric values are skipped; when two keys differ only in case, the first
                    // one listed wins.
                    places.putIfAbsent(key.toLowerCase(Locale.ROOT), ((Number) value).intValue());
                }
            }
        }

        List<Kit> sorted = new ArrayList<>(kits);
        // Kits without a place sort last as Integer.MAX_VALUE, and equal places fall back to the
        // name. With places b=1, a=2 and kits a, b, c, D the order is b, a, c, D.
        sorted.sort(Comparator
                .comparing((Kit kit) -> places.getOrDefault(kit.getName().toLowerCase(Locale.ROOT), Integer.MAX_VALUE))
                .thenComparing(Kit::getName, String.CASE_INSENSITIVE_ORDER));
        return sorted;
    }

    /**
     * A copy of the kit's display item, or a chest, named with the kit's coloured display name
     * unless the item already has a name.
     */
    static ItemStack kitIcon(Kit kit, List<String> lore) {
        // A missing or AIR display item falls back to a chest.
        ItemStack icon = kit.getDisplayItem();
        if (icon == null || icon.getType() == Material.AIR) {
            icon = new ItemStack(Material.CHEST);
        } else {
            // The kit's own display item is cloned, so it is never changed here.
            icon = icon.clone();
        }

        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            // A name already set on the display item is kept.
            if (!meta.hasDisplayName()) {
                meta.setDisplayName(ColorUtil.colorize(kit.getDisplayOrName()));
            }
            meta.setLore(lore);
            icon.setItemMeta(meta);
        }
        return icon;
    }

    private void openPage(Player player, int requestedPage) {
        List<Kit> kits = inMenuOrder(plugin.getKitManager().all(), plugin.getConfig());
        int totalPages = Math.max(1, (int) Math.ceil(kits.size() / (double) CONTENT_SIZE));
        // Keeps the page within 0 to totalPages-1, so a stale page number after kits are deleted
        // shows the last page.
        int page = Math.max(0, Math.min(requestedPage, totalPages - 1));
        // No pick gives null, and equalsIgnoreCase(null) is false, so nothing glows.
        String picked = this.picks.get(player.getUniqueId());

        MenuHolder holder = new MenuHolder(this, page);
        Inventory inventory = Bukkit.createInventory(holder, INVENTORY_SIZE,
                plugin.getLanguageManager().getMessage("kit-menu.title")
                        + plugin.getLanguageManager().getMessage("list.page-title-suffix", String.valueOf(page + 1)));
        holder.inventory = inventory;

        int start = page * CONTENT_SIZE;
        int end = Math.min(start + CONTENT_SIZE, kits.size());
        for (int index = start; index < end; index++) {
            Kit kit = kits.get(index);
            boolean isPicked = kit.getName().equalsIgnoreCase(picked);
            List<String> lore = new ArrayList<>();
            // Places count across pages: the first slot of the second page shows 46.
            lore.add(plugin.getLanguageManager().getMessage("kit-menu.place", String.valueOf(index + 1)));
            lore.add(plugin.getLanguageManager().getMessage(isPicked ? "kit-menu.picked" : "kit-menu.click-to-pick"));
            ItemStack icon = kitIcon(kit, lore);
            inventory.setItem(index - start, isPicked ? GuiUtil.glowing(icon) : icon);
            holder.targets.put(index - start, kit.getName());
        }

        if (kits.isEmpty()) {
            inventory.setItem(22, GuiUtil.simpleItem(Material.PAPER,
                    plugin.getLanguageManager().getMessage("kit-menu.empty"), null));
        }

        if (page > 0) {
            inventory.setItem(PREVIOUS_PAGE_SLOT, GuiUtil.simpleItem(Material.ARROW,
                    plugin.getLanguageManager().getMessage("list.previous-page"),
                    Collections.singletonList(plugin.getLanguageManager().getMessage("list.page-number", String.valueOf(page)))));
            holder.previousPageSlot = PREVIOUS_PAGE_SLOT;
        }
        if (page < totalPages - 1) {
            inventory.setItem(NEXT_PAGE_SLOT, GuiUtil.simpleItem(Material.ARROW,
                    plugin.getLanguageManager().getMessage("list.next-page"),
                    Collections.singletonList(plugin.getLanguageManager().getMessage("list.page-number", String.valueOf(page + 2)))));
            holder.nextPageSlot = NEXT_PAGE_SLOT;
        }
        inventory.setItem(CLOSE_SLOT, GuiUtil.simpleItem(Material.BARRIER,
                plugin.getLanguageManager().getMessage("kit-menu.close"), null));

        // The new window is recorded before it opens, so the close of the old window it replaces
        // does not match and keeps the pick.
        this.openMenus.put(player.getUniqueId(), inventory);
        plugin.openInventoryForPlayer(player, inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Inventory inventory = event.getView().getTopInventory();
        if (inventory == null || !(inventory.getHolder() instanceof MenuHolder)) {
            return;
        }

        MenuHolder holder = (MenuHolder) inventory.getHolder();
        if (holder.owner != this || holder.getInventory() != inventory) {
            return;
        }

        // Clicks in the player's own inventory are blocked too while this menu is open.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        if (slot == CLOSE_SLOT) {
            player.closeInventory();
            return;
        }
        // Paging keeps the pick, so kits on different pages can be swapped.
        if (slot == holder.previousPageSlot) {
            this.openPage(player, holder.page - 1);
            return;
        }
        if (slot == holder.nextPageSlot) {
            this.openPage(player, holder.page + 1);
            return;
        }

        String kitName = holder.targets.get(slot);
        if (kitName == null) {
            return;
        }

        // The first click picks a kit, a second click on the same kit unpicks it, and a click on
        // another kit swaps the two.
        String picked = this.picks.get(player.getUniqueId());
        if (picked == null) {
            this.picks.put(player.getUniqueId(), kitName);
        } else if (picked.equalsIgnoreCase(kitName)) {
            this.picks.remove(player.getUniqueId());
        } else {
            this.swap(player, picked, kitName);
        }
        // The same page is redrawn to show the new pick or order.
        this.openPage(player, holder.page);
    }

    /**
     * Swaps two kits in the current order and writes every kit's place, 1 to n, as a new
     * kit-positions section, so deleted kits leave no keys behind.
     */
    private void swap(Player player, String pickedName, String clickedName) {
        List<Kit> kits = inMenuOrder(plugin.getKitManager().all(), plugin.getConfig());
        // The order is rebuilt from the config, so the swap applies to the current kits and
        // places.
        int pickedIndex = indexOf(kits, pickedName);
        int clickedIndex = indexOf(kits, clickedName);
        if (pickedIndex < 0 || clickedIndex < 0) {
            // The picked kit was deleted meanwhile, so the click starts a new pick.
            this.picks.put(player.getUniqueId(), clickedName);
            return;
        }
        this.picks.remove(player.getUniqueId());

        // The picked kit moves to the clicked kit's place and the clicked kit to the picked one's.
        Kit picked = kits.get(pickedIndex);
        Kit clicked = kits.get(clickedIndex);
        kits.set(pickedIndex, clicked);
        kits.set(clickedIndex, picked);

        // Places follow list order after the swap: with a, b, c and a swapped with c, it writes
        // c=1, b=2, a=3.
        Map<String, Object> positions = new LinkedHashMap<>();
        for (int index = 0; index < kits.size(); index++) {
            positions.put(kits.get(index).getName(), index + 1);
        }
        // createSection replaces the whole section, so only the kits that exist now keep keys.
        plugin.getConfig().createSection(POSITIONS_PATH, positions);
        plugin.saveConfig();

        player.sendMessage(plugin.getLanguageManager().getMessage("kit-menu.swapped", picked.getName(), clicked.getName()));
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory inventory = event.getView().getTopInventory();
        if (inventory == null || !(inventory.getHolder() instanceof MenuHolder)
                || ((MenuHolder) inventory.getHolder()).owner != this) {
            return;
        }

        for (int slot : event.getRawSlots()) {
            if (slot >= 0 && slot < inventory.getSize()) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Any close of this player's window is checked, not only closes of this menu.
        UUID playerId = event.getPlayer().getUniqueId();
        // A window replaced by a newer page of this menu is not the one on record, so its close
        // keeps the pick.
        if (this.openMenus.remove(playerId, event.getView().getTopInventory())) {
            this.picks.remove(playerId);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        this.picks.remove(event.getPlayer().getUniqueId());
        // Dropping the record also releases the last window given to the player.
        this.openMenus.remove(event.getPlayer().getUniqueId());
    }

    private static int indexOf(List<Kit> kits, String kitName) {
        for (int index = 0; index < kits.size(); index++) {
            if (kits.get(index).getName().equalsIgnoreCase(kitName)) {
                return index;
            }
        }
        return -1;
    }

    private static final class MenuHolder implements InventoryHolder {
        private final KitMenuGUI owner;
        private final int page;
        private final Map<Integer, String> targets = new LinkedHashMap<>();
        private Inventory inventory;
        private int previousPageSlot = -1;
        private int nextPageSlot = -1;

        private MenuHolder(KitMenuGUI owner, int page) {
            this.owner = owner;
            this.page = page;
        }

        @Override
        public Inventory getInventory() {
            return this.inventory;
        }
    }
}
