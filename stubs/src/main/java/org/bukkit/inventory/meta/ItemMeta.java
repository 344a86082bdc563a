// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * An item's name, lore, enchantments and flags. ItemStack hands out and stores copies.
 */
public interface ItemMeta {

    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    /** A copy of the lore, or null when there is none. */
    List<String> getLore();

    void setLore(List<String> lore);

    /** Returns true when the enchantment was added or its level changed. */
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    void addItemFlags(ItemFlag... flags);

    ItemMeta clone();
}
