/*
 * Drives the kit editor through the scripted host: players join, type commands and chat, and click
 * raw slots, and each test checks both the printed lines and kits.yml read back from disk. Each
 * test passes kits.yml text to restartWith before acting. A chat line sent right after a prompting
 * button is taken as that prompt's answer, which is how nodes, cooldowns, names and display names
 * are entered.
 */
package pelvolio.com.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import pelvolio.com.HostTestBase;

/** /dkkit edit: the select screen, the kit editor's buttons and its sub-screens. */
class EditorJobsTest extends HostTestBase {
    /**
     * One kit, Starter, whose item list is a serialized ItemStack of a single diamond sword; the
     * item screen shows that sword at slot 0.
     */
    private static final String KITS = """
            kits:
              Starter: {items: [{==: org.bukkit.inventory.ItemStack, type: DIAMOND_SWORD}]}
            """;
    /**
     * Host line for Steve viewing the 36-slot editor; %s is the kit name, so the same template
     * checks the editor after a rename.
     */
    private static final String EDITOR = "[Steve] sees \"Edit kit: %s\" (36)";

    /**
     * Reads the section from the saved kits.yml, so assertions see what was written, not in-memory
     * state; null if no such kit was saved.
     */
    private ConfigurationSection kit(String name) {
        return yaml("kits.yml").getConfigurationSection("kits." + name);
    }

    @Test
    void selectScreenOpensTheEditorWhoseButtonsAndPromptsChangeTheKit() {
        restartWith("kits.yml", KITS);
        Map<Integer, String> select = slots(run("join Steve op", "Steve: /dkkit edit"));
        // The exact map proves the select screen holds only one button, a book for Starter at slot
        // 0.
        assertEquals(Map.of(0, "BOOK x1 \"Starter\" | Click to edit"), select);
        assertTrue(run("click Steve 0").contains(EDITOR.formatted("Starter")));

        // Slots 12 and 16 prompt in chat and the next line answers; 1m is stored as 60 seconds.
        // Slot 23 toggles without a prompt.
        assertTrue(run("click Steve 12", "Steve: kits.starter").contains("[Steve] Permission required: kits.starter"));
        assertTrue(run("click Steve 16", "Steve: 1m").contains("[Steve] Cooldown set to 60 seconds."));
        assertTrue(run("click Steve 23").contains("[Steve] First-use delay: Enabled"));
        List<String> renamed = run("click Steve 10", "Steve: Basic");
        assertTrue(renamed.contains("[Steve] Kit renamed to Basic."), renamed::toString);
        assertTrue(renamed.contains(EDITOR.formatted("Basic")), renamed::toString);
        // The reopened editor goes on editing the renamed kit.
        List<String> hidden = run("click Steve 25");
        assertTrue(hidden.contains("[Steve] Kit visibility: Hidden"),
                () -> "a click in the editor reopened after the rename did nothing: " + hidden);

        // Only Basic remains, so the rename moved the kit rather than copying it, and the settings
        // made before the rename were kept.
        assertEquals(Set.of("Basic"), yaml("kits.yml").getConfigurationSection("kits").getKeys(false));
        ConfigurationSection kit = kit("Basic");
        assertTrue(kit.getBoolean("permissionRequired"));
        assertEquals("kits.starter", kit.getString("permissionNode"));
        assertEquals(60, kit.getInt("cooldownSeconds"));
        assertTrue(kit.getBoolean("firstUseDelay"));
        assertTrue(kit.getBoolean("hidden"));
    }

    @Test
    void twoAdminsEditAtOnceAndEachEditorKeepsToItsOwnKitAndWindow() {
        // Adds a second, empty kit named Other under the same kits key.
        restartWith("kits.yml", KITS + "  Other: {}\n");
        run("join Steve op", "join Alex op", "Steve: /dkkit edit Starter", "Alex: /dkkit edit Other");
        run("click Steve 25");
        assertTrue(kit("Starter").getBoolean("hidden"));
        // Each admin's editor acts only on the kit it opened.
        assertFalse(kit("Other").getBoolean("hidden"), "Steve's click also hid Alex's kit");
        // Alex closing his editor leaves Steve's working: its name tag stays a button.
        run("close Alex");
        // The exact single-line result shows the click only prompts; nothing else is printed or
        // reopened.
        assertEquals(List.of("[Steve] Type the new kit name in chat."), run("click Steve 10"));
    }

    @Test
    void subScreensSetItemsDisplayNameAndDisplayItem() {
        restartWith("kits.yml", KITS);
        run("join Steve op", "give Steve GOLDEN_APPLE", "give Steve BREAD 5", "Steve: /dkkit edit Starter");

        // Items screen: the kit's items from slot 0, an arrow at 45 and an anvil at 53, which
        // saves and returns to the editor.
        Map<Integer, String> items = slots(run("click Steve 14"));
        assertEquals(Set.of(0, 45, 53), items.keySet());
        assertEquals("DIAMOND_SWORD x1", items.get(0));
        assertTrue(items.get(45).startsWith("ARROW x1") && items.get(53).startsWith("ANVIL x1"), items::toString);
        // The bread moves from Steve's own slot 1 (raw slot 55) into the window's slot 1.
        run("click Steve 55", "click Steve 1");
        assertTrue(run("click Steve 53").contains(EDITOR.formatted("Starter")));
        // The saved list follows window order, and the bread keeps its amount of 5.
        assertEquals(List.of(new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.BREAD, 5)),
                kit("Starter").getList("items"));

        // The colour screen has 18 buttons; clicking the pink wool at slot 12 stores the name with
        // a code prefix, &cStarter, and returns to the editor.
        Map<Integer, String> colours = slots(run("click Steve 19"));
        assertEquals(18, colours.size());
        assertTrue(colours.get(12).startsWith("PINK_WOOL x1 \"Starter\""), colours::toString);
        assertTrue(colours.get(30).startsWith("NAME_TAG x1") && colours.get(32).startsWith("ARROW x1"));
        assertTrue(run("click Steve 12").contains(EDITOR.formatted("Starter")));
        assertEquals("&cStarter", kit("Starter").getString("displayName"));
        // The name tag at slot 30 prompts for a typed name, which is stored with its & codes
        // untranslated.
        run("click Steve 19", "click Steve 30", "Steve: &6Gold &lKit");
        assertEquals("&6Gold &lKit", kit("Starter").getString("displayName"));

        // Slot 21 opens the display item screen showing a chest at 13; after the click on 13 the
        // golden apple is there, and slot 14 returns to the editor, whose slot 21 then shows it.
        assertTrue(slots(run("click Steve 21")).get(13).startsWith("CHEST x1"));
        assertTrue(slots(run("click Steve 13")).get(13).startsWith("GOLDEN_APPLE x1"));
        assertTrue(slots(run("click Steve 14")).get(21).startsWith("GOLDEN_APPLE x1 \"Display item\""));
        assertEquals("GOLDEN_APPLE", kit("Starter").getString("displayItemType"));
    }
}
