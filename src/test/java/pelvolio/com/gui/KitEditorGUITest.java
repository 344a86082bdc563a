/*
 * Table tests for KitEditorGUI.parseCooldownSeconds: plain seconds, unit suffixes, padded
 * upper-case text and colon forms become whole seconds, while a bare unit or a result too large
 * throws NumberFormatException.
 */
package pelvolio.com.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class KitEditorGUITest {

    @ParameterizedTest
    @CsvSource({"90, 90", "2min, 120", "1d, 86400", "' 1 H ', 3600", "1:30, 90",
            "1:02:03, 3723"})
    void cooldownInputIsReadAsSeconds(String input, int seconds) {
        assertEquals(seconds, KitEditorGUI.parseCooldownSeconds(input));
    }

    @ParameterizedTest
    @ValueSource(strings = {"min", "600000h", "99999999999999999999", "999999999:00:00"})
    void invalidOrTooLargeCooldownIsRefused(String input) {
        assertThrows(NumberFormatException.class, () -> KitEditorGUI.parseCooldownSeconds(input));
    }
}
