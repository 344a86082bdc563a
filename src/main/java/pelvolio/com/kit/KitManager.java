package pelvolio.com.kit;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class KitManager {

    private final File kitsFile;
    // Keyed by the normalized kit name (see normalizeName), so names such as
    // "kit" and "kit " do not become duplicates.
    private final Map<String, Kit> kits = new ConcurrentHashMap<>();

    public KitManager(File kitsFile) {
        this.kitsFile = kitsFile;
    }

    /** Carrega os kits do arquivo (kits.yml) para a memória. */
    public void load() {
        kits.clear();
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(kitsFile);
        if (!cfg.isConfigurationSection("kits")) {
            return;
        }

        for (String key : cfg.getConfigurationSection("kits").getKeys(false)) {
            // Ignore invalid keys early to avoid polluting the kit map.
            if (key == null || key.trim().isEmpty()) continue;
            Kit k = Kit.fromConfig(key, cfg.getConfigurationSection("kits." + key));
            if (k != null && k.getName() != null) {
                // Stored under the normalized key, so color codes, case and edge whitespace in the
                // file key do not create separate kits.
                kits.put(normalizeName(key), k);
            }
        }
    }

    /** Salva os kits da memória para o arquivo (kits.yml). */
    public void save() {
        try {
            saveOrThrow();
        } catch (IOException ex) {
            throw new IllegalStateException("Could not save kits to " + kitsFile.getAbsolutePath(), ex);
        }
    }

    /**
     * Writes kits.yml through a temporary file in the same directory and then
     * atomically promotes it when the filesystem supports it. This avoids
     * leaving a truncated primary file when saving is interrupted.
     */
    public void saveOrThrow() throws IOException {
        FileConfiguration cfg = new YamlConfiguration();

        for (Map.Entry<String, Kit> entry : kits.entrySet()) {
            Kit k = entry.getValue();
            // Sections are named by the kit's current name, not its map key; two kits whose names
            // match exactly would share a section.
            ConfigurationSection kitSection = cfg.createSection("kits." + k.getName());
            k.toConfig(kitSection);
        }

        File parent = kitsFile.getAbsoluteFile().getParentFile();

        // mkdirs can return false when another thread created the folder first, so isDirectory is
        // checked before failing.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Could not create plugin data folder: " + parent);
        }

        File temporaryFile = new File(parent, kitsFile.getName() + ".tmp");

        try {
            cfg.save(temporaryFile);
            try {
                // The temp file is in the same folder as the target so the move can be atomic;
                // where it is not supported, a plain replace is used.
                Files.move(temporaryFile.toPath(), kitsFile.toPath(),
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporaryFile.toPath(), kitsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // Clears a leftover temp file if saving or moving failed; after a successful move it
            // no longer exists.
            Files.deleteIfExists(temporaryFile.toPath());
        }
    }

    /** Confere se um kit existe. */
    public boolean exists(String name) {
        if (name == null) {
            return false;
        }

        return get(name) != null;
    }

    public Kit get(String name) {
        if (name == null) {
            return null;
        }

        // Use normalized comparison so casing and whitespace do not create lookup failures.
        String normalizedName = normalizeName(name);
        Kit directMatch = kits.get(normalizedName);

        // The stored kit's own name is checked too, because a kit renamed after being stored may
        // no longer match its key.
        if (directMatch != null && normalizeName(directMatch.getName()).equals(normalizedName)) {
            return directMatch;
        }

        // An entry may be stored under a key that differs from its normalized name;
        // on the first lookup, migrate that single entry to the normalized key. A kit still
        // stored under that key (renamed too) moves to the freed key, so it is not lost.
        for (Map.Entry<String, Kit> entry : kits.entrySet()) {
            Kit candidate = entry.getValue();

            if (candidate != null && normalizeName(candidate.getName()).equals(normalizedName)) {
                Kit displaced = kits.put(normalizedName, candidate);
                kits.remove(entry.getKey(), candidate);
                if (displaced != null) {
                    kits.putIfAbsent(entry.getKey(), displaced);
                }
                return candidate;
            }
        }

        return null;
    }

    public void put(Kit kit) {
        if (kit == null) {
            throw new IllegalArgumentException("Kit cannot be null");
        }
        String name = kit.getName();
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("Kit name cannot be null or empty");
        }
        // Sem salvar automaticamente
        kits.put(normalizeName(name), kit);
    }

    public boolean delete(String name) {
        if (name == null) {
            return false;
        }

        Kit kit = get(name);

        if (kit == null) {
            return false;
        }

        // Remove every map entry that refers to this kit, including aliases stored under other keys.
        return removeAllEntriesFor(kit);
    }

    /**
     * Removes the current Kit instance and persists the updated kits.yml atomically.
     * If the write fails, the kit is put back into the in-memory map so callers do
     * not report a deletion that will disappear after the next restart.
     */
    public Kit deleteAndSave(String name) throws IOException {
        if (name == null) {
            return null;
        }

        String normalizedName = normalizeName(name);
        Kit removed = get(name);

        if (removed == null) {
            return null;
        }

        removeAllEntriesFor(removed);

        try {
            saveOrThrow();
            // Reads the file back to confirm the kit really left the disk; if it is still there
            // this counts as a failure.
            FileConfiguration persisted = YamlConfiguration.loadConfiguration(kitsFile);
            ConfigurationSection section = persisted.getConfigurationSection("kits");

            if (section != null) {
                for (String key : section.getKeys(false)) {
                    if (normalizeName(key).equals(normalizedName)) {
                        throw new IOException("Kit still exists after saving: " + removed.getName());
                    }
                }
            }

            return removed;
        } catch (IOException | RuntimeException ex) {
            // On any failure the kit is put back under its normalized key so memory matches what
            // stays on disk.
            kits.put(normalizedName, removed);
            throw ex;
        }
    }

    /** Lista todos os kits. */
    public Collection<Kit> all() {
        return Collections.unmodifiableCollection(kits.values());
    }

    public File getKitsFile() {
        return kitsFile;
    }

    /**
     * Canonical key used internally for kit lookups and duplicate prevention.
     * It removes color/format sequences, invisible Unicode characters and edge
     * whitespace so "Kit", "kit  " and "&aKit" map to the same logical command key.
     */
    private static String normalizeName(String name) {
        // '&' codes are turned into section-sign codes first so stripColor also removes them:
        // "&aKit" becomes "Kit".
        String translated = ChatColor.translateAlternateColorCodes('&', name);
        String visible = ChatColor.stripColor(translated);

        if (visible == null) {
            visible = translated;
        }

        // Removes zero-width space, joiners and BOM (U+200B to U+200D, U+FEFF), which would
        // otherwise make names that look the same compare as different.
        return visible.replaceAll("[\\u200B-\\u200D\\uFEFF]", "")
                .trim()
                .toLowerCase(Locale.ROOT);
    }

    private boolean removeAllEntriesFor(Kit kit) {
        boolean removed = false;
        String kitName = normalizeName(kit.getName());

        for (Map.Entry<String, Kit> entry : kits.entrySet()) {
            Kit candidate = entry.getValue();

            // Removes entries that are this instance or whose normalized name equals it, so
            // aliases under other keys are removed too.
            if (candidate != kit && (candidate == null || !normalizeName(candidate.getName()).equals(kitName))) {
                continue;
            }

            removed |= kits.remove(entry.getKey(), candidate);
        }

        return removed;
    }

}
