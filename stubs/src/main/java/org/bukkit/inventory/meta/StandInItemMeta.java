// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * The stand-in's only ItemMeta. It is public so ItemStack can create one and read its flags.
 */
public class StandInItemMeta implements ItemMeta {

    private String displayName;
    private List<String> lore;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Set<ItemFlag> flags = new LinkedHashSet<>();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    /** A null or empty list removes the lore. */
    @Override
    public void setLore(List<String> lore) {
        this.lore = (lore == null || lore.isEmpty()) ? null : new ArrayList<>(lore);
    }

    /** The stand-in knows no level limits, so ignoreLevelRestriction changes nothing. */
    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Every level is stored; Bukkit, with the flag false, refuses a level above the maximum
        // and returns false.
        Integer previous = enchants.put(enchantment, level);
        return previous == null || previous != level;
    }

    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    /** A copy of the flags; ItemStack reads them to serialize the item. */
    public Set<ItemFlag> getItemFlags() {
        return new LinkedHashSet<>(flags);
    }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = new StandInItemMeta();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.enchants.putAll(enchants);
        copy.flags.addAll(flags);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof StandInItemMeta)) {
            return false;
        }

        StandInItemMeta meta = (StandInItemMeta) other;
        return Objects.equals(displayName, meta.displayName)
                && Objects.equals(lore, meta.lore)
                && enchants.equals(meta.enchants)
                && flags.equals(meta.flags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, flags);
    }
}
