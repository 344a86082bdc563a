/*
 * Builds chest menus where a player can browse the kit menu sections stored in the plugin config,
 * flip each section's enabled flag, and choose which kits belong to a section. Every render
 * creates a new SectionHolder that records the view, section id and page, and maps each content
 * slot to its target. The click listener reads that holder to route the click. Kit choices are
 * staged in a per-player EditSession keyed by UUID. The session survives paging and toggling and
 * is written to config only on save. Cancel, quit, a fresh open, or a vanished section discards
 * it. Sections are reloaded from config on every render and lookup.
 */
package pelvolio.com.gui;

import pelvolio.com.PelvoLio;
import pelvolio.com.kit.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Listens for clicks, drags and quits, and acts only on inventories whose holder is a
 * SectionHolder it created.
 */
public final class KitSectionManagerGUI implements Listener {
    private static final int INVENTORY_SIZE = 54;
    /**
     * Slots 0 to 44 hold content, so page p shows entries p*45 through p*45+44. The bottom row (45
     * to 53) is kept for controls, so control slots never collide with content targets.
     */
    private static final int CONTENT_SIZE = 45;
    private static final int CANCEL_SLOT = 45;
    private static final int PREVIOUS_PAGE_SLOT = 48;
    private static final int MAIN_ACTION_SLOT = 49;
    private static final int NEXT_PAGE_SLOT = 50;

    private final PelvoLio plugin;
    /**
     * Staged kit selections per player. An entry exists only between entering a section's kit
     * editor and saving, cancelling, quitting or reopening the list via open.
     */
    private final Map<UUID, EditSession> editSessions = new ConcurrentHashMap<>();

    public KitSectionManagerGUI(PelvoLio plugin) {
        this.plugin = plugin;
        // Registering here means the instance handles events as soon as it is constructed.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player player) {
        // Dropping any session makes a fresh open start clean instead of carrying stale picks into
        // a later edit.
        this.editSessions.remove(player.getUniqueId());
        this.openSectionList(player, 0);
    }

    private void openSectionList(Player player, int requestedPage) {
        List<KitMenuSection> sections = KitMenuSection.loadAll(plugin.getConfig());
        // Page count rounds up and never drops below one: 46 sections give ceil(46/45) = 2 pages,
        // and 0 sections give 1 page so the empty notice still has a page to render on.
        int totalPages = Math.max(1, (int) Math.ceil(sections.size() / (double) CONTENT_SIZE));
        int page = clampPage(requestedPage, totalPages);

        // The holder must exist before createInventory, which takes it. setInventory then links it
        // back so onClick can confirm the holder belongs to this exact inventory.
        SectionHolder holder = new SectionHolder(this, ViewType.SECTION_LIST, null, page);
        Inventory inventory = Bukkit.createInventory(holder, INVENTORY_SIZE,
                plugin.getLanguageManager().getMessage("sections.title")
                        + plugin.getLanguageManager().getMessage("list.page-title-suffix", String.valueOf(page + 1)));
        holder.setInventory(inventory);

        int start = page * CONTENT_SIZE;
        int end = Math.min(start + CONTENT_SIZE, sections.size());
        for (int index = start; index < end; index++) {
            KitMenuSection section = sections.get(index);
            // Slots are relative to the page start; on page 1, index 50 lands in slot 5.
            int slot = index - start;

            List<String> lore = new ArrayList<>(section.getIconLore());
            lore.add("");
            lore.add(section.isEnabled()
                    ? plugin.getLanguageManager().getMessage("sections.enabled")
                    : plugin.getLanguageManager().getMessage("sections.disabled"));
            // Shows how many configured names resolve to an existing kit, not how many names are
            // configured.
            lore.add(plugin.getLanguageManager().getMessage("sections.kit-count", String.valueOf(countExistingKits(section))));
            lore.add(plugin.getLanguageManager().getMessage("sections.left-click"));
            lore.add(plugin.getLanguageManager().getMessage("sections.right-click"));

            inventory.setItem(slot, GuiUtil.simpleItem(section.getMaterial(), section.getIconName(), lore));
            holder.targets.put(slot, section.getId());
        }

        if (sections.isEmpty()) {
            // Slot 22 is the centre of the five content rows (row 2, column 4).
            inventory.setItem(22, GuiUtil.simpleItem(Material.PAPER,
                    plugin.getLanguageManager().getMessage("sections.empty"), null));
        }

        renderPagination(inventory, holder, page, totalPages);
        inventory.setItem(MAIN_ACTION_SLOT, GuiUtil.simpleItem(Material.BARRIER,
                plugin.getLanguageManager().getMessage("sections.close"), null));
        plugin.openInventoryForPlayer(player, inventory);
    }

    private void openKitEditor(Player player, String sectionId, int requestedPage) {
        KitMenuSection section = findSection(sectionId);
        // The section may have been removed from config since the list was drawn. The session is
        // dropped and the player is sent back to the list.
        if (section == null) {
            this.editSessions.remove(player.getUniqueId());
            player.sendMessage(plugin.getLanguageManager().getMessage("sections.not-found", sectionId));
            this.open(player);
            return;
        }

        EditSession session = this.editSessions.get(player.getUniqueId());
        // A session is built only when none exists or it belongs to another section. This lets
        // picks survive page changes and the re-render after every toggle. Configured names are
        // deduplicated case-insensitively and stored under each kit's own name. Names with no
        // matching kit are left out, so saving removes them from config.
        if (session == null || !session.sectionId.equalsIgnoreCase(sectionId)) {
            List<String> existingSelections = new ArrayList<>();
            Set<String> existingSelectionKeys = new LinkedHashSet<>();
            for (String configuredName : section.getKitNames()) {
                Kit configuredKit = plugin.getKitManager().get(configuredName);
                if (configuredKit != null && existingSelectionKeys.add(configuredKit.getName().toLowerCase(Locale.ROOT))) {
                    existingSelections.add(configuredKit.getName());
                }
            }
            session = new EditSession(section.getId(), existingSelections);
            this.editSessions.put(player.getUniqueId(), session);
        }

        // Sorting case-insensitively keeps each kit in the same slot across re-renders, so a click
        // lands on the kit the player saw.
        List<Kit> kits = this.getSortedKits();
        int totalPages = Math.max(1, (int) Math.ceil(kits.size() / (double) CONTENT_SIZE));
        int page = clampPage(requestedPage, totalPages);

        SectionHolder holder = new SectionHolder(this, ViewType.KIT_EDITOR, section.getId(), page);
        Inventory inventory = Bukkit.createInventory(holder, INVENTORY_SIZE,
                plugin.getLanguageManager().getMessage("sections.editor-title", section.getIconName())
                        + plugin.getLanguageManager().getMessage("list.page-title-suffix", String.valueOf(page + 1)));
        holder.setInventory(inventory);

        int start = page * CONTENT_SIZE;
        int end = Math.min(start + CONTENT_SIZE, kits.size());
        for (int index = start; index < end; index++) {
            Kit kit = kits.get(index);
            int slot = index - start;
            boolean selected = containsIgnoreCase(session.selectedKitNames, kit.getName());
            inventory.setItem(slot, this.createKitIcon(kit, selected));
            holder.targets.put(slot, kit.getName());
        }

        inventory.setItem(CANCEL_SLOT, GuiUtil.simpleItem(Material.BARRIER,
                plugin.getLanguageManager().getMessage("sections.cancel"), null));
        inventory.setItem(MAIN_ACTION_SLOT, GuiUtil.simpleItem(Material.EMERALD,
                plugin.getLanguageManager().getMessage("sections.save"),
                Collections.singletonList(plugin.getLanguageManager().getMessage("sections.save-lore"))));
        renderPagination(inventory, holder, page, totalPages);
        plugin.openInventoryForPlayer(player, inventory);
    }

    /**
     * Uses a clone of the kit's display item so the meta edits below do not touch the kit's own
     * item. A null or air item falls back to a chest. The item's existing name and lore are kept,
     * and the status lines are appended after a blank line.
     */
    private ItemStack createKitIcon(Kit kit, boolean selected) {
        ItemStack icon = kit.getDisplayItem();
        if (icon == null || icon.getType() == Material.AIR) {
            icon = new ItemStack(Material.CHEST);
        } else {
            icon = icon.clone();
        }

        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            if (!meta.hasDisplayName()) {
                meta.setDisplayName(ColorUtil.colorize(kit.getDisplayOrName()));
            }

            List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
            lore.add("");
            lore.add(selected
                    ? plugin.getLanguageManager().getMessage("sections.kit-selected")
                    : plugin.getLanguageManager().getMessage("sections.kit-unselected"));
            lore.add(plugin.getLanguageManager().getMessage("sections.toggle-kit"));
            meta.setLore(lore);
            icon.setItemMeta(meta);
        }

        // Selected kits are additionally marked with a glow.
        return selected ? GuiUtil.glowing(icon) : icon;
    }

    /**
     * Arrows appear only when a neighbouring page exists. Their slots are recorded in the holder
     * only then, so the -1 defaults never match a clicked slot. The lore shows 1-based numbers: on
     * page index 2, the previous arrow reads 2 and the next reads 4.
     */
    private void renderPagination(Inventory inventory, SectionHolder holder, int page, int totalPages) {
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
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Inventory inventory = event.getView().getTopInventory();
        // The menu is identified by holder type rather than by title, so translated or coloured
        // titles do not affect routing.
        if (inventory == null || !(inventory.getHolder() instanceof SectionHolder)) {
            return;
        }

        SectionHolder holder = (SectionHolder) inventory.getHolder();
        // Holders from another instance are ignored, as are holders not linked to this inventory.
        if (holder.owner != this || holder.getInventory() != inventory) {
            return;
        }

        // Cancelling comes before the slot check, so clicks in the player's own inventory are
        // cancelled too. This also blocks shift-clicks that would move items into the menu.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Raw slots beyond the top inventory belong to the player's inventory and need no handling
        // beyond the cancel.
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        if (holder.viewType == ViewType.SECTION_LIST) {
            handleSectionListClick(player, event, holder, slot);
        } else {
            handleKitEditorClick(player, holder, slot);
        }
    }

    /**
     * Controls are checked before targets. Slots 48 to 50 sit outside the content range, so they
     * never appear in holder.targets.
     */
    private void handleSectionListClick(Player player, InventoryClickEvent event, SectionHolder holder, int slot) {
        if (slot == MAIN_ACTION_SLOT) {
            player.closeInventory();
            return;
        }
        if (slot == holder.previousPageSlot) {
            this.openSectionList(player, holder.page - 1);
            return;
        }
        if (slot == holder.nextPageSlot) {
            this.openSectionList(player, holder.page + 1);
            return;
        }

        String sectionId = holder.targets.get(slot);
        if (sectionId == null) {
            return;
        }

        // A right click flips the section's enabled flag; any other click opens its kit editor on
        // the first page.
        if (event.isRightClick()) {
            this.toggleSection(player, sectionId, holder.page);
        } else {
            this.openKitEditor(player, sectionId, 0);
        }
    }

    private void handleKitEditorClick(Player player, SectionHolder holder, int slot) {
        if (slot == CANCEL_SLOT) {
            this.editSessions.remove(player.getUniqueId());
            this.openSectionList(player, 0);
            return;
        }
        if (slot == MAIN_ACTION_SLOT) {
            this.saveSelection(player, holder.sectionId);
            return;
        }
        if (slot == holder.previousPageSlot) {
            this.openKitEditor(player, holder.sectionId, holder.page - 1);
            return;
        }
        if (slot == holder.nextPageSlot) {
            this.openKitEditor(player, holder.sectionId, holder.page + 1);
            return;
        }

        String kitName = holder.targets.get(slot);
        if (kitName == null) {
            return;
        }

        // The session is checked again because it may have been discarded or replaced for another
        // section since this view was drawn.
        EditSession session = this.editSessions.get(player.getUniqueId());
        if (session == null || !session.sectionId.equalsIgnoreCase(holder.sectionId)) {
            return;
        }

        // The stored spelling is looked up case-insensitively so the exact entry can be removed
        // from the case-sensitive set. New picks use the kit's name as shown.
        String selectedName = findIgnoreCase(session.selectedKitNames, kitName);
        if (selectedName == null) {
            session.selectedKitNames.add(kitName);
        } else {
            session.selectedKitNames.remove(selectedName);
        }

        // Re-rendering the same page refreshes the icon's glow and status line.
        this.openKitEditor(player, holder.sectionId, holder.page);
    }

    private void toggleSection(Player player, String sectionId, int page) {
        KitMenuSection section = this.findSection(sectionId);
        if (section == null) {
            return;
        }

        // The new value comes from the config as just reloaded, not from what the list showed. It
        // is written under gui.sections.<id>.enabled and saved at once.
        boolean enabled = !section.isEnabled();
        plugin.getConfig().set("gui.sections." + section.getId() + ".enabled", enabled);
        plugin.saveConfig();

        player.sendMessage(plugin.getLanguageManager().getMessage(enabled ? "sections.enabled-message" : "sections.disabled-message", section.getIconName()));
        this.openSectionList(player, page);
    }

    private void saveSelection(Player player, String sectionId) {
        // The session is removed before the id check, so a mismatched save still discards it.
        EditSession session = this.editSessions.remove(player.getUniqueId());
        if (session == null || !session.sectionId.equalsIgnoreCase(sectionId)) {
            return;
        }

        // The list keeps insertion order: configured kits first, then new picks in click order.
        plugin.getConfig().set("gui.sections." + session.sectionId + ".kits", new ArrayList<>(session.selectedKitNames));
        plugin.saveConfig();

        player.sendMessage(plugin.getLanguageManager().getMessage("sections.saved", String.valueOf(session.selectedKitNames.size())));
        this.openSectionList(player, 0);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory inventory = event.getView().getTopInventory();
        if (inventory == null || !(inventory.getHolder() instanceof SectionHolder)) {
            return;
        }

        SectionHolder holder = (SectionHolder) inventory.getHolder();
        if (holder.owner != this) {
            return;
        }

        // A drag is cancelled only if any slot it covers lies in the menu; drags wholly inside the
        // player's inventory go through.
        for (int slot : event.getRawSlots()) {
            if (slot >= 0 && slot < inventory.getSize()) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        this.editSessions.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Each lookup reloads sections from config and returns the first id that matches ignoring
     * case, or null for a null id or no match.
     */
    private KitMenuSection findSection(String sectionId) {
        if (sectionId == null) {
            return null;
        }

        for (KitMenuSection section : KitMenuSection.loadAll(plugin.getConfig())) {
            if (section.getId().equalsIgnoreCase(sectionId)) {
                return section;
            }
        }

        return null;
    }

    private List<Kit> getSortedKits() {
        List<Kit> kits = new ArrayList<>(plugin.getKitManager().all());
        kits.sort(Comparator.comparing(Kit::getName, String.CASE_INSENSITIVE_ORDER));
        return kits;
    }

    /**
     * Distinct kits are counted by lower-cased resolved name. If configured names "a" and "A" both
     * resolve to kit "A", and "missing" resolves to nothing, the count is 1.
     */
    private int countExistingKits(KitMenuSection section) {
        Set<String> existingNames = new LinkedHashSet<>();
        for (String configuredName : section.getKitNames()) {
            Kit kit = plugin.getKitManager().get(configuredName);
            if (kit != null) {
                existingNames.add(kit.getName().toLowerCase(Locale.ROOT));
            }
        }
        return existingNames.size();
    }

    /**
     * Bounds a page into 0..totalPages-1; with 2 pages, 5 becomes 1 and -1 becomes 0. Callers
     * always pass totalPages of at least 1.
     */
    private static int clampPage(int page, int totalPages) {
        return Math.max(0, Math.min(page, totalPages - 1));
    }

    private static boolean containsIgnoreCase(Set<String> values, String target) {
        return findIgnoreCase(values, target) != null;
    }

    /**
     * Linear scan that returns the stored spelling of the first case-insensitive match, or null
     * when none exists.
     */
    private static String findIgnoreCase(Set<String> values, String target) {
        for (String value : values) {
            if (value.equalsIgnoreCase(target)) {
                return value;
            }
        }
        return null;
    }

    private enum ViewType {
        SECTION_LIST,
        KIT_EDITOR
    }

    /**
     * Staged selection for one section. The LinkedHashSet keeps insertion order for saving, while
     * the helpers above handle case-insensitive lookup.
     */
    private static final class EditSession {
        private final String sectionId;
        private final Set<String> selectedKitNames;

        private EditSession(String sectionId, List<String> selectedKitNames) {
            this.sectionId = sectionId;
            this.selectedKitNames = new LinkedHashSet<>(selectedKitNames);
        }
    }

    /**
     * Per-render state. targets maps content slots to a section id (list view) or a kit name
     * (editor view). Arrow slots stay -1 when that arrow is not drawn.
     */
    private static final class SectionHolder implements InventoryHolder {
        private final KitSectionManagerGUI owner;
        private final ViewType viewType;
        private final String sectionId;
        private final int page;
        private final Map<Integer, String> targets = new LinkedHashMap<>();
        private Inventory inventory;
        private int previousPageSlot = -1;
        private int nextPageSlot = -1;

        private SectionHolder(KitSectionManagerGUI owner, ViewType viewType, String sectionId, int page) {
            this.owner = owner;
            this.viewType = viewType;
            this.sectionId = sectionId;
            this.page = page;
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
