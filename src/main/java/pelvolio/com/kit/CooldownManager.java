/*
 * Tracks per-kit, per-player claim cooldowns as absolute next-claim timestamps in milliseconds,
 * held in nested concurrent maps and persisted to cooldowns.yml under cooldowns.<kit>.<uuid>. load
 * replaces the in-memory state from the file and save writes the whole state back, so changes made
 * through setOnCooldown, startFirstUseDelayIfNeeded or clearKitCooldown reach disk only when save
 * runs afterwards. Every kit name is trimmed and lower-cased before it is used as a key, so
 * lookups ignore case and edge whitespace. Time comes from a LongSupplier: the system clock by
 * default, or whatever the package-private constructor is given.
 */
package pelvolio.com.kit;

import pelvolio.com.PelvoLio;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.LongSupplier;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CooldownManager {

    private final File file;
    // "cooldowns.<kitName>.<uuid>: nextClaimTimestamp"
    private final Map<String, Map<UUID, Long>> kitToUserNextTime = new ConcurrentHashMap<>();
    /**
     * Taken from the static plugin instance at construction; save checks it for null before asking
     * it for a localized message.
     */
    private final PelvoLio plugin;
    private final LongSupplier currentTimeMillis;

    public CooldownManager(File dataFolder) {
        this(dataFolder, System::currentTimeMillis);
    }

    CooldownManager(File dataFolder, LongSupplier currentTimeMillis) {
        this.file = new File(dataFolder, "cooldowns.yml");
        this.plugin = PelvoLio.getInstance();
        this.currentTimeMillis = currentTimeMillis;
    }

    public void load() {
        // Cleared first so entries gone from the file do not survive a reload; a missing file or
        // missing cooldowns section leaves the state empty.
        kitToUserNextTime.clear();

        if (!file.exists()) {
            return;
        }

        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        if (!cfg.isConfigurationSection("cooldowns")) {
            return;
        }

        for (String kit : cfg.getConfigurationSection("cooldowns").getKeys(false)) {
            Map<UUID, Long> map = new ConcurrentHashMap<>();

            for (String uuidStr : cfg.getConfigurationSection("cooldowns." + kit).getKeys(false)) {
                // A missing or non-numeric value reads as 0, which getRemainingSeconds treats as
                // claimable at once because 0 <= now.
                long next = cfg.getLong("cooldowns." + kit + "." + uuidStr, 0L);
                try {
                    map.put(UUID.fromString(uuidStr), next);
                } catch (IllegalArgumentException ignored) {
                    // If a UUID is manually corrupted, it ignores that entry but does not abort the boot.
                }
            }

            // Normalized so keys written in any case on disk match the normalized lookups.
            kitToUserNextTime.put(normalizeKitName(kit), map);
        }
    }

    /**
     * Builds a fresh configuration from memory, so the file ends up holding exactly the in-memory
     * entries, expired ones included; write failures are logged, not thrown.
     */
    public void save() {
        FileConfiguration cfg = new YamlConfiguration();

        for (Map.Entry<String, Map<UUID, Long>> e : kitToUserNextTime.entrySet()) {
            String kit = e.getKey();

            for (Map.Entry<UUID, Long> en : e.getValue().entrySet()) {
                cfg.set("cooldowns." + kit + "." + en.getKey(), en.getValue());
            }
        }

        try {
            cfg.save(file);
        } catch (IOException ex) {
            if (plugin != null && plugin.getLanguageManager() != null) {
                Bukkit.getLogger().severe(plugin.getLanguageManager().getMessage("error.save-cooldowns", ex.getMessage()));
            } else {
                Bukkit.getLogger().severe("Erro ao salvar cooldowns: " + ex.getMessage());
            }
        }
    }

    /** Seconds until the next claim. 0 if it can be withdrawn. */
    public long getRemainingSeconds(String kitName, UUID playerId) {
        if (kitName == null || playerId == null) {
            return 0L;
        }

        Map<UUID, Long> map = kitToUserNextTime.get(normalizeKitName(kitName));

        if (map == null) {
            return 0L;
        }

        long now = currentTimeMillis.getAsLong();
        // A player with no entry for this kit gets 0, meaning ready.
        long next = map.getOrDefault(playerId, 0L);

        // For a positive gap the division rounds up, e.g. 1500 ms left gives (1500 + 999) / 1000 =
        // 2 seconds and 1 ms gives 1, so a waiting player never sees 0.
        if (next <= now) {
            return 0L;
        }

        // Arredonda pra cima
        return Math.max(0L, (next - now + 999) / 1000);
    }

    /**
     * Overwrites any existing timestamp for the player; a cooldown of zero or less changes
     * nothing.
     */
    public void setOnCooldown(String kitName, UUID playerId, int cooldownSeconds) {
        if (kitName == null || playerId == null || cooldownSeconds <= 0) {
            return;
        }

        // The 1000L literal makes the product a long, e.g. 3600 seconds puts the next claim
        // 3,600,000 ms after now.
        long next = currentTimeMillis.getAsLong() + cooldownSeconds * 1000L;
        kitToUserNextTime
                .computeIfAbsent(normalizeKitName(kitName), k -> new ConcurrentHashMap<>())
                .put(playerId, next);
    }

    /**
     * Starts the delay only when the player has no entry at all for the kit; an existing entry,
     * even an expired one, is kept and the method returns false.
     */
    public boolean startFirstUseDelayIfNeeded(String kitName, UUID playerId, int cooldownSeconds) {
        if (kitName == null || playerId == null || cooldownSeconds <= 0) {
            return false;
        }

        long next = currentTimeMillis.getAsLong() + cooldownSeconds * 1000L;
        // The lambda cannot assign a local, so the flag records whether compute inserted;
        // ConcurrentHashMap runs compute atomically for the key.
        AtomicBoolean started = new AtomicBoolean(false);
        kitToUserNextTime
                .computeIfAbsent(normalizeKitName(kitName), k -> new ConcurrentHashMap<>())
                .compute(playerId, (uuid, existing) -> {
                    if (existing == null) {
                        started.set(true);
                        return next;
                    }

                    return existing;
                });

        return started.get();
    }

    /** Clears all cooldowns stored for a kit. */
    public void clearKitCooldown(String kitName) {
        if (kitName == null) {
            return;
        }

        // Drops the whole per-player map, so getRemainingSeconds returns 0 for everyone on this
        // kit until new cooldowns are set; nothing is written until save.
        kitToUserNextTime.remove(normalizeKitName(kitName));
    }

    /**
     * Callers check for null first, since trim would throw on it.
     */
    private String normalizeKitName(String kitName) {
        return kitName.trim().toLowerCase(Locale.ROOT);
    }
}
