// Part of a stand-in console host, not a Minecraft server: written from the plug-in's calls.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player that joined on the console. Op players hold every permission, others only the
 * nodes granted with "perm". Messages print as "[NAME] text" without colour codes.
 */
public class StandInPlayer implements Player {
    private final ConsoleServer server;
    private final String name;
    private final UUID uniqueId;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Location location;
    private InventoryView openView;
    private boolean online = true;
    /** The window and rendering the host printed last for this player. */
    InventoryView shownView;
    String shownRender;

    StandInPlayer(ConsoleServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        // The offline-mode id, so cooldowns stored by id survive restarts.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.location = new Location(0, 64, 0);
    }

    void grant(String node) {
        permissions.add(node.toLowerCase(Locale.ROOT));
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    /** The open window, or null when none is. */
    InventoryView openView() {
        return openView;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String node) {
        // Op holds every node here; in Bukkit an op lacks nodes whose default is false unless they
        // are granted.
        return op || (node != null && permissions.contains(node.toLowerCase(Locale.ROOT)));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public World getWorld() {
        return server.world();
    }

    /** Always the same object: the world names the player a drop lands near by it. */
    @Override
    public Location getLocation() {
        // Bukkit returns a new Location on each call; StandInWorld.near compares by identity, so
        // this object must stay shared.
        return location;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        String title = top instanceof SimpleInventory ? ((SimpleInventory) top).getTitle() : "Chest";
        openView = new InventoryView(top, inventory, this, title);
        return openView;
    }

    /**
     * The window counts as closed while its close event runs; an item left on the cursor goes
     * back to the inventory (or drops) afterwards.
     */
    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) {
            return;
        }
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        ItemStack cursor = view.getCursor();
        if (cursor != null) {
            view.setCursor(null);
            for (ItemStack rest : inventory.addItem(cursor).values()) {
                getWorld().dropItem(location, rest);
            }
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        if (openView != null) {
            return openView;
        }
        return new InventoryView(new SimpleInventory(this, 5, "Crafting"), inventory, this, "Crafting");
    }
}
