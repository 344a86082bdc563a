// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * A section kept in memory. Values live in insertion order; nested sections are MemorySections
 * that share this tree's root, whose defaults are read for paths that are not set.
 */
public class MemorySection implements ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;

    /** Creates a root section. */
    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    private MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored, so nested paths never appear; Bukkit, given true, also lists
        // nested paths such as a.b.
        return new LinkedHashSet<>(map.keySet());
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        // An empty path looks up the key "" and so gives null or a default, whereas Bukkit returns
        // the section itself for an empty path.
        Object value = getOwn(path);

        if (value == null && root instanceof Configuration) {
            Configuration defaults = ((Configuration) root).getDefaults();

            if (defaults != null) {
                value = defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
            }
        }

        return value;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = parentOf(path, value != null);

        if (section == null) {
            return;
        }

        String key = lastKey(path);

        if (value == null) {
            section.map.remove(key);
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    /** Any value other than a section is returned as text. */
    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);

        if (list != null) {
            for (Object element : list) {
                // Every element is converted here, nulls to "null" and maps or sections through
                // toString, while Bukkit keeps only strings and primitive wrappers and skips the
                // rest.
                result.add(String.valueOf(element));
            }
        }

        return result;
    }

    @Override
    public ItemStack getItemStack(String path) {
        Object value = get(path);
        return value instanceof ItemStack ? (ItemStack) value : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = parentOf(path, true);
        String key = lastKey(path);
        MemorySection child = new MemorySection(section, key);
        section.map.put(key, child);
        return child;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        MemorySection section = (MemorySection) createSection(path);
        section.setValues(values);
        return section;
    }

    /** Sets each entry in this section; a map value becomes a nested section. */
    protected void setValues(Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            if (entry.getValue() instanceof Map) {
                createSection(String.valueOf(entry.getKey()), (Map<?, ?>) entry.getValue());
            } else {
                set(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    /** This section's own value at the path, without defaults. */
    private Object getOwn(String path) {
        MemorySection section = parentOf(path, false);
        return section == null ? null : section.map.get(lastKey(path));
    }

    /**
     * The section that holds the path's last key. Missing sections on the way are created when
     * create is true; otherwise null is returned.
     */
    private MemorySection parentOf(String path, boolean create) {
        // The separator is always '.', whereas Bukkit reads it from the root's options.
        String[] parts = path.split("\\.", -1);
        MemorySection section = this;

        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);

            if (!(next instanceof MemorySection)) {
                if (!create) {
                    return null;
                }

                next = new MemorySection(section, parts[i]);
                section.map.put(parts[i], next);
            }

            section = (MemorySection) next;
        }

        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }
}
