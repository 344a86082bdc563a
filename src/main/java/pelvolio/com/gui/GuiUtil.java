package pelvolio.com.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the icons used by the chest menus.
 */
public final class GuiUtil {

    private GuiUtil() {
    }

    /**
     * One item with a name and optional lore; '&' colour codes in both are translated.
     */
    public static ItemStack simpleItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta is null for AIR, and the item is then returned without a name or lore.
        if (meta != null) {
            meta.setDisplayName(ColorUtil.colorize(name));
            // With null lore the new stack keeps no lore, since nothing is set.
            if (lore != null) {
                List<String> coloredLore = new ArrayList<>();
                for (String line : lore) {
                    coloredLore.add(ColorUtil.colorize(line));
                }
                meta.setLore(coloredLore);
            }
            // getItemMeta hands out a copy, so the changes only apply once it is set back.
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Returns a copy with a hidden enchantment, so the item glows to mark it as selected.
     */
    public static ItemStack glowing(ItemStack item) {
        // The clone leaves the caller's stack without the glow.
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        if (meta != null) {
            meta.addEnchant(Enchantment.MENDING, 1, true);
            // The flag hides the enchantment line from the tooltip while the glint still shows.
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            copy.setItemMeta(meta);
        }
        return copy;
    }
}
