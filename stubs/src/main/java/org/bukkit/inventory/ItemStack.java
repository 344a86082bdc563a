// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.StandInItemMeta;

/**
 * A stack of items: type, amount, damage and meta. The meta is only handed out and taken in as
 * copies.
 */
public class ItemStack {

    private final Material type;
    private int amount;
    private short damage;
    private StandInItemMeta meta = new StandInItemMeta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.damage = damage;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return damage;
    }

    public void setDurability(short durability) {
        this.damage = durability;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** True when a display name, lore, an enchantment or a flag is set. */
    public boolean hasItemMeta() {
        return meta.hasDisplayName() || meta.hasLore() || meta.hasEnchants() || !meta.getItemFlags().isEmpty();
    }

    /** A copy of the meta; never null. */
    public ItemMeta getItemMeta() {
        // Bukkit gives null here for AIR; this stub hands a meta copy to every type.
        return meta.clone();
    }

    /** Stores a copy of the given meta; null clears it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? new StandInItemMeta() : (StandInItemMeta) itemMeta.clone();
        // Always true here, whatever the type; Bukkit returns false when the meta does not suit
        // the item's type.
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta.getEnchants();
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        meta.addEnchant(enchantment, level, true);
    }

    /** Same type, damage and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && damage == other.damage && meta.equals(other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount, damage);
        copy.meta = meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ItemStack)) {
            return false;
        }

        ItemStack stack = (ItemStack) other;
        return amount == stack.amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, damage, meta);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount
                + (damage != 0 ? ", damage " + damage : "")
                + (hasItemMeta() ? ", " + serializeMeta() : "") + "}";
    }

    /**
     * Keys: type, amount (when not 1), damage (when not 0) and meta (when hasItemMeta) holding
     * display-name, lore, enchants (name to level) and flags, each only when set.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        // Bukkit's serialize also writes a data version under "v"; this stub does not.
        result.put("type", type.name());

        if (amount != 1) {
            result.put("amount", amount);
        }

        if (damage != 0) {
            result.put("damage", damage);
        }

        if (hasItemMeta()) {
            // The meta goes in as a plain map of name, lore, enchantments and flags, whereas
            // Bukkit puts its ItemMeta object under this key.
            result.put("meta", serializeMeta());
        }

        return result;
    }

    /**
     * Builds a stack from serialize()'s keys. Unknown enchantments and flags are skipped; an
     * unknown type throws IllegalArgumentException.
     */
    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.matchMaterial(String.valueOf(args.get("type")));

        if (type == null) {
            throw new IllegalArgumentException("Unknown item type: " + args.get("type"));
        }

        int amount = args.get("amount") instanceof Number ? ((Number) args.get("amount")).intValue() : 1;
        short damage = args.get("damage") instanceof Number ? ((Number) args.get("damage")).shortValue() : 0;
        ItemStack stack = new ItemStack(type, amount, damage);

        if (args.get("meta") instanceof Map) {
            Map<?, ?> metaMap = (Map<?, ?>) args.get("meta");
            StandInItemMeta itemMeta = stack.meta;

            if (metaMap.get("display-name") != null) {
                itemMeta.setDisplayName(String.valueOf(metaMap.get("display-name")));
            }

            if (metaMap.get("lore") instanceof List) {
                List<String> lore = new ArrayList<>();

                for (Object line : (List<?>) metaMap.get("lore")) {
                    lore.add(String.valueOf(line));
                }

                itemMeta.setLore(lore);
            }

            if (metaMap.get("enchants") instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) metaMap.get("enchants")).entrySet()) {
                    Enchantment enchantment = Enchantment.getByName(String.valueOf(entry.getKey()));

                    if (enchantment != null && entry.getValue() instanceof Number) {
                        itemMeta.addEnchant(enchantment, ((Number) entry.getValue()).intValue(), true);
                    }
                }
            }

            if (metaMap.get("flags") instanceof List) {
                for (Object flag : (List<?>) metaMap.get("flags")) {
                    try {
                        itemMeta.addItemFlags(ItemFlag.valueOf(String.valueOf(flag)));
                    } catch (IllegalArgumentException ignored) {
                        // Unknown flag names are skipped.
                    }
                }
            }
        }

        return stack;
    }

    private Map<String, Object> serializeMeta() {
        Map<String, Object> result = new LinkedHashMap<>();

        if (meta.hasDisplayName()) {
            result.put("display-name", meta.getDisplayName());
        }

        if (meta.hasLore()) {
            result.put("lore", meta.getLore());
        }

        if (meta.hasEnchants()) {
            Map<String, Object> enchants = new LinkedHashMap<>();

            for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
                enchants.put(entry.getKey().getName(), entry.getValue());
            }

            result.put("enchants", enchants);
        }

        if (!meta.getItemFlags().isEmpty()) {
            List<String> flags = new ArrayList<>();

            for (ItemFlag flag : meta.getItemFlags()) {
                flags.add(flag.name());
            }

            result.put("flags", flags);
        }

        return result;
    }
}
