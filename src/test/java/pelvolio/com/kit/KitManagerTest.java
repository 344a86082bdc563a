/*
 * Tests KitManager's lookup and storage: names are compared without & or section-sign colour
 * codes, edge spaces or letter case, so such variants name one kit and put replaces it. Lookups
 * follow a kit's current name after an in-place rename, and deleteAndSave keeps the kit when
 * writing kits.yml throws IOException.
 */
package pelvolio.com.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KitManagerTest {
    @TempDir
    File dir;

    private File kitsFile() {
        return new File(dir, "kits.yml");
    }

    private KitManager loaded() {
        KitManager m = new KitManager(kitsFile());
        m.load();
        return m;
    }

    @Test
    void namesDifferingByCaseColourOrEdgeSpacesAreOneKit() throws Exception {
        Files.writeString(kitsFile().toPath(), "kits:\n  '&aStarter':\n    description: first\n");
        KitManager m = loaded();
        Kit stored = m.get("starter");
        assertEquals("first", stored.getDescription());
        assertSame(stored, m.get("  STARTER "));
        assertTrue(m.exists("\u00A7aStarter"));
        assertFalse(m.exists("Starter2"));

        // STARTER with a trailing space matches &aStarter, so put replaces the stored kit instead
        // of adding one.
        Kit replacement = new Kit("STARTER ");
        m.put(replacement);
        assertEquals(1, m.all().size());
        assertSame(replacement, m.get("&aStarter"));
    }

    @Test
    void twoKitsWhoseNamesWereSwappedAreBothFoundAndKept() {
        KitManager m = new KitManager(kitsFile());
        Kit a = new Kit("a");
        Kit b = new Kit("b");
        m.put(a);
        m.put(b);
        // Both kits are renamed without telling the manager, yet get finds each by its new name.
        a.setName("b");
        b.setName("a");
        assertSame(a, m.get("b"));
        assertSame(b, m.get("a"));
        assertEquals(2, m.all().size());
    }

    @Test
    void deleteAndSaveKeepsTheKitWhenSavingFails() throws Exception {
        KitManager m = new KitManager(kitsFile());
        m.put(new Kit("a"));
        m.put(new Kit("b"));
        m.save();

        Files.delete(kitsFile().toPath());
        // A directory with a child now sits at the file's path, so writing kits.yml fails and
        // deleteAndSave throws.
        assertTrue(new File(kitsFile(), "blocker").mkdirs());
        assertThrows(IOException.class, () -> m.deleteAndSave("A"));
        assertTrue(m.exists("a"));
        assertEquals(2, m.all().size());

        Files.delete(new File(kitsFile(), "blocker").toPath());
        Files.delete(kitsFile().toPath());
        // The upper-case name still matches, and the removed kit is returned.
        assertEquals("a", m.deleteAndSave("A").getName());
        assertFalse(m.exists("a"));
        // A fresh manager reading the file proves the removal was written, not just made in
        // memory.
        KitManager reloaded = loaded();
        assertFalse(reloaded.exists("a"));
        assertTrue(reloaded.exists("b"));
    }
}
