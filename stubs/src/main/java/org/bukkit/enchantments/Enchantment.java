// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An enchantment type, known by its constant's name.
 */
public final class Enchantment {

    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    public static final Enchantment MENDING = new Enchantment("MENDING");
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING");
    public static final Enchantment SHARPNESS = new Enchantment("SHARPNESS");

    private final String name;

    private Enchantment(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    /** The enchantment with exactly this name, or null. */
    public static Enchantment getByName(String name) {
        return BY_NAME.get(name);
    }
}
