/*
 * Holds one kit's settings (name, texts, permission, item list, cooldown, first-use delay, hidden
 * flag and a GUI display item) and converts them to and from a Bukkit configuration section.
 * fromConfig builds a kit with defaults and overlays the values found in a section; toConfig
 * writes them back, storing the display item both as a full serialized ItemStack and as separate
 * type, amount, durability, name and lore keys. On reading, the display item comes from the first
 * of three sources that yields one: the serialized ItemStack, the separate keys, then a raw map
 * under displayItem. The name is trimmed and never blank.
 */
package pelvolio.com.kit;

import pelvolio.com.permission.KitPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Kit {

    /**
     * Always trimmed and non-blank; both the constructor and setName throw
     * IllegalArgumentException otherwise.
     */
    private String name;
    private String description;
    private String displayName; // Nome de exibição com cores
    private ItemStack displayItem; // Item usado para representar o kit na GUI
    private boolean permissionRequired; // Se precisa de permissão para acessar
    private String permissionNode; // Node de permissão específica
    /**
     * Never null after construction; fromConfig keeps the default empty list when the section
     * yields none.
     */
    private List<ItemStack> items;
    private int cooldownSeconds; // cooldown em segundos (0 = sem cooldown)
    private boolean firstUseDelay; // Delay obrigatório no primeiro uso
    private boolean hidden; // Kit oculto

    /**
     * Defaults give a visible kit with no permission, no cooldown, no items and no display item.
     */
    public Kit(String name) {
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("Kit name cannot be null or empty");
        }
        this.name = name.trim(); // Trim whitespace
        this.description = "";
        this.permissionRequired = false;
        this.permissionNode = null;
        this.items = new ArrayList<>();
        this.cooldownSeconds = 0;
        this.displayName = null;
        this.displayItem = null;
        this.firstUseDelay = false;
        this.hidden = false;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPermissionRequired() {
        return permissionRequired;
    }

    public String getPermissionNode() {
        return permissionNode;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public int getCooldownSeconds() {
        return cooldownSeconds;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * An empty display name falls back too, e.g. displayName "" with name "vip" returns "vip".
     */
    public String getDisplayOrName() {
        return (displayName != null && !displayName.isEmpty()) ? displayName : name;
    }

    public ItemStack getDisplayItem() {
        return displayItem;
    }

    public boolean isFirstUseDelay() {
        return firstUseDelay;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPermissionRequired(boolean permissionRequired) {
        this.permissionRequired = permissionRequired;
    }

    public void setPermissionNode(String permissionNode) {
        // Stored in whatever form KitPermission.normalizeNode returns, so fromConfig, which calls
        // this setter, normalizes the same way.
        this.permissionNode = KitPermission.normalizeNode(permissionNode);
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show up in this
     * kit.
     */
    public void setItems(List<ItemStack> items) {
        this.items = items;
    }

    public void setCooldownSeconds(int cooldownSeconds) {
        // Negative input is clamped, e.g. -5 becomes 0, which means no cooldown.
        this.cooldownSeconds = Math.max(0, cooldownSeconds); // Garante não-negativo
    }

    public void setName(String newName) {
        if (newName == null || newName.trim().isEmpty()) {
            throw new IllegalArgumentException("Kit name cannot be null or empty");
        }
        this.name = newName.trim(); // Trim whitespace
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirstUseDelay(boolean firstUseDelay) {
        this.firstUseDelay = firstUseDelay;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setDisplayItem(ItemStack displayItem) {
        if (displayItem == null) {
            this.displayItem = null;
            return;
        }

        // Stored as a clone so later changes to the caller's item do not alter the kit; every load
        // path in fromConfig that goes through this setter gets the same copy.
        this.displayItem = displayItem.clone();
    }

    /**
     * Returns null for a blank name instead of throwing; a null section yields a kit with all
     * defaults.
     */
    public static Kit fromConfig(String name, ConfigurationSection sec) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }

        Kit k = new Kit(name);

        if (sec == null) {
            return k;
        }

        // Objects.toString turns a missing description into "" rather than null.
        k.description = Objects.toString(sec.getString("description"), "");
        k.permissionRequired = sec.getBoolean("permissionRequired", false);
        k.setPermissionNode(sec.getString("permissionNode", null));

        @SuppressWarnings("unchecked")
        List<ItemStack> its = (List<ItemStack>) sec.getList("items", new ArrayList<ItemStack>());

        // The cast is unchecked, so the list's elements are not verified to be ItemStacks here.
        if (its != null) {
            k.items = its;
        }

        k.cooldownSeconds = sec.getInt("cooldownSeconds", 0);

        k.displayName = sec.getString("displayName", null);
        k.firstUseDelay = sec.getBoolean("firstUseDelay", false);
        k.hidden = sec.getBoolean("hidden", false);

        // Carregar displayItem usando ItemStack serializado completo (mais confiável)
        ItemStack completeDisplayItem = sec.getItemStack("displayItem");

        // Source one: a full serialized ItemStack under displayItem.
        if (completeDisplayItem != null) {
            // Usar ItemStack completo preservando todos os atributos
            k.setDisplayItem(completeDisplayItem);
        }

        // Se não tiver ItemStack completo, usar método alternativo com atributos individuais
        String displayItemType = sec.getString("displayItemType");

        // Source two, used only when source one gave nothing; Material.valueOf needs an exact enum
        // constant name, and an unknown one throws IllegalArgumentException, which is caught so
        // the third source can still run.
        if (displayItemType != null && k.displayItem == null) {
            try {
                Material mat = Material.valueOf(displayItemType);
                // Amount defaults to 1 when the key is absent.
                int amount = sec.getInt("displayItemAmount", 1);
                ItemStack newItem = new ItemStack(mat, amount);

                // Aplicar durabilidade se existir
                if (sec.contains("displayItemDurability")) {
                    // The stored int is narrowed to short for the legacy durability API.
                    newItem.setDurability((short) sec.getInt("displayItemDurability"));
                }

                // Aplicar nome e lore customizados se existirem
                if (sec.contains("displayItemCustomName") || sec.contains("displayItemLore")) {
                    ItemMeta meta = newItem.getItemMeta();

                    if (sec.contains("displayItemCustomName")) {
                        meta.setDisplayName(sec.getString("displayItemCustomName"));
                    }

                    if (sec.contains("displayItemLore")) {
                        @SuppressWarnings("unchecked")
                        List<String> lore = (List<String>) sec.getList("displayItemLore");

                        if (lore != null) {
                            meta.setLore(lore);
                        }
                    }

                    // Bukkit's getItemMeta returns a copy, so the edited meta has to be set back
                    // for the name and lore to take effect.
                    newItem.setItemMeta(meta);
                }

                k.displayItem = newItem;
            } catch (IllegalArgumentException ignored) {}
        }

        // Backward compatibility: tentar carregar o formato antigo se nenhum atributo foi carregado
        Object oldDisplayItemData = sec.get("displayItem");

        // Source three, used only when both earlier sources gave nothing: the raw value under
        // displayItem, either an ItemStack or a map that is deserialized; any exception leaves the
        // kit with no display item.
        if (oldDisplayItemData != null && k.displayItem == null) {
            try {
                if (oldDisplayItemData instanceof ItemStack) {
                    k.setDisplayItem((ItemStack) oldDisplayItemData);
                } else if (oldDisplayItemData instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> itemMap = (Map<String, Object>) oldDisplayItemData;
                    ItemStack deserialized = ItemStack.deserialize(itemMap);

                    if (deserialized != null) {
                        k.setDisplayItem(deserialized);
                    }
                }
            } catch (Exception ignored) {
                // Formato não reconhecido, ignora silenciosamente
            }
        }

        return k;
    }

    /**
     * Writes every field; in Bukkit, setting a key to null removes it, so a null permission node
     * or display name leaves no key.
     */
    public void toConfig(ConfigurationSection sec) {
        sec.set("description", description);
        sec.set("permissionRequired", permissionRequired);
        sec.set("permissionNode", permissionNode);
        // A copy is written so the section does not share the kit's own list object.
        sec.set("items", new ArrayList<>(items)); // nunca null
        sec.set("cooldownSeconds", cooldownSeconds);
        sec.set("displayName", displayName);
        sec.set("firstUseDelay", firstUseDelay);
        sec.set("hidden", hidden);

        // Serializar o ItemStack completo como objeto (preserva todos os atributos incluindo display name)
        if (displayItem != null) {
            // Clonar para garantir imutabilidade e salvar cópia completa
            ItemStack displayItemClone = displayItem.clone();
            // Salvar o ItemStack completo (Bukkit serializa automaticamente todos os atributos)
            sec.set("displayItem", displayItemClone);

            // Também manter compatibilidade com formato antigo (atributos separados) para backward compatibility
            sec.set("displayItemType", displayItem.getType().name());
            sec.set("displayItemAmount", displayItem.getAmount());

            // Written only when nonzero; when the key is absent, fromConfig keeps the new item's
            // default durability.
            if (displayItem.getDurability() != 0) {
                sec.set("displayItemDurability", displayItem.getDurability());
            }

            // Name and lore keys are written only when the item has meta and those parts are set.
            if (displayItem.hasItemMeta()) {
                ItemMeta meta = displayItem.getItemMeta();

                if (meta.hasDisplayName()) {
                    sec.set("displayItemCustomName", meta.getDisplayName());
                }

                if (meta.hasLore()) {
                    sec.set("displayItemLore", meta.getLore());
                }
            }
        } else {
            // Clearing every display key keeps a reused section from holding an old display item
            // that fromConfig would load again.
            sec.set("displayItemType", null);
            sec.set("displayItemAmount", null);
            sec.set("displayItemDurability", null);
            sec.set("displayItemCustomName", null);
            sec.set("displayItemLore", null);
            sec.set("displayItem", null);
        }
    }

}
