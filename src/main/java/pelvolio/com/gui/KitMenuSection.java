/*
 * Turns each child section under gui.sections into an immutable value holding an enabled flag, a
 * colourised icon name and lore, an icon material and a list of kit names. loadAll is the only way
 * to build one: it walks the child keys in config order, fills in defaults for missing values and
 * wraps both lists so callers cannot change them. The getters then just hand those stored values
 * back.
 */
package pelvolio.com.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * One section of the player's kit menu, read from gui.sections.&lt;id&gt; in the config.
 */
public final class KitMenuSection {

    private final String id;
    private final boolean enabled;
    private final String iconName;
    private final List<String> iconLore;
    private final Material material;
    private final List<String> kitNames;

    /**
     * Private so that every instance comes from loadAll, with its defaults already resolved and
     * its lists already wrapped.
     */
    private KitMenuSection(String id, boolean enabled, String iconName, List<String> iconLore,
            Material material, List<String> kitNames) {
        this.id = id;
        this.enabled = enabled;
        this.iconName = iconName;
        this.iconLore = iconLore;
        this.material = material;
        this.kitNames = kitNames;
    }

    /**
     * Reads every section under gui.sections in config order; entries that are not sections are
     * skipped. An unknown or missing material falls back to a chest.
     */
    public static List<KitMenuSection> loadAll(ConfigurationSection config) {
        // A config without gui.sections yields this empty list, not null.
        List<KitMenuSection> result = new ArrayList<>();
        ConfigurationSection sections = config.getConfigurationSection("gui.sections");
        if (sections == null) {
            return result;
        }

        // getKeys(false) gives only the direct children, so a nested key such as starter.kits is
        // never read as a section of its own.
        for (String id : sections.getKeys(false)) {
            ConfigurationSection section = sections.getConfigurationSection(id);
            if (section == null) {
                continue;
            }

            String materialName = section.getString("material");
            // The null check keeps matchMaterial from being called when the key is absent.
            Material material = materialName == null ? null : Material.matchMaterial(materialName);
            if (material == null) {
                material = Material.CHEST;
            }

            List<String> lore = new ArrayList<>();
            for (String line : section.getStringList("lore")) {
                lore.add(ColorUtil.colorize(line));
            }

            // enabled defaults to true and the name to the section key, so a section holding only
            // a kits list is shown under its id. Kit names are copied as typed and get no colour
            // codes applied.
            result.add(new KitMenuSection(
                    id,
                    section.getBoolean("enabled", true),
                    ColorUtil.colorize(section.getString("name", id)),
                    Collections.unmodifiableList(lore),
                    material,
                    Collections.unmodifiableList(new ArrayList<>(section.getStringList("kits")))));
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getIconName() {
        return iconName;
    }

    public List<String> getIconLore() {
        return iconLore;
    }

    public Material getMaterial() {
        return material;
    }

    public List<String> getKitNames() {
        return kitNames;
    }
}
