/*
 * Builds paged 54-slot chest menus that list either the enabled kit sections or the kits a player
 * may see, and turns clicks in them into paging, navigation or a kit claim. Each window carries
 * its own state in a ListHolder: view type, section, page, which arrows are drawn and a
 * slot-to-target map. One listener instance reads that holder on every click, so the GUI object
 * itself keeps no per-player state. Every open and every page turn builds a new inventory from the
 * current config and kit list, so changes show on the next redraw.
 */
package pelvolio.com.gui;

import pelvolio.com.PelvoLio;
import pelvolio.com.kit.Kit;
import pelvolio.com.permission.KitPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * The player's kit menu for /kit. With enabled sections it lists those first and a click opens a
 * section's kits; otherwise it lists every kit the player may see. A click on a kit claims it
 * through the /kit command.
 */
public final class KitListGUI implements Listener {
    /**
     * Slots 0-44 show icons and the bottom row 45-53 holds the controls, with the page arrows
     * either side of the main action in the middle.
     */
    private static final int INVENTORY_SIZE = 54;
    private static final int CONTENT_SIZE = 45;
    private static final int PREVIOUS_PAGE_SLOT = 48;
    private static final int MAIN_ACTION_SLOT = 49;
    private static final int NEXT_PAGE_SLOT = 50;

    private final PelvoLio plugin;

    /**
     * One instance registers once and serves every player; handlers skip windows whose holder
     * names a different owner.
     */
    public KitListGUI(PelvoLio plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player player) {
        // Sections are reloaded from config here, so disabling every section switches players to
        // the flat kit list.
        if (enabledSections().isEmpty()) {
            this.openKits(player, null, 0);
        } else {
            this.openSections(player, 0);
        }
    }

    private void openSections(Player player, int requestedPage) {
        List<KitMenuSection> sections = enabledSections();
        // Example: 46 sections give ceil(46/45) = 2 pages; none gives max(1, 0) = 1, so an empty
        // list still gets a page to draw controls on.
        int totalPages = Math.max(1, (int) Math.ceil(sections.size() / (double) CONTENT_SIZE));
        int page = clampPage(requestedPage, totalPages);

        // The holder must exist before createInventory. The inventory is then stored back so the
        // click handler can match holder and window.
        ListHolder holder = new ListHolder(this, ViewType.SECTIONS, null, page);
        Inventory inventory = Bukkit.createInventory(holder, INVENTORY_SIZE,
                plugin.getLanguageManager().getMessage("list.sections-title")
                        + plugin.getLanguageManager().getMessage("list.page-title-suffix", String.valueOf(page + 1)));
        holder.inventory = inventory;

        // Example: page 1 of 46 entries gives start 45 and end min(90, 46) = 46, so one icon at
        // slot 0, keyed by its section id.
        int start = page * CONTENT_SIZE;
        int end = Math.min(start + CONTENT_SIZE, sections.size());
        for (int index = start; index < end; index++) {
            KitMenuSection section = sections.get(index);
            inventory.setItem(index - start, GuiUtil.simpleItem(section.getMaterial(), section.getIconName(), section.getIconLore()));
            holder.targets.put(index - start, section.getId());
        }

        this.renderControls(inventory, holder, page, totalPages, "list.close");
        plugin.openInventoryForPlayer(player, inventory);
    }

    /**
     * Shows the kits of one section, or every kit when sectionId is null, in menu order and
     * filtered by what the player may see.
     */
    private void openKits(Player player, String sectionId, int requestedPage) {
        KitMenuSection section = null;
        if (sectionId != null) {
            section = findEnabledSection(sectionId);
            if (section == null) {
                // The section was removed or disabled since the list was drawn.
                this.open(player);
                return;
            }
        }

        List<Kit> kits = new ArrayList<>();
        // Passed through to the visibility check; off by default.
        boolean hideWithoutPermission = plugin.getConfig().getBoolean("gui.hide-without-permission", false);
        // Uses the admin-set order from the menu editor, so both menus list kits the same way.
        for (Kit kit : KitMenuGUI.inMenuOrder(plugin.getKitManager().all(), plugin.getConfig())) {
            if (section != null && !containsIgnoreCase(section.getKitNames(), kit.getName())) {
                continue;
            }
            if (KitPermission.isVisibleInPlayerMenu(player, kit, hideWithoutPermission)) {
                kits.add(kit);
            }
        }
        // Page count and clamping work as in the section view, but over the filtered list.
        int totalPages = Math.max(1, (int) Math.ceil(kits.size() / (double) CONTENT_SIZE));
        int page = clampPage(requestedPage, totalPages);

        // The section id is kept so page turns stay in the section and the main action means back
        // instead of close.
        ListHolder holder = new ListHolder(this, ViewType.KITS, section == null ? null : section.getId(), page);
        String title = section == null
                ? plugin.getLanguageManager().getMessage("list.title")
                : plugin.getLanguageManager().getMessage("list.section-title", section.getIconName());
        Inventory inventory = Bukkit.createInventory(holder, INVENTORY_SIZE,
                title + plugin.getLanguageManager().getMessage("list.page-title-suffix", String.valueOf(page + 1)));
        holder.inventory = inventory;

        int start = page * CONTENT_SIZE;
        int end = Math.min(start + CONTENT_SIZE, kits.size());
        for (int index = start; index < end; index++) {
            Kit kit = kits.get(index);
            inventory.setItem(index - start, KitMenuGUI.kitIcon(kit, this.kitLore(player, kit)));
            holder.targets.put(index - start, kit.getName());
        }

        // Slot 22 gets no target entry, so clicking the notice does nothing.
        if (kits.isEmpty()) {
            inventory.setItem(22, GuiUtil.simpleItem(Material.PAPER,
                    plugin.getLanguageManager().getMessage("list.empty"), null));
        }

        // A section view goes back to the section list instead of closing.
        this.renderControls(inventory, holder, page, totalPages, section == null ? "list.close" : "list.back");
        plugin.openInventoryForPlayer(player, inventory);
    }

    /**
     * The kit's description, if any, then one status line: no permission, cooldown left, or
     * claimable.
     */
    private List<String> kitLore(Player player, Kit kit) {
        List<String> lore = new ArrayList<>();
        if (kit.getDescription() != null && !kit.getDescription().isEmpty()) {
            lore.add(ColorUtil.colorize(kit.getDescription()));
        }

        // Read for every kit, but shown only when the permission check passes.
        long remaining = plugin.getCooldownManager().getRemainingSeconds(kit.getName(), player.getUniqueId());
        if (!KitPermission.canUse(player, kit)) {
            lore.add(plugin.getLanguageManager().getMessage("list.locked"));
        } else if (remaining > 0) {
            lore.add(plugin.getLanguageManager().getMessage("list.cooldown", String.valueOf(remaining)));
        } else {
            lore.add(plugin.getLanguageManager().getMessage("list.claimable"));
        }
        return lore;
    }

    private void renderControls(Inventory inventory, ListHolder holder, int page, int totalPages, String mainActionKey) {
        // Without this arrow previousPageSlot stays -1, which no in-range raw slot can equal. The
        // lore number is page, which is the previous page's 1-based number: index 2 shows "2".
        if (page > 0) {
            inventory.setItem(PREVIOUS_PAGE_SLOT, GuiUtil.simpleItem(Material.ARROW,
                    plugin.getLanguageManager().getMessage("list.previous-page"),
                    Collections.singletonList(plugin.getLanguageManager().getMessage("list.page-number", String.valueOf(page)))));
            holder.previousPageSlot = PREVIOUS_PAGE_SLOT;
        }
        // The next arrow is drawn only before the last page; its lore page + 2 is the 1-based
        // number of the next page.
        if (page < totalPages - 1) {
            inventory.setItem(NEXT_PAGE_SLOT, GuiUtil.simpleItem(Material.ARROW,
                    plugin.getLanguageManager().getMessage("list.next-page"),
                    Collections.singletonList(plugin.getLanguageManager().getMessage("list.page-number", String.valueOf(page + 2)))));
            holder.nextPageSlot = NEXT_PAGE_SLOT;
        }
        // The main action is always drawn; its text key decides whether it reads close or back.
        inventory.setItem(MAIN_ACTION_SLOT, GuiUtil.simpleItem(Material.BARRIER,
                plugin.getLanguageManager().getMessage(mainActionKey), null));
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Inventory inventory = event.getView().getTopInventory();
        if (inventory == null || !(inventory.getHolder() instanceof ListHolder)) {
            return;
        }

        ListHolder holder = (ListHolder) inventory.getHolder();
        // Only this instance's current window for this holder is handled.
        if (holder.owner != this || holder.getInventory() != inventory) {
            return;
        }

        // Clicks in the player's own inventory are blocked too while this menu is open.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Raw slots at or above the window size belong to the player's inventory, and clicks
        // outside the window are negative. Both stop here after the cancel.
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        if (slot == MAIN_ACTION_SLOT) {
            // A set section id means a section's kit view. open() then redraws the section list,
            // or the full kit list if no section is enabled now.
            if (holder.sectionId != null) {
                this.open(player);
            } else {
                player.closeInventory();
            }
            return;
        }
        if (slot == holder.previousPageSlot || slot == holder.nextPageSlot) {
            // The new page is not range-checked here; the open methods clamp it against the
            // current count.
            int page = holder.page + (slot == holder.nextPageSlot ? 1 : -1);
            if (holder.viewType == ViewType.SECTIONS) {
                this.openSections(player, page);
            } else {
                this.openKits(player, holder.sectionId, page);
            }
            return;
        }

        // Empty slots, the empty notice and arrows not drawn have no entry and are ignored.
        String target = holder.targets.get(slot);
        if (target == null) {
            return;
        }

        if (holder.viewType == ViewType.SECTIONS) {
            // A section always opens at its first page.
            this.openKits(player, target, 0);
            return;
        }

        // The claim runs through /kit <name>, so the menu and the command share one set of checks.
        player.closeInventory();
        // The registered kit command runs with the player as sender and the kit name as its only
        // argument.
        plugin.getCommand("kit").execute(player, "kit", new String[] {target});
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory inventory = event.getView().getTopInventory();
        if (inventory == null || !(inventory.getHolder() instanceof ListHolder)
                || ((ListHolder) inventory.getHolder()).owner != this) {
            return;
        }

        // A drag touching any top slot is cancelled as a whole; drags only over the player's
        // inventory go ahead.
        for (int slot : event.getRawSlots()) {
            if (slot >= 0 && slot < inventory.getSize()) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Keeps the config load order of sections and drops the disabled ones.
     */
    private List<KitMenuSection> enabledSections() {
        List<KitMenuSection> sections = new ArrayList<>();
        for (KitMenuSection section : KitMenuSection.loadAll(plugin.getConfig())) {
            if (section.isEnabled()) {
                sections.add(section);
            }
        }
        return sections;
    }

    private KitMenuSection findEnabledSection(String sectionId) {
        for (KitMenuSection section : enabledSections()) {
            // Section ids match ignoring case, like kit names within a section.
            if (section.getId().equalsIgnoreCase(sectionId)) {
                return section;
            }
        }
        return null;
    }

    private static int clampPage(int page, int totalPages) {
        // Example: page 5 of 2 pages becomes 1, and -1 becomes 0.
        return Math.max(0, Math.min(page, totalPages - 1));
    }

    private static boolean containsIgnoreCase(List<String> values, String target) {
        for (String value : values) {
            if (value.equalsIgnoreCase(target)) {
                return true;
            }
        }
        return false;
    }

    private enum ViewType {
        SECTIONS,
        KITS
    }

    private static final class ListHolder implements InventoryHolder {
        private final KitListGUI owner;
        private final ViewType viewType;
        /** The section whose kits are shown, or null for the section list and the all-kits view. */
        private final String sectionId;
        private final int page;
        /**
         * Maps slot to the section id or kit name shown there, filled as icons are placed.
         */
        private final Map<Integer, String> targets = new LinkedHashMap<>();
        private Inventory inventory;
        /**
         * -1 marks an arrow that is not drawn on this page.
         */
        private int previousPageSlot = -1;
        private int nextPageSlot = -1;

        private ListHolder(KitListGUI owner, ViewType viewType, String sectionId, int page) {
            this.owner = owner;
            this.viewType = viewType;
            this.sectionId = sectionId;
            this.page = page;
        }

        @Override
        public Inventory getInventory() {
            return this.inventory;
        }
    }
}
