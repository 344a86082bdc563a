/*
 * Decides whether a player may use a kit, and whether the kit shows in the player menu. The kit's
 * permission node is cleaned before the permission check. The menu check reuses the use check only
 * when hiding without permission is enabled.
 */
package pelvolio.com.permission;

import pelvolio.com.kit.Kit;

import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public final class KitPermission {
    private KitPermission() {}

    public static boolean canUse(Player player, Kit kit) {
        if (!kit.isPermissionRequired()) {
            return true;
        }
        String node = normalizeNode(kit.getPermissionNode());
        return node != null && player.hasPermission(node);
    }

    public static String normalizeNode(String rawNode) {
        if (rawNode == null) {
            return null;
        }
        // Strip invisible format characters (zero-width spaces, joiners, BOM)
        String node = rawNode
            .replaceAll("[\\p{Cf}\\u200B-\\u200D\\u2060\\uFEFF]", "")
            .trim();
        // Translating '&' codes before stripping them removes them from the node instead of
        // leaving them as literal text.
        node = ChatColor.translateAlternateColorCodes('&', node);
        node = ChatColor.stripColor(node);
        if (node == null) {
            return null;
        }
        node = node.trim().toLowerCase(Locale.ROOT);
        // An empty result becomes null, so canUse denies a kit whose node cleans down to nothing.
        return node.isEmpty() ? null : node;
    }

    public static boolean isVisibleInPlayerMenu(Player player, Kit kit, boolean hideWithoutPermission) {
        if (kit.isHidden()) {
            return false;
        }
        if (hideWithoutPermission && !canUse(player, kit)) {
            return false;
        }
        return true;
    }
}
