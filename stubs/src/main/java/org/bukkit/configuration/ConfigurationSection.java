// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * A tree of values addressed by dotted paths ("a.b.c"). When a path is not set, the value from
 * the root's defaults (if any) is used.
 */
public interface ConfigurationSection {

    /** Keys in insertion order; only the section's own keys, so deep is not read. */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    Object get(String path);

    /** A null value removes the path; any other value, a Map too, is stored as it is. */
    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path, long def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    /** The list's elements as strings; an empty list when the path holds no list. */
    List<String> getStringList(String path);

    ItemStack getItemStack(String path);

    boolean isConfigurationSection(String path);

    /** The section at the path, or null when the path is absent or holds something else. */
    ConfigurationSection getConfigurationSection(String path);

    /** Creates an empty section at the path, replacing what was there. */
    ConfigurationSection createSection(String path);

    /** Creates a section at the path from the map; a map value becomes a nested section. */
    ConfigurationSection createSection(String path, Map<?, ?> values);
}
