/*
 * Tests CooldownManager against a temporary folder and a hand-moved clock, covering rounding of
 * remaining seconds, the one-time first-use delay, saving to and loading from cooldowns.yml,
 * skipping of unreadable keys, and kit names matched after trimming and case folding.
 */
package pelvolio.com.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CooldownManagerTest {
    private static final UUID ALICE = UUID.randomUUID();
    private static final UUID BOB = UUID.randomUUID();

    @TempDir
    File dir;
    /**
     * Clock in milliseconds; the supplier passed in manager reads this field on each call, so
     * adding to it moves the manager's time.
     */
    long now = 1_000_000L;

    /**
     * A new manager on the same folder and clock each call, so a second one can load what the
     * first saved.
     */
    private CooldownManager manager() {
        return new CooldownManager(dir, () -> now);
    }

    @Test
    void remainingSecondsRoundUpAndEndAtZero() {
        CooldownManager m = manager();
        m.setOnCooldown("vip", ALICE, 10);
        assertEquals(10, m.getRemainingSeconds("vip", ALICE));
        // After 8.5 s of 10, 1.5 s remain and round up to 2; with 1 ms left it still reports 1,
        // and 0 once the time is reached.
        now += 8_500;
        assertEquals(2, m.getRemainingSeconds("vip", ALICE));
        now += 1_499;
        assertEquals(1, m.getRemainingSeconds("vip", ALICE));
        now += 1;
        assertEquals(0, m.getRemainingSeconds("vip", ALICE));
        assertEquals(0, m.getRemainingSeconds("vip", BOB));
    }

    @Test
    void firstUseDelayStartsOnlyOnce() {
        CooldownManager m = manager();
        // A delay of 0 starts nothing and returns false; the first positive delay returns true,
        // and later calls return false whether it is running or over.
        assertFalse(m.startFirstUseDelayIfNeeded("kit", ALICE, 0));
        assertTrue(m.startFirstUseDelayIfNeeded("kit", ALICE, 5));
        now += 2_000;
        assertFalse(m.startFirstUseDelayIfNeeded("kit", ALICE, 5));
        assertEquals(3, m.getRemainingSeconds("kit", ALICE));
        now += 10_000;
        assertFalse(m.startFirstUseDelayIfNeeded("kit", ALICE, 5));
        assertEquals(0, m.getRemainingSeconds("kit", ALICE));
    }

    @Test
    void saveThenLoadKeepsEntriesAndDropsStaleState() {
        CooldownManager first = manager();
        first.setOnCooldown("vip", ALICE, 30);
        first.setOnCooldown("food", BOB, 60);
        first.clearKitCooldown("food");
        first.startFirstUseDelayIfNeeded("daily", BOB, 100);
        first.save();

        CooldownManager second = manager();
        second.setOnCooldown("food", ALICE, 50);
        // Loading replaces in-memory state: Alice's food cooldown set just before is gone, Bob's
        // cleared food entry stays gone, and the saved daily delay is not started again.
        second.load();
        assertEquals(30, second.getRemainingSeconds("vip", ALICE));
        assertEquals(100, second.getRemainingSeconds("daily", BOB));
        assertEquals(0, second.getRemainingSeconds("food", BOB));
        assertEquals(0, second.getRemainingSeconds("food", ALICE));
        assertFalse(second.startFirstUseDelayIfNeeded("daily", BOB, 100));
    }

    @Test
    void unreadableUuidKeyIsSkippedWithoutLosingOthers() throws Exception {
        // The file holds end times in milliseconds: 1005000 minus the clock's 1000000 leaves 5 s
        // for Alice, and the VIP key matches vip.
        Files.writeString(new File(dir, "cooldowns.yml").toPath(), "cooldowns:\n  VIP:\n"
                + "    not-a-uuid: 9000000\n    " + ALICE + ": 1005000\n  other:\n    " + BOB
                + ": 1007000\n");
        CooldownManager m = manager();
        m.load();
        assertEquals(5, m.getRemainingSeconds("vip", ALICE));
        assertEquals(7, m.getRemainingSeconds("other", BOB));
    }

    @Test
    void kitNamesAreMatchedNormalized() {
        CooldownManager m = manager();
        m.setOnCooldown(" VIP", ALICE, 10);
        assertEquals(10, m.getRemainingSeconds("vip", ALICE));
        // Returns false since the same normalized kit already has an entry for Alice.
        assertFalse(m.startFirstUseDelayIfNeeded("Vip ", ALICE, 99));
        m.clearKitCooldown("vIp");
        assertEquals(0, m.getRemainingSeconds(" VIP", ALICE));
    }
}
