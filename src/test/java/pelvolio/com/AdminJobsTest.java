/*
 * Drives the admin command through the host console: each test joins players, types commands, chat
 * lines and window clicks, and checks both the printed lines and the YAML files the plug-in
 * writes. Most tests first restart with a fixed kits.yml, after which players join again. Config
 * values are written with setConfig before a restart or reload picks them up, and windows are read
 * back through slots and kitNames.
 */
package pelvolio.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The /dkkit subcommands and their screens, driven by an admin (Steve) and a player (Alex). */
class AdminJobsTest extends HostTestBase {
    /**
     * Four kits in the ItemStack serialised form: Alpha has a one-hour cooldown and two stacks,
     * and Hidden is marked hidden.
     */
    private static final String KITS = """
            kits:
              Alpha:
                cooldownSeconds: 3600
                items:
                - {==: org.bukkit.inventory.ItemStack, type: BREAD, amount: 5}
                - {==: org.bukkit.inventory.ItemStack, type: APPLE, amount: 3}
              Beta: {items: [{==: org.bukkit.inventory.ItemStack, type: STONE}]}
              Gamma: {items: [{==: org.bukkit.inventory.ItemStack, type: DIRT}]}
              Hidden: {hidden: true, items: [{==: org.bukkit.inventory.ItemStack, type: TNT}]}
            """;

    /** The item names in slots 0-44 of the last window printed. */
    private static List<String> kitNames(List<String> output) {
        List<String> names = new ArrayList<>();
        // slots returns a TreeMap, so names come in ascending slot order. Slots 45 and above,
        // where controls such as slot 49 sit, are left out.
        slots(output).forEach((slot, item) -> {
            if (slot < 45) {
                // Keeps only the first quoted part: CHEST x1 "Alpha" | lore becomes Alpha. A line
                // with no quotes is kept whole.
                names.add(item.replaceFirst("^[^\"]*\"([^\"]*)\".*$", "$1"));
            }
        });
        return names;
    }

    @Test
    void dkkitAlonePrintsTheEightUsageLines() {
        run("join Steve op");
        // A fresh run folder prints the usage as these eight English lines, in this order.
        assertEquals(List.of(
                "[Steve] /dkkit create - create a new kit (step by step)",
                "[Steve] /dkkit delete <kit> - delete a kit",
                "[Steve] /dkkit edit [kit] - edit a kit (no name: pick it from a list)",
                "[Steve] /dkkit list - list all kits",
                "[Steve] /dkkit menu - arrange the order of the kits in the /kit menu",
                "[Steve] /dkkit sections - manage the sections of the /kit menu",
                "[Steve] /dkkit give <player> <kit> - give a kit to a player",
                "[Steve] /dkkit reload - reload config.yml and the messages"), run("Steve: /dkkit"));
    }

    @Test
    void createWizardStoresNamePermissionNodeAndItems() {
        // Typing Vip in chat answers the name step. The next window has 27 slots, so raw slots
        // from 27 up are Steve's own inventory.
        run("join Steve op", "give Steve DIAMOND_SWORD", "give Steve LIME_WOOL", "Steve: /dkkit create", "Steve: Vip");
        // Lime wool in Steve's own slot 1 (raw slot 28) is not the window's yes button.
        assertEquals(List.of(), run("click Steve 28"));
        // Slot 11 answers yes to the permission question, which makes the next chat line the node.
        assertTrue(run("click Steve 11").contains(
                "[Steve] Type the kit's permission node in chat (e.g. kits.vip)."));
        // The sword moves from Steve's own slot 0 (raw slot 54) into the window's slot 0.
        run("Steve: kits.vip", "click Steve 54", "click Steve 0", "click Steve 49");
        // The last 27-slot window again ignores the wool, and its slot 11 finishes the kit.
        assertEquals(List.of(), run("click Steve 28"));
        assertTrue(run("click Steve 11").contains("[Steve] Kit Vip created!"));

        ConfigurationSection kit = yaml("kits.yml").getConfigurationSection("kits.Vip");
        assertTrue(kit.getBoolean("permissionRequired"));
        assertEquals("kits.vip", kit.getString("permissionNode"));
        // Only the sword is saved: the lime wool never left Steve's inventory.
        assertEquals(List.of(new ItemStack(Material.DIAMOND_SWORD)), kit.getList("items"));
    }

    @Test
    void listNamesEveryKitForAdminsOnly() {
        run("join Steve op");
        // With no kits at all, the list prints a hint instead of an empty header.
        assertEquals(List.of("[Steve] There are no kits yet. Create one with /dkkit create."),
                run("Steve: /dkkit list"));
        restartWith("kits.yml", KITS);
        // Both players join again because the restart began a new host run.
        List<String> out = run("join Steve op", "join Alex", "Steve: /dkkit list");
        assertEquals("[Steve] Kits:", out.get(0));
        // Compared as sets, so the order is not checked. Hidden kits are listed to admins as well.
        assertEquals(Set.of("[Steve] - Alpha", "[Steve] - Beta", "[Steve] - Gamma", "[Steve] - Hidden"),
                Set.copyOf(out.subList(1, out.size())));
        // A player who is not op gets the permission message instead of the list.
        assertEquals(List.of("[Alex] You do not have permission to do that."), run("Alex: /dkkit list"));
    }

    @Test
    void deleteRemovesTheKitItsCooldownsMenuPlaceAndSectionEntries() {
        setConfig("kit-positions.Alpha", 1);
        setConfig("kit-positions.Beta", 2);
        // The section names alpha in lower case, so the delete has to match section entries
        // regardless of case.
        setConfig("gui.sections.starter.kits", List.of("alpha", "Beta"));
        restartWith("kits.yml", KITS);
        run("join Steve op", "join Alex", "Alex: /kit Alpha");
        // Alex's claim starts Alpha's one-hour cooldown, stored under the lower-cased name.
        assertTrue(yaml("cooldowns.yml").contains("cooldowns.alpha"));

        assertTrue(run("Steve: /dkkit delete Alpha").contains("[Steve] Kit Alpha deleted."));
        assertFalse(yaml("kits.yml").contains("kits.Alpha"));
        assertTrue(yaml("kits.yml").contains("kits.Beta"));
        assertFalse(yaml("cooldowns.yml").contains("cooldowns.alpha"));
        YamlConfiguration config = yaml("config.yml");
        // Only Alpha's place is removed; Beta keeps its position entry.
        assertEquals(Set.of("Beta"), config.getConfigurationSection("kit-positions").getKeys(false));
        assertEquals(List.of("Beta"), config.getStringList("gui.sections.starter.kits"));
        // The vip section, which the setup never touched, keeps its entry because it names another
        // kit.
        assertEquals(List.of("vip"), config.getStringList("gui.sections.vip.kits"));
        // A second delete finds nothing and says so.
        assertEquals(List.of("[Steve] Kit Alpha does not exist."), run("Steve: /dkkit delete Alpha"));
    }

    @Test
    void menuSwapsTwoKitsAndTheKitMenuKeepsThatOrder() {
        restartWith("kits.yml", KITS);
        run("join Steve op", "join Alex");
        // With no kit-positions set, all four kits appear in this order, Hidden included for the
        // admin.
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Hidden"), kitNames(run("Steve: /dkkit menu")));
        // A first click only marks the kit, which prints with the glowing suffix.
        assertTrue(slots(run("click Steve 0")).get(0).endsWith(" glowing"));
        // A second click on another slot swaps the two: Alpha in slot 0 and Gamma in slot 2 trade
        // places, and the mark is cleared.
        List<String> swapped = run("click Steve 2");
        assertEquals(List.of("Gamma", "Beta", "Alpha", "Hidden"), kitNames(swapped));
        assertFalse(slots(swapped).get(2).endsWith(" glowing"));

        ConfigurationSection places = yaml("config.yml").getConfigurationSection("kit-positions");
        // Positions are saved one-based in menu order: Gamma 1, Beta 2, Alpha 3, Hidden 4.
        assertEquals(List.of(1, 2, 3, 4), Stream.of("Gamma", "Beta", "Alpha", "Hidden").map(places::getInt).toList());
        // Alex's /kit follows the same order but leaves Hidden out.
        assertEquals(List.of("Gamma", "Beta", "Alpha"), kitNames(run("Alex: /kit")));
        restart();
        // After the restart the order comes back from config.yml.
        assertEquals(List.of("Gamma", "Beta", "Alpha"), kitNames(run("join Alex", "Alex: /kit")));
    }

    @Test
    void sectionsToggleWithRightClickAndSaveTheirPickedKits() {
        restartWith("kits.yml", KITS);
        Map<Integer, String> list = slots(run("join Steve op", "Steve: /dkkit sections"));
        // The two default sections print icon, name, lore, a blank lore line and a status.
        // list::toString shows every slot if the check fails.
        assertTrue(list.get(0).startsWith("WOODEN_SWORD x1 \"Starter kits\" | Kits for new players |  | Disabled"),
                list::toString);
        assertTrue(list.get(1).startsWith("DIAMOND x1 \"VIP kits\" | Kits for VIP players |  | Disabled"),
                list::toString);

        // A right click toggles the section instead of opening it, and the change is written to
        // config.yml at once.
        List<String> toggled = run("click Steve 0 right");
        assertTrue(toggled.contains("[Steve] Section Starter kits enabled."), toggled::toString);
        assertTrue(slots(toggled).get(0).contains("|  | Enabled |"), toggled::toString);
        assertTrue(yaml("config.yml").getBoolean("gui.sections.starter.enabled"));

        // A left click on VIP kits opens its picker, which lists all four kits.
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Hidden"), kitNames(run("click Steve 1")));
        // Clicking slot 0 and then slot 2 picks Alpha and Gamma, so slot 2 now glows.
        assertTrue(slots(run("click Steve 0", "click Steve 2")).get(2).endsWith(" glowing"));
        // Slot 49 saves the picks in slot order, and the saved list replaces the section's earlier
        // entry.
        assertTrue(run("click Steve 49").contains("[Steve] Section saved with 2 kit(s)."));
        assertEquals(List.of("Alpha", "Gamma"), yaml("config.yml").getStringList("gui.sections.vip.kits"));
    }

    @Test
    void giveResolvesPlaceholdersForThePlayerWhoRunsIt() {
        restartWith("kits.yml", KITS);
        run("join Steve op");
        // From the console the placeholder has no player to resolve against, so it stays literal
        // and matches no online player.
        assertEquals(List.of("[console] Player %player_name% is not online."),
                run("console: /dkkit give %player_name% Alpha"));
        // Run by Steve, %player_name% becomes Steve, who gets both the giver's and the receiver's
        // line.
        assertEquals(List.of("[Steve] Gave kit Alpha to Steve.", "[Steve] You received the kit Alpha."),
                run("Steve: /dkkit give %player_name% Alpha"));
        // Alpha's stacks land in slots 0 and 1 in kit order.
        assertEquals(Map.of(0, "BREAD x5", 1, "APPLE x3"), slots(run("inv Steve")));
    }

    @Test
    void reloadSwitchesTheMessagesBetweenEnglishAndPortuguese() {
        run("join Steve op");
        // setConfig only writes the file; the language changes when reload reads it.
        setConfig("language", "pt-BR");
        assertTrue(run("Steve: /dkkit reload").contains(
                "[Steve] Configuração e mensagens recarregadas. Idioma: pt-BR (messages_pt_br.yml)"));
        // The usage lines are translated as well, subcommand names included.
        assertEquals("[Steve] /dkkit criar - cria um novo kit (passo a passo)", run("Steve: /dkkit").get(0));

        setConfig("language", "en-US");
        assertTrue(run("Steve: /dkkit reload").contains(
                "[Steve] Config and messages reloaded. Language: en-US (messages_en.yml)"));
        assertEquals("[Steve] /dkkit create - create a new kit (step by step)", run("Steve: /dkkit").get(0));
    }

    @Test
    void tabCompletesSubcommandsKitsAndPlayersForAdminsOnly() {
        restartWith("kits.yml", KITS);
        run("join Steve op", "join Alex");
        // Subcommands complete with their Portuguese names, sorted. Arguments complete kit names
        // after edit and online player names after give.
        assertEquals(List.of("[Steve] tab: criar, dar, deletar, editar, listar, menu, recarregar, secoes"),
                run("tab Steve dkkit "));
        assertEquals(List.of("[Steve] tab: Alpha, Beta, Gamma, Hidden"), run("tab Steve dkkit edit "));
        assertEquals(List.of("[Steve] tab: Alex, Steve"), run("tab Steve dkkit give "));
        // A player without admin rights gets an empty list at every position.
        assertEquals(List.of("[Alex] tab:"), run("tab Alex dkkit "));
        assertEquals(List.of("[Alex] tab:"), run("tab Alex dkkit give "));

        setConfig("allow-player-create", true);
        run("console: /dkkit reload");
        // Once allow-player-create is on and reloaded, Alex is offered criar and nothing else.
        assertEquals(List.of("[Alex] tab: criar"), run("tab Alex dkkit "));
    }
}
