/*
 * Runs a step-by-step kit creation flow for a player, mixing chat prompts (kit name, permission
 * node) with chest windows (permission choice, item assignment, final confirmation). start puts
 * the player's session, obtained from the plugin, into a per-player map and opens the first step.
 * Each step either registers a chat callback through the plugin's text input or opens a window.
 * The one click listener works out which window is showing from its title, or from its size and
 * the items in fixed slots when no title is available, and then moves the session forward. Cancel,
 * success and creation errors remove both the plugin's session and the map entry, and the finished
 * kit is stored and saved through the kit manager.
 */
package pelvolio.com.gui;

import pelvolio.com.PelvoLio;
import pelvolio.com.compat.InventoryCompat;
import pelvolio.com.kit.Kit;
import pelvolio.com.session.KitCreationSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class KitWizardGUI implements Listener {
    
    private final PelvoLio plugin;
    
    /**
     * onClick reads sessions from this map, while the chat callbacks fetch the session from the
     * plugin again. Both lookups must resolve to the same session object, or a name typed in chat
     * will not be seen at confirmation.
     */
    private final Map<UUID, KitCreationSession> creationSessions;
    
    public KitWizardGUI(PelvoLio plugin) {
        this.plugin = plugin;
        this.creationSessions = new ConcurrentHashMap<>();
        // The constructor registers the listener, so every instance built adds one more handler
        // for every inventory click on the server.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }
    
    /**
     * Starts the kit creation wizard for a player.
     * 
     * Wizard Steps:
     * 1. Enter kit name (chat input)
     * 2. Set permission required (Yes/No GUI)
     * 3. Set permission node if required (chat input)
     * 4. Assign items (inventory GUI)
     * 5. Confirm creation (Yes/No GUI)
     * 
     * @param player The admin player starting the wizard
     */
    public void start(Player player) {
        // put replaces any earlier entry for this player, so starting again uses whatever session
        // the plugin hands back, new or existing.
        creationSessions.put(
            player.getUniqueId(), 
            plugin.getOrCreateCreationSession(player.getUniqueId())
        );
        
        openNameStep(player);
    }
    
    /**
     * Step 1: Opens chat input for kit name.
     * 
     * The player must type the desired kit name in chat.
     * 
     * @param player The player
     */
    private void openNameStep(Player player) {
        // Closes any open window so the player can type the name in chat.
        player.closeInventory();
        player.sendMessage(plugin.getLanguageManager().getMessage("wizard.name-prompt"));
        // When validation fails, the callback calls openNameStep again, which sends the prompt
        // once more and registers a fresh callback; this repeats until a usable name arrives.
        requestText(player.getUniqueId(), new Consumer<String>() {
            @Override
            public void accept(String input) {
                if (input == null || input.trim().isEmpty()) {
                    player.sendMessage(plugin.getLanguageManager().getMessage("wizard.name-invalid"));
                    openNameStep(player);
                    return;
                }
                
                KitCreationSession session = plugin.getOrCreateCreationSession(player.getUniqueId());
                String raw = input.trim();
                
                // The text is already trimmed, so this only rejects inner whitespace. For example,
                // "  pvp  " becomes "pvp" and passes, while "pvp kit" is refused.
                if (raw.matches(".*\\s.*")) {
                    player.sendMessage(plugin.getLanguageManager().getMessage("wizard.name-no-spaces"));
                    openNameStep(player);
                    return;
                }
                
                // The check uses the trimmed name, so surrounding spaces cannot slip a duplicate
                // past it; whether letter case counts depends on the kit manager.
                if (plugin.getKitManager().exists(raw)) {
                    player.sendMessage(plugin.getLanguageManager().getMessage("wizard.name-exists"));
                    openNameStep(player);
                    return;
                }
                
                // If setName or opening the next window throws, the error is reported and logged,
                // and the wizard stops here without prompting again, leaving the session in place.
                try {
                    session.setName(raw);
                    if (plugin.isDebugEnabled()) {
                        plugin.getLogger().info("Kit name set to: " + raw + " for player " + player.getName());
                    }
                    openPermissionRequiredStep(player);
                } catch (Exception e) {
                    player.sendMessage(ChatColor.RED + "Error setting kit name: " + e.getMessage());
                    plugin.getLogger().severe("Error setting kit name: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Step 2: Opens GUI asking if the kit requires a permission.
     * 
     * Two options:
     * - Green Wool: Yes, requires permission
     * - Red Wool: No, available for all players
     * 
     * @param player The player
     */
    private void openPermissionRequiredStep(Player player) {
        // The 27-slot window's title comes from the language manager; onClick compares it against
        // the same message after stripping colours.
        Inventory inv = Bukkit.createInventory(player, 27, 
            plugin.getLanguageManager().getMessage("wizard.permission-required-title"));
        
        // Gives LIME_WOOL where that material exists, otherwise legacy WOOL. Data value 5 selects
        // the lime colour on legacy WOOL and is also one of the values onClick uses to recognise
        // the green button.
        Material woolType = getMaterialCompat("LIME_WOOL", "WOOL");
        ItemStack greenWool = new ItemStack(woolType, 1, (short) 5);
        ItemMeta greenMeta = greenWool.getItemMeta();
        if (greenMeta != null) {
            // The display name has '&' colour codes translated. The null-title fallback in onClick
            // compares this name to the message text.
            greenMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
                plugin.getLanguageManager().getMessage("wizard.permission-yes")));
            greenWool.setItemMeta(greenMeta);
        }
        
        Material redWoolType = getMaterialCompat("RED_WOOL", "WOOL");
        // Data value 14 is the counterpart for the red button and is checked again in onClick.
        ItemStack redWool = new ItemStack(redWoolType, 1, (short) 14);
        ItemMeta redMeta = redWool.getItemMeta();
        if (redMeta != null) {
            redMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
                plugin.getLanguageManager().getMessage("wizard.permission-no")));
            redWool.setItemMeta(redMeta);
        }
        
        // Slots 11 and 15 are where onClick's null-title fallback looks for wool on both 27-slot
        // wizard screens.
        inv.setItem(11, greenWool);
        inv.setItem(15, redWool);
        
        plugin.openInventoryForPlayer(player, inv);
    }
    
    /**
     * Step 3: If permission is required, opens chat input for permission node.
     * 
     * @param player The player
     */
    private void openPermissionNodeStep(Player player) {
        // Closes the window so the permission node can be typed in chat.
        player.closeInventory();
        player.sendMessage(plugin.getLanguageManager().getMessage("wizard.permission-node-prompt"));
        requestText(player.getUniqueId(), new Consumer<String>() {
            @Override
            public void accept(String input) {
                KitCreationSession session = plugin.getOrCreateCreationSession(player.getUniqueId());
                // Any trimmed reply is stored, including an empty string, and the flow goes
                // straight on to the items window without re-prompting.
                session.setPermissionNode(input.trim());
                openItemsStep(player);
            }
        });
    }
    
    /**
     * Step 4: Opens inventory GUI for item assignment.
     * 
     * The top inventory is where admins place items for the kit.
     * Control buttons:
     * - Slot 45: Cancel wizard
     * - Slot 49: Confirm items and continue
     * - Slot 53: Load admin inventory into the GUI
     * 
     * @param player The player
     */
    private void openItemsStep(Player player) {
        // The window has 54 slots: slots 0–44 hold the kit's items and the bottom row holds the
        // controls. When confirming, onClick reads only slots 0–44.
        Inventory inv = Bukkit.createInventory(player, 54, 
            plugin.getLanguageManager().getMessage("wizard.items-title"));
        
        // Besides cancelling, the barrier in slot 45 is how onClick recognises this window when no
        // title is available.
        inv.setItem(45, GuiUtil.simpleItem(Material.BARRIER, 
            plugin.getLanguageManager().getMessage("wizard.items-cancel"), null));
        inv.setItem(49, GuiUtil.simpleItem(Material.CHEST, 
            plugin.getLanguageManager().getMessage("wizard.items-confirm"),
            Arrays.asList(plugin.getLanguageManager().getMessage("wizard.items-confirm-lore"))));
        inv.setItem(53, GuiUtil.simpleItem(Material.HOPPER, 
            plugin.getLanguageManager().getMessage("wizard.items-load-inventory"),
            Arrays.asList(plugin.getLanguageManager().getMessage("wizard.items-load-inventory-lore"))));
        
        plugin.openInventoryForPlayer(player, inv);
    }
    
    /**
     * Step 5: Opens final confirmation GUI before creating the kit.
     * 
     * Two options:
     * - Green Wool: Yes, create the kit
     * - Red Wool: No, go back to items step
     * 
     * @param player The player
     */
    private void openConfirmStep(Player player) {
        // The confirm window uses the same size, wool types, data values and slots as the
        // permission window; only the title and button names differ.
        Inventory inv = Bukkit.createInventory(player, 27, 
            plugin.getLanguageManager().getMessage("wizard.confirm-title"));
        
        Material woolType = getMaterialCompat("LIME_WOOL", "WOOL");
        ItemStack greenWool = new ItemStack(woolType, 1, (short) 5);
        ItemMeta greenMeta = greenWool.getItemMeta();
        if (greenMeta != null) {
            greenMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
                plugin.getLanguageManager().getMessage("wizard.confirm-yes")));
            greenWool.setItemMeta(greenMeta);
        }
        
        Material redWoolType = getMaterialCompat("RED_WOOL", "WOOL");
        ItemStack redWool = new ItemStack(redWoolType, 1, (short) 14);
        ItemMeta redMeta = redWool.getItemMeta();
        if (redMeta != null) {
            redMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
                plugin.getLanguageManager().getMessage("wizard.confirm-no")));
            redWool.setItemMeta(redMeta);
        }
        
        // This is the same layout as the permission screen. With no title, onClick tells the two
        // apart by the green button's name.
        inv.setItem(11, greenWool);
        inv.setItem(15, redWool);
        
        plugin.openInventoryForPlayer(player, inv);
    }
    
    /**
     * Gets a Material with version compatibility.
     * 
     * @param modernName Modern material name (1.13+)
     * @param legacyName Legacy material name (pre-1.13)
     * @return The appropriate Material
     */
    private Material getMaterialCompat(String modernName, String legacyName) {
        // Material.valueOf throws IllegalArgumentException for a name the running server lacks,
        // which triggers the legacy lookup. If the legacy name is also unknown, that exception
        // reaches the caller. Passing the same name twice, as onClick does for NAME_TAG, is just a
        // plain lookup.
        try {
            return Material.valueOf(modernName);
        } catch (IllegalArgumentException e) {
            return Material.valueOf(legacyName);
        }
    }
    
    /**
     * Delegates text input request to the main plugin.
     * 
     * @param playerId The player UUID
     * @param callback Callback to execute with the input
     */
    private void requestText(UUID playerId, Consumer<String> callback) {
        // Which chat line reaches the callback, and when, is decided by the plugin.
        plugin.requestTextInput(playerId, callback);
    }
    
    /**
     * Handles all kit creation wizard inventory click events.
     * 
     * This listener manages the multi-step wizard flow:
     * 1. Permission required selection
     * 2. Items assignment
     * 3. Final confirmation
     * 
     * @param event The inventory click event
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Clicks by non-player entities are ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        
        Inventory topInv = event.getView().getTopInventory();
        if (topInv == null) return;
        
        // Negative raw slots, such as clicks outside the window, are ignored.
        if (event.getRawSlot() < 0) return;
        
        // Only 27- and 54-slot windows can be wizard screens, so every other size is skipped
        // before any session lookup.
        if (topInv.getSize() != 27 && topInv.getSize() != 54) {
            return;
        }
        
        // A 27-slot window with a name tag in slot 10, a chest in 14 and paper in 20 belongs to
        // another screen. It is left untouched even when this player has a wizard session.
        if (topInv.getSize() == 27) {
            ItemStack slot10 = topInv.getItem(10);
            ItemStack slot14 = topInv.getItem(14);
            ItemStack slot20 = topInv.getItem(20);
            
            Material nameTagMat = getMaterialCompat("NAME_TAG", "NAME_TAG");
            if (slot10 != null && slot10.getType() == nameTagMat &&
                slot14 != null && slot14.getType() == Material.CHEST &&
                slot20 != null && slot20.getType() == Material.PAPER) {
                if (plugin.isDebugEnabled()) {
                    plugin.getLogger().info("KitWizardGUI - Ignoring KitEditorGUI event");
                }
                return;
            }
        }
        
        // Players without a map entry get no handling at all, so their clicks in any 27- or
        // 54-slot window go through uncancelled.
        KitCreationSession session = creationSessions.get(player.getUniqueId());
        if (session == null) return;
        
        // The title may be null, and each screen check below then falls back to size and slot
        // contents.
        String title = InventoryCompat.getTitle(event);
        
        if (plugin.isDebugEnabled()) {
            plugin.getLogger().info("KitWizardGUI - Click detected. Title: '" + title + "'");
            plugin.getLogger().info("KitWizardGUI - Raw slot: " + event.getRawSlot());
        }
        
        // The wizard's items window has a hopper in slot 53 and a barrier in slot 45. A 54-slot
        // window with an anvil in 53 and no barrier in 45 is a different screen and is skipped.
        if (topInv.getSize() == 54) {
            ItemStack slot53 = topInv.getItem(53);
            ItemStack slot45 = topInv.getItem(45);
            if (slot53 != null && slot53.getType() == Material.ANVIL &&
                (slot45 == null || slot45.getType() != Material.BARRIER)) {
                return;
            }
        }
        
        // Comparing with colours stripped and case ignored lets a coloured title match its
        // message, for example "§aChoose" against "choose".
        String permissionTitle = ChatColor.stripColor(plugin.getLanguageManager().getMessage("wizard.permission-required-title"));
        boolean isPermissionScreen = false;
        if (title != null && ChatColor.stripColor(title).equalsIgnoreCase(permissionTitle)) {
            isPermissionScreen = true;
        } else if (title == null && topInv.getSize() == 27) {
            ItemStack slot11 = topInv.getItem(11);
            ItemStack slot15 = topInv.getItem(15);
            
            if (slot11 != null && slot11.getType().name().contains("WOOL") &&
                slot15 != null && slot15.getType().name().contains("WOOL")) {
                // The green button's name tells this screen from the confirm screen.
                ItemMeta greenMeta = slot11.getItemMeta();
                if (greenMeta != null && plugin.getLanguageManager().getMessage("wizard.permission-yes").equals(greenMeta.getDisplayName())) {
                    isPermissionScreen = true;
                    if (plugin.isDebugEnabled()) {
                        plugin.getLogger().info("KitWizardGUI - Detected permission screen by WOOL in slot 11 (title was null)");
                    }
                }
            }
        }
        if (isPermissionScreen) {
            // Cancelling the whole click stops items being taken from or put into this window,
            // including clicks in the player's own inventory below it.
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            // Only the buttons in the window count, not wool in the player's own inventory.
            if (clicked == null || event.getRawSlot() >= topInv.getSize()) return;
            
            if (plugin.isDebugEnabled()) {
                plugin.getLogger().info("Permission step - Clicked item: " + clicked.getType() + " durability: " + clicked.getDurability());
            }
            
            Material woolType = getMaterialCompat("LIME_WOOL", "WOOL");
            Material redWoolType = getMaterialCompat("RED_WOOL", "WOOL");
            
            // Any material whose name contains WOOL is let through here; the colour tests below
            // decide what happens.
            if (clicked.getType() == woolType || clicked.getType() == redWoolType || clicked.getType().name().contains("WOOL")) {
                short data = clicked.getDurability();
                
                if (plugin.isDebugEnabled()) {
                    plugin.getLogger().info("Wool clicked! Data value: " + data + ", Type: " + clicked.getType().name());
                }
                
                // On legacy servers both buttons are WOOL, so data value 5 or 14 tells them apart;
                // on modern servers the LIME or RED material names do. Green is tested first, and
                // wool matching neither does nothing, e.g. legacy WOOL with data 0.
                boolean isGreen = (data == 5 || clicked.getType().name().contains("LIME"));
                boolean isRed = (data == 14 || clicked.getType().name().contains("RED"));
                
                if (isGreen) {
                    if (plugin.isDebugEnabled()) {
                        plugin.getLogger().info("Green wool detected - setting permission required to true");
                    }
                    session.setPermissionRequired(true);
                    openPermissionNodeStep(player);
                } else if (isRed) {
                    if (plugin.isDebugEnabled()) {
                        plugin.getLogger().info("Red wool detected - setting permission required to false");
                    }
                    session.setPermissionRequired(false);
                    // Clears any node typed during an earlier pass, so a kit without a permission
                    // requirement never carries a stale node.
                    session.setPermissionNode(null);
                    openItemsStep(player);
                }
            } else {
                if (plugin.isDebugEnabled()) {
                    plugin.getLogger().info("Clicked item is not wool. Type: " + clicked.getType());
                }
            }
            return;
        }
        
        // The items screen is recognised by its title, or, when the title is null, by the barrier
        // in slot 45 of a 54-slot window.
        String itemsTitle = ChatColor.stripColor(plugin.getLanguageManager().getMessage("wizard.items-title"));
        boolean isItemsScreen = false;
        if (title != null && ChatColor.stripColor(title).equalsIgnoreCase(itemsTitle)) {
            isItemsScreen = true;
        } else if (title == null && topInv.getSize() == 54) {
            ItemStack slot45 = topInv.getItem(45);
            if (slot45 != null && slot45.getType() == Material.BARRIER) {
                isItemsScreen = true;
                if (plugin.isDebugEnabled()) {
                    plugin.getLogger().info("KitWizardGUI - Detected items screen by BARRIER in slot 45 (title was null)");
                }
            }
        }
        // Only the three control slots cancel the click, so the player can freely move items into
        // slots 0–44 and around their own inventory. Clicks on the other bottom-row slots are not
        // cancelled either.
        if (isItemsScreen) {
            int raw = event.getRawSlot();
            if (raw == 45) {
                event.setCancelled(true);
                // Removing both the plugin session and the map entry means later clicks by this
                // player are ignored until start is called again.
                plugin.clearCreationSession(player.getUniqueId());
                creationSessions.remove(player.getUniqueId());
                player.closeInventory();
                player.sendMessage(plugin.getLanguageManager().getMessage("wizard.creation-cancelled"));
                return;
            }
            
            if (raw == 53) {
                event.setCancelled(true);
                // Slots 0–44 are emptied first, so the loaded contents replace whatever was placed
                // there rather than mixing with it.
                for (int i = 0; i < 45; i++) {
                    topInv.setItem(i, null);
                }
                int idx = 0;
                // Non-empty stacks are copied in inventory order into consecutive slots, each
                // cloned so the player's own inventory is unchanged. For example, 50 non-empty
                // stacks fill slots 0–44 and the last five are dropped.
                for (ItemStack it : player.getInventory().getContents()) {
                    if (it != null && it.getType() != Material.AIR) {
                        if (idx < 45) {
                            topInv.setItem(idx++, it.clone());
                        } else {
                            break;
                        }
                    }
                }
                return;
            }
            
            if (raw == 49) {
                event.setCancelled(true);
                // Empty slots are skipped, so order is kept but gaps close up: items in slots 0
                // and 7 become a two-element list.
                List<ItemStack> list = new ArrayList<>();
                for (int i = 0; i < 45; i++) {
                    ItemStack it = topInv.getItem(i);
                    if (it != null && it.getType() != Material.AIR) {
                        list.add(it.clone());
                    }
                }
                session.setItems(list);
                
                openConfirmStep(player);
                return;
            }
            return;
        }
        
        // This fallback accepts any 27-slot window with wool in slots 11 and 15, so it must stay
        // after the permission check, which claims that layout first when the green button carries
        // the permission name.
        String confirmTitle = ChatColor.stripColor(plugin.getLanguageManager().getMessage("wizard.confirm-title"));
        boolean isConfirmScreen = false;
        if (title != null && ChatColor.stripColor(title).equalsIgnoreCase(confirmTitle)) {
            isConfirmScreen = true;
        } else if (title == null && topInv.getSize() == 27) {
            ItemStack slot11 = topInv.getItem(11);
            ItemStack slot15 = topInv.getItem(15);
            
            if (slot11 != null && slot11.getType().name().contains("WOOL") &&
                slot15 != null && slot15.getType().name().contains("WOOL")) {
                isConfirmScreen = true;
                if (plugin.isDebugEnabled()) {
                    plugin.getLogger().info("KitWizardGUI - Detected confirm screen by WOOL in slots 11 and 15 (title was null)");
                }
            }
        }
        if (isConfirmScreen) {
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            // As on the permission screen, empty slots and clicks in the player's own inventory
            // stop here after the event is cancelled.
            if (clicked == null || event.getRawSlot() >= topInv.getSize()) return;
            
            if (plugin.isDebugEnabled()) {
                plugin.getLogger().info("Confirm step - Clicked item: " + clicked.getType() + " durability: " + clicked.getDurability());
            }
            
            // When the map's session has no name, the window just closes and no kit is created;
            // the session stays in place.
            if (session.getName() == null) {
                player.closeInventory();
                return;
            }
            
            Material woolType = getMaterialCompat("LIME_WOOL", "WOOL");
            Material redWoolType = getMaterialCompat("RED_WOOL", "WOOL");
            
            // Unlike the permission screen, only the resolved lime or red types are accepted, or
            // WOOL on legacy servers, where both resolve to the same type.
            if (clicked.getType() == woolType || clicked.getType() == redWoolType) {
                short data = clicked.getDurability();
                
                if (plugin.isDebugEnabled()) {
                    plugin.getLogger().info("Wool clicked! Data value: " + data + ", Type: " + clicked.getType().name());
                }
                
                boolean isGreen = (data == 5 || clicked.getType().name().contains("LIME"));
                boolean isRed = (data == 14 || clicked.getType().name().contains("RED"));
                
            if (isGreen) {
                String kitName = session.getName();
                if (plugin.isDebugEnabled()) {
                    plugin.getLogger().info("Attempting to create kit. Session name: " + kitName);
                }
                
                // A blank name discards the whole session and closes the window, so the player has
                // to start the wizard again.
                if (kitName == null || kitName.trim().isEmpty()) {
                    player.sendMessage(plugin.getLanguageManager().getMessage("wizard.creation-error"));
                    player.sendMessage(ChatColor.RED + "Debug: Kit name was not defined. Try again.");
                    plugin.getLogger().warning("Kit creation failed: name is null or empty for player " + player.getName());
                    plugin.clearCreationSession(player.getUniqueId());
                    creationSessions.remove(player.getUniqueId());
                    player.closeInventory();
                    return;
                }

                    try {
                        // The kit is built from the session's name, permission flag, node and item
                        // list as they stand at this click.
                        Kit kit = new Kit(kitName);
                        kit.setPermissionRequired(session.isPermissionRequired());
                        kit.setPermissionNode(session.getPermissionNode());
                        kit.setItems(session.getItems());
                        
                        // The kit is added to the manager before save. If either step throws, the
                        // catch below reports the error, discards the session and closes the
                        // window.
                        plugin.getKitManager().put(kit);
                        plugin.getKitManager().save();
                        
                        plugin.clearCreationSession(player.getUniqueId());
                        creationSessions.remove(player.getUniqueId());
                        
                        // The success message gets the kit's name as its argument.
                        player.sendMessage(plugin.getLanguageManager().getMessage("wizard.creation-success", kit.getName()));
                        if (plugin.isDebugEnabled()) {
                            plugin.getLogger().info("Kit created successfully: " + kit.getName());
                        }
                        player.closeInventory();
                    } catch (Exception e) {
                        player.sendMessage(ChatColor.RED + "Error creating kit: " + e.getMessage());
                        plugin.getLogger().severe("Error creating kit: " + e.getMessage());
                        e.printStackTrace();
                        plugin.clearCreationSession(player.getUniqueId());
                        creationSessions.remove(player.getUniqueId());
                        player.closeInventory();
                    }
                } else if (isRed) {
                    // Going back opens a fresh items window with slots 0–44 empty. The session
                    // keeps its earlier item list until the next confirm click at slot 49 replaces
                    // it.
                    openItemsStep(player);
                }
            }
            return;
        }
    }
}
