// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A configuration stored as YAML through SnakeYAML. ItemStack values, alone or in lists, are
 * written as maps whose "==" key names the ItemStack class and read back as ItemStacks.
 */
public class YamlConfiguration extends FileConfiguration {

    private static final String TYPE_KEY = "==";
    private static final String ITEM_STACK_TYPE = "org.bukkit.inventory.ItemStack";

    /** Block style, indent 2, unicode kept; an empty configuration gives an empty string. */
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setAllowUnicode(true);
        String dump = new Yaml(options).dump(toPlainMap(this));
        return dump.equals("{}\n") ? "" : dump;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;

        try {
            loaded = fromPlain(new Yaml(new SafeConstructor(new LoaderOptions())).load(contents));
        } catch (YAMLException | IllegalArgumentException ex) {
            throw new InvalidConfigurationException("Invalid YAML: " + ex.getMessage(), ex);
        }

        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("The top level of the YAML is not a map", null);
        }

        for (String key : getKeys(false)) {
            set(key, null);
        }

        if (loaded != null) {
            setValues((Map<?, ?>) loaded);
        }
    }

    /** Loads the file; a missing file gives an empty configuration, a broken one logs a warning. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();

        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // A missing file reads as an empty configuration.
        } catch (IOException | InvalidConfigurationException ex) {
            // Logged as a warning in this stub; Bukkit logs the same failure at SEVERE with the
            // exception attached.
            Logger.getLogger("Server").warning("Cannot load " + file + ": " + ex.getMessage());
        }

        return config;
    }

    /** Loads from the reader; broken text logs a warning and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();

        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger("Server").warning("Cannot load configuration from stream: " + ex.getMessage());
        }

        return config;
    }

    /** Sections become nested maps, ItemStacks typed maps; other values stay as they are. */
    private static Map<String, Object> toPlainMap(ConfigurationSection section) {
        Map<String, Object> result = new LinkedHashMap<>();

        for (String key : section.getKeys(false)) {
            result.put(key, toPlain(section.get(key)));
        }

        return result;
    }

    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection) {
            return toPlainMap((ConfigurationSection) value);
        }

        if (value instanceof ItemStack) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put(TYPE_KEY, ITEM_STACK_TYPE);
            result.putAll(((ItemStack) value).serialize());
            return result;
        }

        if (value instanceof List) {
            List<Object> result = new ArrayList<>();

            for (Object element : (List<?>) value) {
                result.add(toPlain(element));
            }

            return result;
        }

        return value;
    }

    /** Typed ItemStack maps become ItemStacks; other maps get string keys; lists are walked. */
    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;

            // Only the ItemStack type is turned back into an object here; Bukkit resolves any
            // class registered for configuration serialization.
            if (ITEM_STACK_TYPE.equals(map.get(TYPE_KEY))) {
                return ItemStack.deserialize((Map<String, Object>) map);
            }

            Map<String, Object> result = new LinkedHashMap<>();

            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.put(String.valueOf(entry.getKey()), fromPlain(entry.getValue()));
            }

            return result;
        }

        if (value instanceof List) {
            List<Object> result = new ArrayList<>();

            for (Object element : (List<?>) value) {
                result.add(fromPlain(element));
            }

            return result;
        }

        return value;
    }
}
