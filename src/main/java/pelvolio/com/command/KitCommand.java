/*
 * Lets a player claim a kit by name, or opens the kit list GUI when no name is given. A claim
 * passes, in order, the kit lookup, the hidden check for non-admins, the kit permission and the
 * cooldown policy, and the first failure sends its message and stops. Items are then added to the
 * inventory and overflow is dropped; the cooldown is recorded only after items were given.
 */
package pelvolio.com.command;

import pelvolio.com.PelvoLio;
import pelvolio.com.gui.KitListGUI;
import pelvolio.com.kit.Kit;
import pelvolio.com.kit.KitCooldownPolicy;
import pelvolio.com.permission.KitPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class KitCommand implements CommandExecutor {
    private final PelvoLio plugin;
    private final KitListGUI listGUI;
    private final KitCooldownPolicy cooldownPolicy;

    public KitCommand(PelvoLio plugin) {
        this.plugin = plugin;
        this.listGUI = new KitListGUI(plugin);
        this.cooldownPolicy = new KitCooldownPolicy(plugin.getCooldownManager());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders are rejected before anything else, since every branch needs an inventory
        // or a GUI.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.only-players"));
            return true;
        }
        Player player = (Player) sender;
        if (args.length == 0) {
            listGUI.open(player);
            return true;
        }

        String kitName = args[0];
        Kit kit = plugin.getKitManager().get(kitName);
        if (kit == null) {
            player.sendMessage(plugin.getLanguageManager().getMessage("command.give-kit-not-found", kitName));
            return true;
        }
        // Hidden kits can be claimed only by holders of the configured admin permission, checked
        // before the kit's own permission node.
        if (kit.isHidden()) {
            String adminPerm = plugin.getConfig().getString("admin-permission", "pelvolio.admin");
            if (!player.hasPermission(adminPerm)) {
                player.sendMessage(plugin.getLanguageManager().getMessage("list.hidden-unavailable"));
                return true;
            }
        }
        if (!KitPermission.canUse(player, kit)) {
            logPermissionDenied(player, kit);
            player.sendMessage(plugin.getLanguageManager().getMessage("list.no-permission"));
            return true;
        }

        // Only WAITING and FIRST_USE_DELAY_STARTED block the claim, each reporting its seconds;
        // any other status falls through to giving the kit.
        KitCooldownPolicy.Result cooldown = cooldownPolicy.beforeClaim(kit, player.getUniqueId());
        if (cooldown.getStatus() == KitCooldownPolicy.Result.Status.WAITING) {
            player.sendMessage(plugin.getLanguageManager().getMessage("list.cooldown-wait", String.valueOf(cooldown.getSeconds())));
            return true;
        }
        if (cooldown.getStatus() == KitCooldownPolicy.Result.Status.FIRST_USE_DELAY_STARTED) {
            player.sendMessage(plugin.getLanguageManager().getMessage("list.first-use-delay-wait", String.valueOf(cooldown.getSeconds())));
            return true;
        }

        giveKitToPlayer(player, kit);
        return true;
    }

    private void logPermissionDenied(Player player, Kit kit) {
        // Denials are logged only in debug mode, including the normalized permission node that was
        // checked.
        if (!plugin.isDebugEnabled()) return;
        plugin.getLogger().info("Kit permission denied: player=" + player.getName()
                + ", kit=" + kit.getName()
                + ", node=" + KitPermission.normalizeNode(kit.getPermissionNode()));
    }

    private void giveKitToPlayer(Player player, Kit kit) {
        if (kit.getItems() == null || kit.getItems().isEmpty()) {
            player.sendMessage(plugin.getLanguageManager().getMessage("list.no-items"));
            return;
        }

        // Non-AIR items are cloned into a new list so the inventory never holds the kit's own
        // stacks; a kit whose items are all AIR gets a separate message.
        List<ItemStack> itemsToGive = new ArrayList<>();
        for (ItemStack item : kit.getItems()) {
            if (item != null && item.getType() != Material.AIR) itemsToGive.add(item.clone());
        }
        if (itemsToGive.isEmpty()) {
            player.sendMessage(plugin.getLanguageManager().getMessage("list.no-valid-items"));
            return;
        }

        // All items are added in one call, and unlike the admin give there is no free-space check:
        // anything that does not fit is dropped naturally at the player's feet.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(itemsToGive.toArray(new ItemStack[0]));
        for (ItemStack item : leftover.values()) player.getWorld().dropItemNaturally(player.getLocation(), item);
        player.sendMessage(plugin.getLanguageManager().getMessage("list.received", kit.getDisplayOrName()));

        // Recording the claim last means the cooldown is not recorded when the kit had no usable
        // items.
        cooldownPolicy.afterSuccessfulClaim(kit, player.getUniqueId());
    }
}
