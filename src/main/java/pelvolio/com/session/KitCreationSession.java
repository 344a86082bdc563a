/*
 * Holds the wizard's answers in plain mutable fields with no checks. Each value stays null or
 * false until the matching step calls its setter.
 */
package pelvolio.com.session;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Values collected by the kit creation wizard while it runs. Items stay null until the items step
 * is confirmed.
 */
public class KitCreationSession {

    private String name;
    private boolean permissionRequired;
    private String permissionNode;
    private List<ItemStack> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPermissionRequired() {
        return permissionRequired;
    }

    public void setPermissionRequired(boolean permissionRequired) {
        this.permissionRequired = permissionRequired;
    }

    public String getPermissionNode() {
        return permissionNode;
    }

    public void setPermissionNode(String permissionNode) {
        this.permissionNode = permissionNode;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show through
     * getItems.
     */
    public void setItems(List<ItemStack> items) {
        this.items = items;
    }
}
