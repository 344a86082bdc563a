// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit;

import java.util.Locale;

/**
 * Item types. Only modern names exist, so the plug-in's legacy fallbacks are never needed.
 */
public enum Material {
    AIR,
    STONE,
    DIRT,
    CHEST,
    BARRIER,
    PAPER,
    BOOK,
    NAME_TAG,
    REDSTONE,
    REDSTONE_TORCH,
    CLOCK,
    ENDER_EYE,
    ENDER_PEARL(16),
    EMERALD,
    DIAMOND,
    ARROW,
    HOPPER,
    ANVIL,
    BREAD,
    APPLE,
    GOLDEN_APPLE,
    COOKED_BEEF,
    WOODEN_SWORD(1),
    IRON_SWORD(1),
    DIAMOND_SWORD(1),
    TNT,
    WHITE_WOOL,
    ORANGE_WOOL,
    MAGENTA_WOOL,
    LIGHT_BLUE_WOOL,
    YELLOW_WOOL,
    LIME_WOOL,
    PINK_WOOL,
    GRAY_WOOL,
    LIGHT_GRAY_WOOL,
    CYAN_WOOL,
    PURPLE_WOOL,
    BLUE_WOOL,
    GREEN_WOOL,
    RED_WOOL,
    BLACK_WOOL;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * Looks a material up by name, ignoring case; spaces and hyphens count as underscores.
     * Returns null when the name is unknown.
     */
    public static Material matchMaterial(String name) {
        // Null gives null here; Bukkit's matchMaterial rejects a null name with an exception.
        if (name == null) {
            return null;
        }

        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');

        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }

        return null;
    }
}
