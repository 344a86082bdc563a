/*
 * Builds a 36-slot chest menu for editing one kit and handles the clicks made in it: renaming, the
 * permission flag and node, the cooldown, first-use delay, the hidden flag, and hand-offs to the
 * item, display-item and name-colour editors. `open` looks the kit up, creates an instance and
 * registers it as a listener; `openMenu` fills a new window and records it in `inventory`, which
 * ties that instance to that window. `onClick` recognises an editor window by its title prefix, or
 * by slot contents when no title is available, cancels the click, and acts only when the window is
 * this instance's own. Chat-driven edits go through `plugin.requestTextInput`, save, and reopen
 * the menu one tick later through `runTaskLaterForPlayer`. `onClose` unregisters the instance when
 * its own window closes, and each reopen registers it again.
 */
package pelvolio.com.gui;

import pelvolio.com.PelvoLio;
import pelvolio.com.compat.InventoryCompat;
import pelvolio.com.kit.Kit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Menú básico de edición de kits (incluye renombrado por chat).
 */
public class KitEditorGUI implements Listener {

    /**
     * Owner of the kit, cooldown and language managers and of the chat-input and scheduling
     * helpers that every branch below relies on.
     */
    private final PelvoLio plugin;
    /**
     * Key used to look the kit up again on every click. The rename branch rewrites it so that
     * later clicks in this instance find the kit under its new name.
     */
    private String kitName;
    // The window this instance last opened; only clicks in it and its close are this instance's.
    private Inventory inventory;

    /**
     * Private, so instances come only from `open`, which checks that the kit exists first.
     */
    private KitEditorGUI(PelvoLio plugin, String kitName) {
        this.plugin = plugin;
        this.kitName = kitName;
    }

    /**
     * Returns after the not-found message without registering anything, so a missing kit leaves no
     * listener behind.
     */
    public static void open(Player player, PelvoLio plugin, String kitName) {
        Kit kit = plugin.getKitManager().get(kitName);
        if (kit == null) {
            player.sendMessage(plugin.getLanguageManager().getMessage("editor.not-found", kitName));
            return;
        }
        // This registration is undone at once by the `unregisterAll` at the top of `openMenu`,
        // which registers again. The instance ends up registered once.
        KitEditorGUI gui = new KitEditorGUI(plugin, kitName);
        Bukkit.getPluginManager().registerEvents(gui, plugin);
        gui.openMenu(player, kit);
    }

    /**
     * Also called from the delayed reopen tasks after each edit. Unregistering before registering
     * keeps the instance from holding two registrations, which would deliver every click and close
     * to it twice.
     */
    private void openMenu(Player player, Kit kit) {
        // Desregistrar listener anterior para evitar listeners acumulados
        HandlerList.unregisterAll(this);
        // Registrar listener para interacción con el menú
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // Inventario de 36 slots (4 filas)
        Inventory inv = Bukkit.createInventory(player, 36, plugin.getLanguageManager().getMessage("editor.title", kit.getName()));
        // Replaced on every reopen, so the identity checks in `onClick` and `onClose` only accept
        // the newest window.
        inventory = inv;
        
        // Slot 10: Renombrar kit (NAME_TAG)
        inv.setItem(10, GuiUtil.simpleItem(getMaterialCompat("NAME_TAG", "NAME_TAG"), 
                plugin.getLanguageManager().getMessage("editor.rename"), null));
        
        // Slot 12: Requiere permiso (REDSTONE_TORCH)
        inv.setItem(12, GuiUtil.simpleItem(getMaterialCompat("REDSTONE_TORCH", "REDSTONE_TORCH_ON"), 
                kit.isPermissionRequired() ? plugin.getLanguageManager().getMessage("editor.permission-yes") : plugin.getLanguageManager().getMessage("editor.permission-no"),
                Arrays.asList(plugin.getLanguageManager().getMessage("editor.permission-node", kit.getPermissionNode()==null?"-":kit.getPermissionNode()))));
        
        // Slot 14: Editar ítems (CHEST)
        inv.setItem(14, GuiUtil.simpleItem(Material.CHEST, plugin.getLanguageManager().getMessage("editor.edit-items"),
                Arrays.asList(plugin.getLanguageManager().getMessage("editor.edit-items-lore"))));
        
        // Slot 16: Tiempo de espera (CLOCK)
        inv.setItem(16, GuiUtil.simpleItem(getMaterialCompat("CLOCK", "WATCH"), 
                plugin.getLanguageManager().getMessage("editor.cooldown", String.valueOf(kit.getCooldownSeconds())),
                Arrays.asList(plugin.getLanguageManager().getMessage("editor.cooldown-lore"))));
        
        // Slot 19: nombre para mostrar (abre menú de colores)
        inv.setItem(19, GuiUtil.simpleItem(Material.PAPER, plugin.getLanguageManager().getMessage("editor.display-name"),
            Arrays.asList(plugin.getLanguageManager().getMessage("editor.display-name-current", ColorUtil.colorize(kit.getDisplayOrName())), plugin.getLanguageManager().getMessage("editor.display-name-lore"))));
        
        // Slot 21: Ítem que muestra el kit (toma el material actual del kit)
        ItemStack displayItem = kit.getDisplayItem();
        // A kit without a display item is shown as a chest in slot 21. The null-title check in
        // `onClick` reads slots 10, 14 and 19 only, so this fallback does not affect it.
        Material displayMaterial = displayItem != null ? displayItem.getType() : Material.CHEST;
        List<String> displayLore = new ArrayList<>();
        displayLore.add(plugin.getLanguageManager().getMessage("editor.display-item-lore-current", displayMaterial.name()));
        displayLore.add(plugin.getLanguageManager().getMessage("editor.display-item-lore-click"));
        displayLore.add(plugin.getLanguageManager().getMessage("editor.display-item-lore-hand"));
        inv.setItem(21, GuiUtil.simpleItem(displayMaterial, plugin.getLanguageManager().getMessage("editor.display-item"),
                displayLore));
        
        
        // Slot 23: Demora en el primer uso del kit
        List<String> delayLore = new ArrayList<>();
        // Four fixed lore lines, then a fifth line that reports the current state of the flag.
        delayLore.add(plugin.getLanguageManager().getMessage("editor.first-use-delay-lore-1"));
        delayLore.add(plugin.getLanguageManager().getMessage("editor.first-use-delay-lore-2"));
        delayLore.add(plugin.getLanguageManager().getMessage("editor.first-use-delay-lore-3"));
        delayLore.add(plugin.getLanguageManager().getMessage("editor.first-use-delay-lore-4"));
        delayLore.add(kit.isFirstUseDelay() ? plugin.getLanguageManager().getMessage("editor.first-use-delay-enabled") : plugin.getLanguageManager().getMessage("editor.first-use-delay-disabled"));
        // The icon also shows the state: an emerald when the delay is on, redstone when it is off.
        inv.setItem(23, GuiUtil.simpleItem(
                kit.isFirstUseDelay() ? Material.EMERALD : getMaterialCompat("REDSTONE", "REDSTONE"),
                plugin.getLanguageManager().getMessage("editor.first-use-delay"),
                delayLore));
        
        // Slot 25: Ocultar kit
        List<String> hiddenLore = new ArrayList<>();
        hiddenLore.add(plugin.getLanguageManager().getMessage("editor.hidden-lore-1"));
        hiddenLore.add(plugin.getLanguageManager().getMessage("editor.hidden-lore-2"));
        hiddenLore.add(plugin.getLanguageManager().getMessage("editor.hidden-lore-3"));
        hiddenLore.add(plugin.getLanguageManager().getMessage("editor.hidden-lore-4"));
        hiddenLore.add(kit.isHidden() ? plugin.getLanguageManager().getMessage("editor.hidden-enabled") : plugin.getLanguageManager().getMessage("editor.hidden-disabled"));
        inv.setItem(25, GuiUtil.simpleItem(
                kit.isHidden() ? getMaterialCompat("ENDER_EYE", "EYE_OF_ENDER") : getMaterialCompat("ENDER_PEARL", "ENDER_PEARL"), 
                plugin.getLanguageManager().getMessage("editor.hidden"), 
                hiddenLore));
        
        // Opening goes through the plugin helper rather than `player.openInventory`, matching the
        // scheduling helper used for reopens.
        plugin.openInventoryForPlayer(player, inv);
    }
    
    /**
     * Obtiene un material con compatibilidad de versiones.
     */
    private Material getMaterialCompat(String modernName, String legacyName) {
        // Tries the modern constant first, then the legacy one, then falls back to stone. For
        // example, on a server without `CLOCK` it looks up `WATCH`. When both names are equal, the
        // second lookup can only fail the same way, and the result is stone.
        try {
            return Material.valueOf(modernName);
        } catch (IllegalArgumentException e) {
            try {
                return Material.valueOf(legacyName);
            } catch (IllegalArgumentException ex) {
                return Material.STONE;
            }
        }
    }

    /**
     * Runs at the highest priority, so its cancellation is applied after lower-priority handlers
     * on the same event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
        public void onClick(InventoryClickEvent event) {
        // Clicks by non-player entities are ignored and are not cancelled.
        if (!(event.getWhoClicked() instanceof Player)) return;
        Inventory topInv = event.getView().getTopInventory();
        
        // Verificar si es este GUI por el tamaño del inventario y el contenido
        if (topInv == null || (topInv.getSize() != 27 && topInv.getSize() != 36)) return;
        
            // The title comes through a compatibility helper that may return null, which is why
            // the content check below exists.
            String title = InventoryCompat.getTitle(event);
        // The title message rendered with an empty argument, with colour codes stripped, gives the
        // text that comes before the kit name in every editor title.
        String editorPrefix = ChatColor.stripColor(plugin.getLanguageManager().getMessage("editor.title", ""));
        
        // Verificar si es nuestro GUI por el título o por el contenido del inventario
        boolean isEditorGUI = false;
        // Any `{0}` the message left unsubstituted is removed before the prefix test, so the
        // comparison only uses the fixed leading text of the title.
        if (title != null && ChatColor.stripColor(title).startsWith(editorPrefix.replace("{0}", ""))) {
            isEditorGUI = true;
        } else if (title == null) {
            // Si el título es null, verificar por el contenido (debe tener ítems en slots 10, 14, 19)
            ItemStack slot10 = topInv.getItem(10);
            ItemStack slot14 = topInv.getItem(14);
            ItemStack slot19 = topInv.getItem(19);
            // NAME_TAG es el material en slot 10 (compatible con versiones modernas y legacy)
            Material nameTagMat = getMaterialCompat("NAME_TAG", "NAME_TAG");
            if (slot10 != null && slot10.getType() == nameTagMat &&
                slot14 != null && slot14.getType() == Material.CHEST &&
                slot19 != null && slot19.getType() == Material.PAPER) {
                isEditorGUI = true;
            }
        }
        
        if (!isEditorGUI) return;
        // Cancelled before the ownership check. Every registered editor instance cancels clicks in
        // any editor window, so nothing can be taken out of another player's editor either.
        event.setCancelled(true);
        // Every open editor sees the click; only the one that opened this window edits its kit.
        if (topInv != inventory) return;
        
        // Validar que el clic sea en el inventario superior (no en el inventario del jugador)
        if (event.getRawSlot() >= topInv.getSize()) return;
        
        // Ignorar clics con shift, teclas numéricas, soltar o barra rápida
        if (event.getClick().name().contains("SHIFT") || event.getClick().name().contains("NUMBER_KEY") ||
            event.getClick().name().contains("DROP") || event.getClick().name().contains("HOTBAR")) {
            // The event is already cancelled, so shift, number-key, drop and hotbar clicks move
            // nothing and start no edit.
            return;
        }
        
        // Safe to cast because non-player clickers returned earlier.
        Player player = (Player) event.getWhoClicked();
        // Fetched fresh by `kitName` on every click. If the kit was deleted in the meantime, the
        // menu is closed and nothing is edited.
        Kit kit = plugin.getKitManager().get(kitName);
        if (kit == null) { player.closeInventory(); return; }
        
        // Empty slots are ignored. Filler slots have no items, so only the eight buttons can reach
        // the switch.
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Raw slots line up with the top inventory's indexes because raw slots at or above its
        // size returned earlier. Slots not listed here do nothing beyond the cancellation.
        switch (event.getRawSlot()) {
            case 10: // Renombrar kit (NAME_TAG)
                // Closing this instance's own window fires `onClose`, which unregisters it. The
                // reopen scheduled in each branch calls `openMenu`, which registers it again.
                player.closeInventory();
                player.sendMessage(plugin.getLanguageManager().getMessage("editor.rename-prompt"));
                plugin.requestTextInput(player.getUniqueId(), new Consumer<String>() {
                    @Override
                    public void accept(String input) {
                        // Whitespace around the name is trimmed. A name made only of spaces
                        // becomes empty and is refused below.
                        String newName = input.trim();
                        if (newName.isEmpty()) {
                            player.sendMessage(plugin.getLanguageManager().getMessage("editor.rename-invalid"));
                            plugin.runTaskLaterForPlayer(player, new Runnable() {
                                @Override
                                public void run() {
                                    openMenu(player, kit);
                                }
                            }, 1L);
                            return;
                        }
                        // A name that differs only in letter case from the current one skips the
                        // existence check. For example, "pvp" to "PVP" is not rejected even though
                        // the manager already knows "pvp".
                        if (!newName.equalsIgnoreCase(kit.getName()) && plugin.getKitManager().exists(newName)) {
                            player.sendMessage(plugin.getLanguageManager().getMessage("editor.rename-exists"));
                            plugin.runTaskLaterForPlayer(player, new Runnable() {
                                @Override
                                public void run() {
                                    openMenu(player, kit);
                                }
                            }, 1L);
                            return;
                        }
                        // Same test as above. A case-only change leaves the stored kit and
                        // `kitName` untouched, yet the save and the success message below still
                        // run.
                        if (!newName.equalsIgnoreCase(kit.getName())) {
                            // The old entry is deleted before `setName`, because `delete` takes
                            // `kit.getName()` and must see the old key. `put` runs after
                            // `setName`, so the kit is stored under the new key.
                            plugin.getKitManager().delete(kit.getName());
                            kit.setName(newName);
                            kitName = newName;
                            plugin.getKitManager().put(kit);
                        }
                        plugin.getKitManager().save();
                        player.sendMessage(plugin.getLanguageManager().getMessage("editor.rename-success", newName));
                        plugin.runTaskLaterForPlayer(player, new Runnable() {
                            @Override
                            public void run() {
                                openMenu(player, kit);
                            }
                        }, 1L);
                    }
                });
                break;
            // The flag is flipped and kept right away. The chat prompt only fills in a node, so a
            // player who never answers leaves the kit marked as requiring permission with no node.
            case 12: // Toggle permiso primero, después pedir nodo si se activa
                player.closeInventory();
                boolean newReq = !kit.isPermissionRequired();
                kit.setPermissionRequired(newReq);
                if (newReq) {
                    // A prompt is shown only when no node is set. An existing node is reused when
                    // the flag is switched back on.
                    if (kit.getPermissionNode() == null || kit.getPermissionNode().isEmpty()) {
                        player.sendMessage(plugin.getLanguageManager().getMessage("editor.permission-prompt"));
                        plugin.requestTextInput(player.getUniqueId(), new Consumer<String>() {
                            @Override
                            public void accept(String input) {
                                // The trimmed input is stored as it is. An empty answer stores an
                                // empty node, which makes the next switch-on prompt again.
                                kit.setPermissionNode(input.trim());
                                plugin.getKitManager().save();
                                player.sendMessage(plugin.getLanguageManager().getMessage("editor.permission-enabled", kit.getPermissionNode()));
                                plugin.runTaskLaterForPlayer(player, new Runnable() {
                                    @Override
                                    public void run() {
                                        openMenu(player, kit);
                                    }
                                }, 1L);
                            }
                        });
                    } else {
                        // The flag is on and a node already exists, so it saves without asking.
                        plugin.getKitManager().save();
                        player.sendMessage(plugin.getLanguageManager().getMessage("editor.permission-activated"));
                        plugin.runTaskLaterForPlayer(player, new Runnable() {
                            @Override
                            public void run() {
                                openMenu(player, kit);
                            }
                        }, 1L);
                    }
                } else {
                    // Turning the flag off keeps the stored node for the next time it is switched
                    // on.
                    plugin.getKitManager().save();
                    player.sendMessage(plugin.getLanguageManager().getMessage("editor.permission-deactivated"));
                    plugin.runTaskLaterForPlayer(player, new Runnable() {
                        @Override
                        public void run() {
                            openMenu(player, kit);
                        }
                    }, 1L);
                }
                break;
            case 19: // Abrir editor de nombre/color
                player.closeInventory();
                // The colour editor is opened one tick after the close rather than during the
                // click event.
                plugin.runTaskLaterForPlayer(player, () -> plugin.getKitNameColorGUI().open(player, kit), 1L);
                break;
            case 14: // Ir al editor dedicado de ítems
                player.closeInventory();
                plugin.runTaskLaterForPlayer(player, new Runnable() {
                    @Override
                    public void run() {
                        // A new items editor is built on each click, so no state carries over
                        // between visits.
                        new KitItemsEditorGUI(plugin).open(player, kit);
                    }
                }, 1L);
                break;
            case 16: // Cambiar cooldown por chat
                player.closeInventory();
                player.sendMessage(plugin.getLanguageManager().getMessage("editor.cooldown-prompt"));
                plugin.requestTextInput(player.getUniqueId(), new Consumer<String>() {
                    @Override
                    public void accept(String input) {
                        try {
                            // Any text the parser cannot read throws `NumberFormatException`.
                            // Nothing is changed and only the invalid message is sent, but the
                            // menu is still reopened below.
                            int sec = parseCooldownSeconds(input);
                            kit.setCooldownSeconds(sec);
                            // Running cooldowns for this kit are cleared so that players are not
                            // held to the old duration. The cooldown store is saved before the kit
                            // store.
                            plugin.getCooldownManager().clearKitCooldown(kit.getName());
                            plugin.getCooldownManager().save();
                            plugin.getKitManager().save();
                            player.sendMessage(plugin.getLanguageManager().getMessage("editor.cooldown-set", String.valueOf(sec)));
                        } catch (NumberFormatException e) {
                            player.sendMessage(plugin.getLanguageManager().getMessage("editor.cooldown-invalid"));
                        }
                        // Reabrir usando tarea diferida en el mismo hilo del jugador
                        plugin.runTaskLaterForPlayer(player, new Runnable() {
                            @Override
                            public void run() {
                                openMenu(player, kit);
                            }
                        }, 1L);
                    }
                });
                break;
            case 21: // Editar ítem que muestra el kit
                player.closeInventory();
                plugin.runTaskLaterForPlayer(player, new Runnable() {
                    @Override
                    public void run() {
                        // Built with the kit object already in hand, so that editor works on the
                        // same instance this menu edits.
                        KitDisplayItemGUI displayGUI = new KitDisplayItemGUI(plugin, kit);
                        displayGUI.open(player);
                    }
                }, 1L);
                break;
            case 23: // Toggle de demora en el primer uso del kit
                // Flipped without a prompt. The cooldowns cleared next may have been set under the
                // old setting.
                kit.setFirstUseDelay(!kit.isFirstUseDelay());
                // Limpiar cooldowns que hayan sido aplicados por la configuración anterior
                plugin.getCooldownManager().clearKitCooldown(kit.getName());
                plugin.getCooldownManager().save();
                plugin.getKitManager().save();
                String status = kit.isFirstUseDelay() ? plugin.getLanguageManager().getMessage("editor.first-use-delay-enabled") : plugin.getLanguageManager().getMessage("editor.first-use-delay-disabled");
                player.sendMessage(plugin.getLanguageManager().getMessage("editor.first-use-delay-toggled", status));
                // The window is closed after the save and the message. The reopen one tick later
                // shows the new icon and lore.
                player.closeInventory();
                plugin.runTaskLaterForPlayer(player, new Runnable() {
                    @Override
                    public void run() {
                        openMenu(player, kit);
                    }
                }, 1L);
                break;
            case 25: // Toggle de ocultar kit
                // Unlike the delay toggle, hiding a kit leaves running cooldowns untouched.
                kit.setHidden(!kit.isHidden());
                plugin.getKitManager().save();
                String hiddenStatus = kit.isHidden()
                        ? plugin.getLanguageManager().getMessage("editor.hidden-enabled")
                        : plugin.getLanguageManager().getMessage("editor.hidden-disabled");
                player.sendMessage(plugin.getLanguageManager().getMessage("editor.hidden-toggled", hiddenStatus));
                player.closeInventory();
                plugin.runTaskLaterForPlayer(player, new Runnable() {
                    @Override
                    public void run() {
                        openMenu(player, kit);
                    }
                }, 1L);
                break;
        }
    }

    /**
     * Acepta segundos (ej. 90), m:ss o h:mm:ss y sufijos (s, min, h, d).
     */
    static int parseCooldownSeconds(String input) {
        // Null is reported as a number-format failure, the one exception type the cooldown branch
        // catches.
        if (input == null) {
            throw new NumberFormatException("null");
        }
        // Lower-cased with all whitespace removed, so "1 H" and "1h" are read the same way.
        String s = input.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "");

        // Colon forms take up to nine digits in the first field and one or two digits in each
        // later field, with no range check on those fields. "1:30" gives 90, "1:02:03" gives 3723,
        // and "1:75" gives 135.
        if (s.matches("\\d{1,9}:\\d{1,2}(:\\d{1,2})?")) {
            String[] parts = s.split(":");
            long total;
            if (parts.length == 2) {
                long min = Long.parseLong(parts[0]);
                long sec = Long.parseLong(parts[1]);
                total = min * 60 + sec;
            } else {
                long h = Long.parseLong(parts[0]);
                long m = Long.parseLong(parts[1]);
                long sec = Long.parseLong(parts[2]);
                total = h * 3600 + m * 60 + sec;
            }
            // The largest accepted form, nine-digit hours, fits in a long, so the total is
            // computed exactly before this limit check.
            if (total > Integer.MAX_VALUE) {
                throw new NumberFormatException("Cooldown too large");
            }
            return (int) total;
        }

        // The number is followed by one optional unit. With no unit, the value is read as seconds.
        Pattern p = Pattern.compile(
                "^(\\d+)(s|sec|secs|second|seconds|seg|segs|segundo|segundos|m|min|mins|minute|minutes|minuto|minutos|h|hour|hours|hora|horas|d|day|days|dia|dias)?$");
        Matcher m = p.matcher(s);
        if (!m.matches()) {
            throw new NumberFormatException("Invalid duration");
        }
        // A run of digits too long for a long makes `parseLong` throw `NumberFormatException`,
        // which gives the same invalid-input outcome as a bad unit.
        long value = Long.parseLong(m.group(1));
        String unit = m.group(2);
        long mult = 1L;
        if (unit != null) {
            // Every listed unit that starts with "m" is a minute form, so "5min" gives 300.
            if (unit.startsWith("m") && !unit.startsWith("ms")) {
                mult = 60L;
            }
            // Hour forms, English or Spanish, give 3600 per unit, so "2h" gives 7200. Units
            // starting with "s" keep the multiplier of 1.
            if (unit.startsWith("h") || unit.startsWith("hora")) {
                mult = 3600L;
            }
            // Day forms give 86400 per unit, so "3dias" gives 259200.
            if (unit.startsWith("d") || unit.startsWith("dia")) {
                mult = 86400L;
            }
        }
        // A value above Integer.MAX_VALUE is refused as it is; below it, value * mult cannot wrap.
        long resSeconds = value > Integer.MAX_VALUE ? value : value * mult;
        // Results above the int range are refused. For example, "30000d" is 2,592,000,000 seconds,
        // which exceeds 2,147,483,647.
        if (resSeconds > Integer.MAX_VALUE) {
            throw new NumberFormatException("Cooldown too large");
        }
        return (int) resSeconds;
    }

    /**
     * Closes of other windows, or of editor windows this instance did not open, leave the listener
     * registered.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Desregistrar listener cuando se cierra el inventario
        String title = InventoryCompat.getTitle(event);
            // The listener is dropped when the editor window this instance opened closes, not
            // another player's. Closes done on purpose to reopen the menu register it again in
            // openMenu.
            String editorPrefix = ChatColor.stripColor(plugin.getLanguageManager().getMessage("editor.title", ""));
            // Uses the same prefix rule as `onClick`. Without a title the test fails, so this
            // instance stays registered.
            if (title != null && ChatColor.stripColor(title).startsWith(editorPrefix.replace("{0}", ""))
                    && event.getView().getTopInventory() == inventory) {
            HandlerList.unregisterAll(this);
        }
    }
}
