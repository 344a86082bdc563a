/*
 * Loads the message file picked by the "language" setting in the plugin config and renders
 * messages by key, filling positional {0}, {1}… placeholders and translating & color codes. The
 * copy in the data folder is read first, with the bundled copy of the same file set underneath it
 * as defaults. Rendered results are cached per key and argument list until load runs again, and
 * reload re-reads the plugin config before calling load so a changed language takes effect. Until
 * load has run, every lookup returns its fallback text.
 */
package pelvolio.com;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {
    private final PelvoLio plugin;
    private String currentLanguage;
    private String currentMessagesFileName;
    private FileConfiguration messagesConfig;
    /**
     * Keys are [message key, argument 0, argument 1, …]; load clears it so text from a previous
     * file or language is not served after a switch.
     */
    private final Map<List<String>, String> messageCache = new ConcurrentHashMap<>();

    public LanguageManager(PelvoLio plugin) {
        this.plugin = plugin;
    }

    /**
     * Steps run in order: pick the file, copy it out if absent, read it, attach bundled defaults,
     * clear the cache, then log the language through the new file.
     */
    public void load() {
        String configuredLanguage = plugin.getConfig().getString("language", "en-US");
        LanguageFile languageFile = resolveLanguage(configuredLanguage);
        currentLanguage = languageFile.displayName;
        currentMessagesFileName = languageFile.fileName;
        
        File messagesFile = new File(plugin.getDataFolder(), currentMessagesFileName);
        // saveResource with false never overwrites, so edits made to an existing copy in the data
        // folder are kept.
        if (!messagesFile.exists()) {
            plugin.saveResource(currentMessagesFileName, false);
        }
        
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
        
        // Keys missing from the copy on disk then resolve from the bundled file, so messages added
        // to the bundled file still show up in an older copy.
        InputStream defaultStream = plugin.getResource(currentMessagesFileName);
        if (defaultStream != null) {
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(defaultStream, StandardCharsets.UTF_8));
            messagesConfig.setDefaults(defaultConfig);
        }
        
        messageCache.clear();
        // Goes through getConfiguredMessage instead of getMessage, so this log line is not cached;
        // colors are translated and then stripped because the text goes to the console log.
        String logMsg = getConfiguredMessage("log.language-loaded", "Idioma carregado: {0}");
        logMsg = logMsg.replace("{0}", currentLanguage);
        plugin.getLogger().info(ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', logMsg)));
    }

    /**
     * Input is trimmed, lower-cased and has underscores turned into hyphens before matching, so "
     * PT_BR " becomes "pt-br" and maps to pt-BR. Null becomes "" and, like any unmatched value,
     * logs a warning and falls back to en-US.
     */
    private LanguageFile resolveLanguage(String configuredLanguage) {
        String normalized = configuredLanguage == null
            ? ""
            : configuredLanguage.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        if (normalized.equals("pt") || normalized.equals("pt-br") || normalized.equals("br") || normalized.equals("portuguese")) {
            return new LanguageFile("pt-BR", "messages_pt_br.yml");
        }
        if (normalized.equals("en") || normalized.equals("en-us") || normalized.equals("en-gb") || normalized.equals("english")) {
            return new LanguageFile("en-US", "messages_en.yml");
        }

        plugin.getLogger().warning("Unsupported language '" + configuredLanguage + "'. Using en-US. Supported: en-US, en, pt-BR, pt-br.");
        return new LanguageFile("en-US", "messages_en.yml");
    }

    private static final class LanguageFile {
        private final String displayName;
        private final String fileName;

        private LanguageFile(String displayName, String fileName) {
            this.displayName = displayName;
            this.fileName = fileName;
        }
    }

    public String getMessage(String key) {
        // An empty argument array makes the cache key just [key].
        return getMessage(key, new String[0]);
    }

    public String getMessage(String key, String... replacements) {
        // The key followed by the arguments, as a list, is the cache key, so argument lists that
        // differ never share an entry; each distinct argument set adds an entry that is never
        // evicted.
        List<String> cacheKey = new ArrayList<>(Arrays.asList(replacements));
        cacheKey.add(0, key);
        if (messageCache.containsKey(cacheKey)) {
            return messageCache.get(cacheKey);
        }

        // A key absent from both the file and its defaults renders as this red text naming the
        // key.
        String message = getConfiguredMessage(key, "&cMensagem não encontrada: " + key);

        if (replacements.length > 0) {
            // Each index is replaced in turn, so "Kit {0} by {1}" with ("a", "b") gives "Kit a by
            // b". Placeholders with no matching argument stay literal. Color codes are translated
            // after substitution, so & codes inside arguments are translated too.
            for (int i = 0; i < replacements.length; i++) {
                message = message.replace("{" + i + "}", replacements[i]);
            }
        }

        message = ChatColor.translateAlternateColorCodes('&', message);

        messageCache.put(cacheKey, message);
        return message;
    }

    private String getConfiguredMessage(String key, String fallback) {
        // messagesConfig is null before the first load, and then the fallback is returned.
        String configured = messagesConfig == null ? null : messagesConfig.getString(key);
        return configured == null ? fallback : configured;
    }

    public String getLanguage() {
        return currentLanguage;
    }

    public String getMessagesFileName() {
        return currentMessagesFileName;
    }

    public void reload() {
        plugin.reloadConfig();
        load();
    }
}
