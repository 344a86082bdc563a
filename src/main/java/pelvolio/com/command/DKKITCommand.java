/*
 * Handles the admin kit command and its tab completion, dispatching on the first argument to kit
 * creation, deletion, listing, editing, menus, sections, giving and language reload, with
 * Portuguese and English spellings for most subcommands. The GUI objects are built once in the
 * constructor and reused for every call, while the admin permission and the player-create flag are
 * read from config on each call. Deletion goes through the kit manager first and then strips the
 * deleted name from cooldowns and config, so a failed save leaves those references untouched. Tab
 * completion offers only the Portuguese spellings, but completes later arguments for both
 * spellings.
 */
package pelvolio.com.command;

import pelvolio.com.PelvoLio;
import pelvolio.com.gui.KitEditorGUI;
import pelvolio.com.gui.KitMenuGUI;
import pelvolio.com.gui.KitSectionManagerGUI;
import pelvolio.com.gui.KitSelectGUI;
import pelvolio.com.gui.KitWizardGUI;
import pelvolio.com.kit.Kit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class DKKITCommand implements CommandExecutor, TabCompleter {
    private final PelvoLio plugin;
    private final KitWizardGUI wizardGUI;
    private final KitSelectGUI kitSelectGUI;
    private final KitSectionManagerGUI sectionManagerGUI;
    private final KitMenuGUI kitMenuGUI;

    public DKKITCommand(PelvoLio plugin) {
        this.plugin = plugin;
        this.wizardGUI = new KitWizardGUI(plugin);
        this.kitSelectGUI = new KitSelectGUI(plugin);
        this.sectionManagerGUI = new KitSectionManagerGUI(plugin);
        this.kitMenuGUI = new KitMenuGUI(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Both settings are re-read on every command, so a config change applies without
        // recreating this executor; the defaults apply when the keys are absent.
        String adminPerm = plugin.getConfig().getString("admin-permission", "pelvolio.admin");
        boolean allowPlayersCreate = plugin.getConfig().getBoolean("allow-player-create", false);

        // With no subcommand, the eight usage lines are sent and the command still returns true,
        // so Bukkit never prints the plugin.yml usage text.
        if (args.length == 0) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.usage-create"));
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.usage-delete"));
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.usage-edit"));
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.usage-list"));
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.usage-menu"));
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.usage-sections"));
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.usage-give"));
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.usage-reload"));
            return true;
        }

        // Lowercasing with the default locale means matching depends on the server locale, unlike
        // onTabComplete, which uses Locale.ROOT.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "criar":
            case "create":
                // Unlike the other subcommands, create checks for a player before checking
                // permission, because a non-admin player may still create when allow-player-create
                // is true.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.only-players")); 
                    return true;
                }
                if (!allowPlayersCreate && !sender.hasPermission(adminPerm)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.no-permission"));
                    return true;
                }
                wizardGUI.start((Player) sender);
                return true;

            case "deletar":
            case "delete": {
                if (!sender.hasPermission(adminPerm)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.no-permission"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.delete-usage"));
                    return true;
                }
                String name = args[1];
                Kit removed;
                try {
                    // Deletion and the save to the kits file happen in one call; a thrown
                    // exception or a null result returns before any cleanup, so cooldowns and
                    // config keep their references when nothing was removed.
                    removed = plugin.getKitManager().deleteAndSave(name);
                } catch (IOException | RuntimeException ex) {
                    plugin.getLogger().severe("Could not permanently delete kit '" + name + "' from "
                            + plugin.getKitManager().getKitsFile().getAbsolutePath() + ": " + ex.getMessage());
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.delete-save-error", name));
                    return true;
                }
                if (removed == null) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.delete-not-found", name));
                    return true;
                }

                try {
                    // Cleanup uses the stored kit name rather than the typed argument, and a
                    // failure here is only logged: the kit is already gone from disk, so the
                    // command still reports success.
                    cleanupDeletedKitReferences(removed.getName());
                } catch (RuntimeException ex) {
                    plugin.getLogger().warning("Kit was deleted, but an auxiliary reference could not be cleaned: " + ex.getMessage());
                }
                plugin.getLogger().info("Kit '" + removed.getName() + "' deleted and verified in "
                        + plugin.getKitManager().getKitsFile().getAbsolutePath());
                // Open kit selectors are refreshed so players viewing them no longer see the
                // deleted kit.
                kitSelectGUI.refreshOpenMenus();
                sender.sendMessage(plugin.getLanguageManager().getMessage("command.delete-success", removed.getName()));
                return true;
            }

            case "listar":
            case "list":
                if (!sender.hasPermission(adminPerm)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.no-permission"));
                    return true;
                }
                // An empty kit collection sends a single empty-list message instead of a header
                // with no items.
                if (plugin.getKitManager().all().isEmpty()) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.list-empty"));
                } else {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.list-header"));
                    for (Kit kit : plugin.getKitManager().all()) {
                        sender.sendMessage(plugin.getLanguageManager().getMessage("command.list-item", kit.getName()));
                    }
                }
                return true;

            case "editar":
            case "edit":
                if (!sender.hasPermission(adminPerm)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.no-permission"));
                    return true;
                }
                if (!(sender instanceof Player)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.only-players")); 
                    return true;
                }
                // Without a kit name the selector GUI is opened; with one, the raw argument is
                // passed to the editor unchecked.
                if (args.length < 2) {
                    kitSelectGUI.open((Player) sender);
                    return true;
                }
                KitEditorGUI.open((Player) sender, plugin, args[1]);
                return true;

            case "menu": {
                if (!sender.hasPermission(adminPerm)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.no-permission"));
                    return true;
                }

                if (!(sender instanceof Player)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.only-players"));
                    return true;
                }

                kitMenuGUI.open((Player) sender);
                return true;
            }

            case "secoes":
            case "sections":
                if (!sender.hasPermission(adminPerm)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.no-permission"));
                    return true;
                }
                if (!(sender instanceof Player)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.only-players")); 
                    return true;
                }
                sectionManagerGUI.open((Player) sender);
                return true;

            case "give":
            case "dar": {
                if (!sender.hasPermission(adminPerm)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.no-permission"));
                    return true;
                }
                // Give needs both a target and a kit, so args must have at least three entries,
                // e.g. "dar Steve Ferro".
                if (args.length < 3) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.give-usage"));
                    return true;
                }
                String targetName = args[1];
                // Resolve PlaceholderAPI placeholders if present
                if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                    try {
                        // Placeholders are resolved against the sender when it is a player and
                        // against null for the console; any exception keeps the unresolved
                        // argument.
                        targetName = me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(sender instanceof Player ? (Player) sender : null, targetName);
                    } catch (Exception ignored) {
                        // Se houver erro, mantém o valor original
                    }
                }
                Player target = Bukkit.getPlayer(targetName);
                if (target == null || !target.isOnline()) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.give-player-not-found", targetName));
                    return true;
                }
                String kitName = args[2];
                Kit kit = plugin.getKitManager().get(kitName);
                if (kit == null) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.give-kit-not-found", kitName));
                    return true;
                }
                // Check if player has at least one empty slot for each item in the Kit
                if (kit.getItems() == null || kit.getItems().isEmpty()) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("list.no-items"));
                    return true;
                }
                // Counts slots that are null or AIR in the target's inventory contents and
                // compares them with the kit's non-AIR items, one slot per item regardless of
                // stacking. For example, three items and two empty slots gives 2 < 3 and the give
                // is refused.
                int emptySlots = 0;
                for (org.bukkit.inventory.ItemStack item : target.getInventory().getContents()) {
                    if (item == null || item.getType().name().equals("AIR")) emptySlots++;
                }
                int requiredSlots = 0;
                for (org.bukkit.inventory.ItemStack item : kit.getItems()) {
                    if (item != null && !item.getType().name().equals("AIR")) requiredSlots++;
                }
                if (emptySlots < requiredSlots) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.give-no-space", target.getName()));
                    return true;
                }
                // Each item is cloned before being added so the kit's stored stacks are never
                // handed to the inventory; anything addItem cannot fit is dropped at the player's
                // location.
                plugin.runTaskForPlayer(target, () -> {
                    for (org.bukkit.inventory.ItemStack item : kit.getItems()) {
                        if (item != null && !item.getType().name().equals("AIR")) {
                            java.util.HashMap<Integer, org.bukkit.inventory.ItemStack> leftover = target.getInventory().addItem(item.clone());
                            if (!leftover.isEmpty()) {
                                for (org.bukkit.inventory.ItemStack drop : leftover.values()) {
                                    target.getWorld().dropItem(target.getLocation(), drop);
                                }
                            }
                        }
                    }
                });
                // Both confirmation messages are sent right after the task is handed to
                // runTaskForPlayer, not from inside it.
                sender.sendMessage(plugin.getLanguageManager().getMessage("command.give-success", kit.getName(), target.getName()));
                target.sendMessage(plugin.getLanguageManager().getMessage("command.give-received", kit.getName()));
                return true;
            }

            case "reload":
            case "recarregar":
                if (!sender.hasPermission(adminPerm)) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("command.no-permission"));
                    return true;
                }
                // Reload refreshes only the language manager; the reply reports the active
                // language and messages file name.
                plugin.getLanguageManager().reload();
                sender.sendMessage(plugin.getLanguageManager().getMessage(
                        "command.reload-success",
                        plugin.getLanguageManager().getLanguage(),
                        plugin.getLanguageManager().getMessagesFileName()));
                return true;

            default:
                // Unknown subcommands still return true, so only the localized message is shown.
                sender.sendMessage(plugin.getLanguageManager().getMessage("command.unknown-subcommand"));
                return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String adminPerm = plugin.getConfig().getString("admin-permission", "pelvolio.admin");

        // Admins get all eight Portuguese subcommands; a non-admin gets only "criar" when player
        // creation is allowed, and otherwise nothing matches.
        if (args.length == 1) {
            List<String> subcommands = new ArrayList<>();
            if (sender.hasPermission(adminPerm)) {
                subcommands.addAll(java.util.Arrays.asList("criar", "deletar", "editar", "listar", "menu", "secoes", "dar", "recarregar"));
            } else if (plugin.getConfig().getBoolean("allow-player-create", false)) {
                subcommands.add("criar");
            }
            return filterSuggestions(subcommands, args[0]);
        }

        // Completions beyond the first argument are for admins only, matching the permission
        // checks in onCommand.
        if (!sender.hasPermission(adminPerm)) {
            return Collections.emptyList();
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        // Kit names are completed for both spellings of edit and delete, even though only the
        // Portuguese ones are suggested for the first argument.
        if (args.length == 2 && (sub.equals("editar") || sub.equals("edit") || sub.equals("deletar") || sub.equals("delete"))) {
            return matchingKitNames(args[1]);
        }
        // The second argument of give suggests online player names; the third suggests kit names.
        if (args.length == 2 && (sub.equals("give") || sub.equals("dar"))) {
            List<String> players = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                players.add(player.getName());
            }
            return filterSuggestions(players, args[1]);
        }
        if (args.length == 3 && (sub.equals("give") || sub.equals("dar"))) {
            return matchingKitNames(args[2]);
        }
        return Collections.emptyList();
    }

    /**
     * Collects every kit's name from the kit manager and filters it by the typed prefix.
     */
    private List<String> matchingKitNames(String input) {
        List<String> names = new ArrayList<>();
        for (Kit kit : plugin.getKitManager().all()) names.add(kit.getName());
        return filterSuggestions(names, input);
    }

    /**
     * Keeps values whose lowercase form starts with the lowercase input, with a null input
     * matching everything, then sorts them case-insensitively. For example, ["ferro", "Dourado",
     * "Diamante"] with input "d" returns ["Diamante", "Dourado"].
     */
    private List<String> filterSuggestions(List<String> values, String input) {
        String prefix = input == null ? "" : input.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(prefix)) matches.add(value);
        }
        matches.sort(String.CASE_INSENSITIVE_ORDER);
        return matches;
    }

    /**
     * Removes a deleted kit's cooldowns, its saved GUI position and its entries in every section's
     * kit list, comparing names case-insensitively.
     */
    private void cleanupDeletedKitReferences(String kitName) {
        plugin.getCooldownManager().clearKitCooldown(kitName);
        // The cooldown store is saved at once, separately from the config save below.
        plugin.getCooldownManager().save();
        boolean configChanged = false;

        ConfigurationSection positions = plugin.getConfig().getConfigurationSection("kit-positions");
        if (positions != null) {
            // Every position key equal to the name ignoring case is removed, so "Ferro" and
            // "ferro" would both go.
            for (String key : positions.getKeys(false)) {
                if (key.equalsIgnoreCase(kitName)) {
                    positions.set(key, null);
                    configChanged = true;
                }
            }
        }

        ConfigurationSection sections = plugin.getConfig().getConfigurationSection("gui.sections");
        if (sections != null) {
            for (String sectionId : sections.getKeys(false)) {
                ConfigurationSection section = sections.getConfigurationSection(sectionId);
                if (section == null) {
                    continue;
                }
                // Works on a new list so removeIf always has a mutable list to change; for
                // example, kits [Ferro, VIP, ferro] with kitName "ferro" become [VIP].
                List<String> configuredKits = new ArrayList<>(section.getStringList("kits"));
                boolean removed = configuredKits.removeIf(name -> name.equalsIgnoreCase(kitName));
                if (removed) {
                    section.set("kits", configuredKits);
                    configChanged = true;
                }
            }
        }

        // The config is written only when a position or section list actually changed, avoiding a
        // needless save.
        if (configChanged) {
            plugin.saveConfig();
        }
    }
}
