/*
 * Tests Kit's YAML round trip: toConfig writes every field into a section, the text is saved and
 * parsed again, and fromConfig must give back equal values, including a display item with name,
 * lore and enchantment, and items with an unsafe enchantment. It also reads the flat displayItem
 * keys into one ItemStack, gives an empty description when none is set, and no display item for an
 * unknown material name.
 */
package pelvolio.com.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class KitTest {

    /**
     * Parses the YAML text and passes its kit section to Kit.fromConfig under the given name.
     */
    private static Kit reload(String name, String yaml) throws Exception {
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.loadFromString(yaml);
        return Kit.fromConfig(name, cfg.getConfigurationSection("kit"));
    }

    @Test
    void toConfigThenFromConfigKeepsEverything() throws Exception {
        ItemStack display = new ItemStack(Material.DIAMOND, 2);
        ItemMeta meta = display.getItemMeta();
        meta.setDisplayName("\u00A7bShiny");
        meta.setLore(List.of("\u00A77line one", "line two"));
        meta.addEnchant(Enchantment.UNBREAKING, 3, true);
        display.setItemMeta(meta);
        ItemStack sword = new ItemStack(Material.IRON_SWORD);
        // Sharpness 5 is set through addUnsafeEnchantment, and it must survive inside the item
        // list.
        sword.addUnsafeEnchantment(Enchantment.SHARPNESS, 5);

        Kit kit = new Kit("starter");
        kit.setDescription("For new players");
        kit.setDisplayName("&aStarter");
        kit.setDisplayItem(display);
        kit.setItems(List.of(new ItemStack(Material.STONE, 5), sword));
        kit.setPermissionRequired(true);
        kit.setPermissionNode("kits.starter");
        kit.setCooldownSeconds(3600);
        kit.setFirstUseDelay(true);
        kit.setHidden(true);

        YamlConfiguration cfg = new YamlConfiguration();
        kit.toConfig(cfg.createSection("kit"));
        // Passing through saveToString makes the values survive as text, not only as objects in
        // memory.
        Kit back = reload("starter", cfg.saveToString());

        assertEquals(display, back.getDisplayItem());
        assertEquals(List.of(new ItemStack(Material.STONE, 5), sword), back.getItems());
        assertEquals("For new players", back.getDescription());
        assertEquals("&aStarter", back.getDisplayName());
        assertTrue(back.isPermissionRequired());
        assertEquals("kits.starter", back.getPermissionNode());
        assertEquals(3600, back.getCooldownSeconds());
        assertTrue(back.isFirstUseDelay());
        assertTrue(back.isHidden());
    }

    @Test
    void olderDisplayItemKeysLoadIntoADisplayItem() throws Exception {
        // Type, amount 3, name and lore are combined into one stack; the expected stack is built
        // the same way, so equals compares its meta too.
        Kit kit = reload("old", "kit:\n  displayItemType: EMERALD\n  displayItemAmount: 3\n"
                + "  displayItemCustomName: \"\u00A7aOld kit\"\n  displayItemLore: [first, second]\n");
        ItemStack expected = new ItemStack(Material.EMERALD, 3);
        ItemMeta meta = expected.getItemMeta();
        meta.setDisplayName("\u00A7aOld kit");
        meta.setLore(List.of("first", "second"));
        expected.setItemMeta(meta);
        assertEquals(expected, kit.getDisplayItem());
        // With no description key the getter gives the empty string, not null.
        assertEquals("", kit.getDescription());

        // An unknown material name yields a null display item rather than an exception.
        assertNull(reload("bad", "kit:\n  displayItemType: NO_SUCH_THING\n").getDisplayItem());
    }
}
