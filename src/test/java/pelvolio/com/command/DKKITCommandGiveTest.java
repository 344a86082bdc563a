/*
 * Checks that a console kit give refuses a player who lacks one empty slot per kit item and leaves
 * that inventory unchanged, while a player with enough room gets the kit in the free slots at the
 * end. The kit made for admin holds three diamonds and one apple, as the final assertion shows.
 */
package pelvolio.com.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import pelvolio.com.HostTestBase;

class DKKITCommandGiveTest extends HostTestBase {

    @Test
    void giveNeedsOneFreeSlotPerKitItem() {
        run("join admin op", "give admin DIAMOND 3", "give admin APPLE");
        createKit("admin", "starter");
        // 35 full stacks leave one free slot for a kit of two items; 34 leave two.
        run("join full", "give full STONE 2240", "join roomy", "give roomy STONE 2176");

        // Taken before the refused give, so the later equality proves nothing was added, not even
        // part of the kit.
        List<String> before = run("inv full");
        assertEquals(List.of("[console] full does not have enough free inventory space for this kit."),
                run("console: /dkkit give full starter"));
        assertEquals(before, run("inv full"));

        List<String> out = run("console: /dkkit give roomy starter");
        assertTrue(out.contains("[console] Gave kit starter to roomy."), out::toString);
        assertTrue(out.contains("[roomy] You received the kit starter."), out::toString);
        List<String> inv = run("inv roomy");
        // Slots 0 to 33 hold roomy's 34 stone stacks, so the two kit items fill slots 34 and 35,
        // the last two.
        assertEquals(List.of("  33 STONE x64", "  34 DIAMOND x3", "  35 APPLE x1"),
                inv.subList(inv.size() - 3, inv.size()));
    }
}
