/*
 * Plays through what an ordinary player sees: claiming kits by name, claiming from the /kit menu
 * with and without sections, and what a restart keeps. Every test loads the same six kits, each
 * set up to trigger one check, and reads the results from chat lines, printed menu slots and the
 * player's inventory.
 */
package pelvolio.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** What a player does: claiming kits by name and from the /kit menu, and what a restart keeps. */
class PlayerJobsTest extends HostTestBase {
    /**
     * Alpha is plain with two stacks, Beta has a coloured display name and icon, Daily has a
     * one-hour cooldown, Delayed waits 60 seconds before its first claim, Secret is hidden, and
     * Vip needs kits.vip.
     */
    private static final String KITS = """
            kits:
              Alpha:
                items:
                - {==: org.bukkit.inventory.ItemStack, type: BREAD, amount: 5}
                - {==: org.bukkit.inventory.ItemStack, type: APPLE, amount: 3}
              Beta:
                displayName: '&bBeta Kit'
                displayItemType: GOLDEN_APPLE
                items: [{==: org.bukkit.inventory.ItemStack, type: COOKED_BEEF}]
              Daily:
                cooldownSeconds: 3600
                items: [{==: org.bukkit.inventory.ItemStack, type: COOKED_BEEF, amount: 2}]
              Delayed:
                firstUseDelay: true
                cooldownSeconds: 60
                items: [{==: org.bukkit.inventory.ItemStack, type: GOLDEN_APPLE}]
              Secret:
                hidden: true
                items: [{==: org.bukkit.inventory.ItemStack, type: TNT}]
              Vip:
                permissionRequired: true
                permissionNode: kits.vip
                items: [{==: org.bukkit.inventory.ItemStack, type: DIAMOND}]
            """;
    /**
     * Accepts any wait from 3000 to 3999 seconds, so the check holds however much of Daily's 3600
     * seconds has passed.
     */
    private static final String WAIT = "\\[Alex] You must wait 3\\d{3} seconds before claiming this kit again\\.";

    @Test
    void kitsAndRunningCooldownsSurviveARestart() {
        restartWith("kits.yml", KITS);
        run("join Alex", "Alex: /kit Daily");
        // Both files must be written again when the plug-in is disabled.
        assertTrue(dataFile("kits.yml").delete() && dataFile("cooldowns.yml").delete());
        restart();

        assertTrue(run("join Alex op", "Alex: /dkkit list").contains("[Alex] - Daily"));
        // Daily is still on cooldown for Alex after the restart.
        assertTrue(run("Alex: /kit Daily").get(0).matches(WAIT));
    }

    @Test
    void kitMenuShowsVisibleKitsInOrderAndAClickClaimsThroughTheChecks() {
        restartWith("kits.yml", KITS);
        Map<Integer, String> menu = slots(run("join Alex", "Alex: /kit"));
        // Secret is left out, so the five visible kits fill slots 0-4 and slot 49 holds the
        // barrier.
        assertEquals(Set.of(0, 1, 2, 3, 4, 49), menu.keySet());
        // Kits without displayItemType show a chest, and Beta shows its golden apple and its name
        // printed without colour.
        assertTrue(menu.get(0).startsWith("CHEST x1 \"Alpha\" | "), menu::toString);
        assertTrue(menu.get(1).startsWith("GOLDEN_APPLE x1 \"Beta Kit\" | "), menu::toString);
        assertTrue(menu.get(2).startsWith("CHEST x1 \"Daily\""), menu::toString);
        assertTrue(menu.get(3).startsWith("CHEST x1 \"Delayed\""), menu::toString);
        assertTrue(menu.get(4).startsWith("CHEST x1 \"Vip\""), menu::toString);
        assertTrue(menu.get(49).startsWith("BARRIER x1"), menu::toString);

        // Vip is listed to Alex, but a click still runs the permission check.
        assertEquals(List.of("[Alex] You do not have permission to use this kit."), run("click Alex 4"));
        // /kit runs again so that the next click lands in a fresh menu.
        run("Alex: /kit");
        assertEquals(List.of("[Alex] You received the kit Alpha!"), run("click Alex 0"));
        assertEquals(Map.of(0, "BREAD x5", 1, "APPLE x3"), slots(run("inv Alex")));
    }

    @Test
    void kitMenuWithAnEnabledSectionShowsTheSectionFirst() {
        setConfig("gui.sections.starter.enabled", true);
        setConfig("gui.sections.starter.kits", List.of("Vip", "Alpha", "Secret"));
        restartWith("kits.yml", KITS);

        Map<Integer, String> sections = slots(run("join Alex", "Alex: /kit"));
        // With a section enabled, /kit first shows only the section icons and the slot 49 control.
        assertEquals(Set.of(0, 49), sections.keySet());
        assertEquals("WOODEN_SWORD x1 \"Starter kits\" | Kits for new players", sections.get(0));

        Map<Integer, String> kits = slots(run("click Alex 0"));
        // Secret stays hidden inside the section, and Alpha comes before Vip even though the
        // section lists Vip first.
        assertEquals(Set.of(0, 1, 49), kits.keySet());
        assertTrue(kits.get(0).startsWith("CHEST x1 \"Alpha\""), kits::toString);
        assertTrue(kits.get(1).startsWith("CHEST x1 \"Vip\""), kits::toString);

        // Slot 49 in the kit view leads back to the same section view.
        assertEquals(sections, slots(run("click Alex 49")));
    }

    @Test
    void kitByNameChecksHiddenPermissionCooldownAndFirstUseDelay() {
        restartWith("kits.yml", KITS);
        run("join Alex", "join Steve op");
        // The hidden kit is refused to Alex but given to Steve, who joined as op.
        assertEquals(List.of("[Alex] This kit is not available."), run("Alex: /kit Secret"));
        assertEquals(List.of("[Steve] You received the kit Secret!"), run("Steve: /kit Secret"));
        assertEquals(List.of("[Alex] You do not have permission to use this kit."), run("Alex: /kit Vip"));
        assertEquals(List.of("[Alex] You received the kit Vip!"), run("perm Alex kits.vip", "Alex: /kit Vip"));

        assertEquals(List.of("[Alex] You received the kit Daily!"), run("Alex: /kit Daily"));
        List<String> again = run("Alex: /kit Daily");
        // The repeat claim prints exactly one line, the wait.
        assertTrue(again.size() == 1 && again.get(0).matches(WAIT), again::toString);
        // Delayed refuses even the first claim and reports its 60 seconds.
        assertEquals(List.of("[Alex] This kit has a wait before its first use. You can claim it in 60 seconds."),
                run("Alex: /kit Delayed"));

        // Only Vip's diamond and Daily's beef reached Alex; every refused claim gave nothing.
        assertEquals(Map.of(0, "DIAMOND x1", 1, "COOKED_BEEF x2"), slots(run("inv Alex")));
    }

    @Test
    void kitByNameDropsWhatDoesNotFit() {
        restartWith("kits.yml", KITS);
        // 35 full stacks leave room for the bread only.
        List<String> out = run("join Alex", "give Alex DIRT 2240", "Alex: /kit Alpha");
        // The apples that do not fit are dropped near Alex, and the claim still counts as
        // received.
        assertTrue(out.contains("[world] dropped APPLE x3 near Alex"), out::toString);
        assertTrue(out.contains("[Alex] You received the kit Alpha!"), out::toString);
        // 2240 dirt is 35 stacks of 64 in slots 0-34, so the bread takes slot 35.
        assertEquals("BREAD x5", slots(run("inv Alex")).get(35));
    }
}
