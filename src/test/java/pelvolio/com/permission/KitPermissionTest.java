/*
 * Tests KitPermission: normalizeNode removes & and section-sign codes, zero-width and byte-order
 * characters and edge whitespace, lower-cases the rest, and returns null when nothing is left.
 * canUse refuses a kit that requires a permission whose node is blank under that rule, even to an
 * operator.
 */
package pelvolio.com.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import pelvolio.com.HostTestBase;
import pelvolio.com.kit.Kit;

class KitPermissionTest extends HostTestBase {

    @Test
    void normalizeNodeStripsFormattingAndLowerCases() {
        assertEquals("kits.vip", KitPermission.normalizeNode("&aKits.&lVIP"));
        assertEquals("kits.vip", KitPermission.normalizeNode("\u00A7bkits.vip"));
        assertEquals("kits.vip", KitPermission.normalizeNode("\u200Bkits.\u2060vip\uFEFF"));
        assertEquals("kits.vip", KitPermission.normalizeNode("  Kits.Vip \t"));
        assertNull(KitPermission.normalizeNode(null));
        assertNull(KitPermission.normalizeNode("   "));
        // Removing &a leaves a space and a zero-width space, both stripped, so the result is null
        // like an all-blank node.
        assertNull(KitPermission.normalizeNode("&a \u200B"));
    }

    @Test
    void aRequiredPermissionWithABlankNodeDeniesEvenAnOp() {
        run("join boss op");
        Player boss = Bukkit.getPlayer("boss");
        Kit kit = new Kit("vip");
        kit.setPermissionRequired(true);
        // Each of these normalizes to null, and canUse refuses the operator for all three.
        for (String blank : new String[] {"&a ", "\u200B", null}) {
            kit.setPermissionNode(blank);
            assertFalse(KitPermission.canUse(boss, kit), "node " + blank);
        }
    }
}
