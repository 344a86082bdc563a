package pelvolio.com.gui;

import pelvolio.com.PelvoLio;
import pelvolio.com.kit.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Picks a kit's display name: one of the 16 colours applied to its plain display text, or a
 * custom name typed in chat. Made once on enable; every change saves kits.yml and reopens the kit
 * editor.
 */
public class KitNameColorGUI implements Listener {
    // 36 slots: KitWizardGUI only looks at 27- and 54-slot windows.
    private static final int INVENTORY_SIZE = 36;
    /**
     * Slots 30 and 32 sit in the fourth row, after colour slots 0-15. Both must stay between 16
     * and 35, or they collide with a colour button or fall outside the window.
     */
    private static final int CUSTOM_SLOT = 30;
    private static final int BACK_SLOT = 32;

    private final PelvoLio plugin;
    /**
     * Kit name per player while the window is open; removed on close and on quit.
     */
    private final Map<UUID, String> editing = new ConcurrentHashMap<>();

    public KitNameColorGUI(PelvoLio plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Colour slot i holds the i-th colour in ChatColor order, from black (0) to white (15).
     */
    public void open(Player player, Kit kit) {
        // stripColor acts on section-sign codes, so the stored name is colorised before stripping.
        String plainText = plainText(kit);

        // The holder exists before the window and is linked to it afterwards. isOwnWindow requires
        // that link both ways.
        ColorHolder holder = new ColorHolder(this);
        Inventory inventory = Bukkit.createInventory(holder, INVENTORY_SIZE,
                plugin.getLanguageManager().getMessage("name-color.title", kit.getName()));
        holder.setInventory(inventory);

        // isColor leaves exactly 16 entries, and slot i gets colour i. For example, RED ('c') with
        // plain text "Beta Kit" gives "&cBeta Kit".
        List<ChatColor> colors = getColors();
        for (int slot = 0; slot < colors.size(); slot++) {
            ChatColor color = colors.get(slot);
            inventory.setItem(slot, GuiUtil.simpleItem(getWool(color), "&" + color.getChar() + plainText,
                    Collections.singletonList(plugin.getLanguageManager().getMessage("name-color.color-lore"))));
        }

        inventory.setItem(CUSTOM_SLOT, GuiUtil.simpleItem(Material.NAME_TAG,
                plugin.getLanguageManager().getMessage("name-color.custom"),
                Collections.singletonList(plugin.getLanguageManager().getMessage("name-color.custom-lore"))));
        inventory.setItem(BACK_SLOT, GuiUtil.simpleItem(Material.ARROW,
                plugin.getLanguageManager().getMessage("name-color.back"),
                Collections.singletonList(plugin.getLanguageManager().getMessage("name-color.back-lore"))));

        // Keyed by kit name, not by the Kit object; every click looks the kit up again.
        editing.put(player.getUniqueId(), kit.getName());
        plugin.openInventoryForPlayer(player, inventory);
    }

    /**
     * The kit's display text without colours: what every colour button applies its colour to.
     */
    private static String plainText(Kit kit) {
        return ChatColor.stripColor(ColorUtil.colorize(kit.getDisplayOrName()));
    }

    private static List<ChatColor> getColors() {
        List<ChatColor> colors = new ArrayList<>();
        for (ChatColor color : ChatColor.values()) {
            // Formatting codes such as BOLD, and RESET, are not colours and get no button.
            if (color.isColor()) {
                colors.add(color);
            }
        }
        return colors;
    }

    /**
     * The wool closest to each chat colour; the item name shows the exact colour.
     */
    private static Material getWool(ChatColor color) {
        // BLUE and DARK_BLUE share blue wool. Only WHITE reaches the default, since getColors
        // passes colours only.
        switch (color) {
            case BLACK:
                return Material.BLACK_WOOL;
            case DARK_BLUE:
                return Material.BLUE_WOOL;
            case DARK_GREEN:
                return Material.GREEN_WOOL;
            case DARK_AQUA:
                return Material.CYAN_WOOL;
            case DARK_RED:
                return Material.RED_WOOL;
            case DARK_PURPLE:
                return Material.PURPLE_WOOL;
            case GOLD:
                return Material.ORANGE_WOOL;
            case GRAY:
                return Material.LIGHT_GRAY_WOOL;
            case DARK_GRAY:
                return Material.GRAY_WOOL;
            case BLUE:
                return Material.BLUE_WOOL;
            case GREEN:
                return Material.LIME_WOOL;
            case AQUA:
                return Material.LIGHT_BLUE_WOOL;
            case RED:
                return Material.PINK_WOOL;
            case LIGHT_PURPLE:
                return Material.MAGENTA_WOOL;
            case YELLOW:
                return Material.YELLOW_WOOL;
            default:
                return Material.WHITE_WOOL;
        }
    }

    /**
     * True only for a window made by this instance whose holder still points at it.
     */
    private boolean isOwnWindow(Inventory top) {
        if (top == null || !(top.getHolder() instanceof ColorHolder)) {
            return false;
        }
        ColorHolder holder = (ColorHolder) top.getHolder();
        // Rejects windows of another KitNameColorGUI instance and holders linked to some other
        // inventory.
        return holder.owner == this && holder.getInventory() == top;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Inventory inventory = event.getView().getTopInventory();
        if (!isOwnWindow(inventory)) {
            return;
        }

        // Cancelled before the slot check, so nothing moves while this window is open, not even
        // in the player's own inventory.
        event.setCancelled(true);
        // Negative raw slots are clicks outside the window. Slots at or past the size belong to
        // the player's own inventory and are only cancelled.
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        // The kit is looked up by name on every click; if it was deleted or renamed meanwhile the
        // window just closes.
        Kit kit = plugin.getKitManager().get(editing.get(player.getUniqueId()));
        if (kit == null) {
            player.closeInventory();
            return;
        }

        List<ChatColor> colors = getColors();
        // Slots 16-29, 31 and 33-35 do nothing beyond the cancel above.
        if (slot < colors.size()) {
            // Closing fires onClose, which drops the editing entry. The kit was already fetched,
            // so this is harmless.
            player.closeInventory();
            // The plain text is read at click time, so any change since the window opened is kept.
            applyDisplayName(player, kit, "&" + colors.get(slot).getChar() + plainText(kit));
            KitEditorGUI.open(player, plugin, kit.getName());
        } else if (slot == CUSTOM_SLOT) {
            player.closeInventory();
            player.sendMessage(plugin.getLanguageManager().getMessage("name-color.custom-prompt"));
            // '&' codes are stored as typed; only the edges are trimmed. Every outcome reopens
            // the kit editor one tick later, as KitEditorGUI does after chat input.
            plugin.requestTextInput(player.getUniqueId(), input -> {
                String displayName = input.trim();
                // Input of only spaces counts as empty, and the name is left unchanged.
                if (displayName.isEmpty()) {
                    player.sendMessage(plugin.getLanguageManager().getMessage("name-color.custom-invalid"));
                } else {
                    applyDisplayName(player, kit, displayName);
                }
                plugin.runTaskLaterForPlayer(player, () -> KitEditorGUI.open(player, plugin, kit.getName()), 1L);
            });
        } else if (slot == BACK_SLOT) {
            player.closeInventory();
            KitEditorGUI.open(player, plugin, kit.getName());
        }
    }

    private void applyDisplayName(Player player, Kit kit, String displayName) {
        // The name is stored with its '&' codes; only the chat message shows it colorised.
        kit.setDisplayName(displayName);
        plugin.getKitManager().save();
        player.sendMessage(plugin.getLanguageManager().getMessage("name-color.changed", ColorUtil.colorize(displayName)));
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (isOwnWindow(event.getView().getTopInventory())) {
            // Closing other windows leaves the entry in place.
            editing.remove(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removed on quit whether or not this window was open.
        editing.remove(event.getPlayer().getUniqueId());
    }

    private static final class ColorHolder implements InventoryHolder {
        private final KitNameColorGUI owner;
        /**
         * Null until setInventory runs in open.
         */
        private Inventory inventory;

        private ColorHolder(KitNameColorGUI owner) {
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
