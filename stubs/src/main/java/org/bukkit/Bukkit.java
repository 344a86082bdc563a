// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Static facade over the one running server.
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() {
        return server;
    }

    /**
     * Stand-in: may be called again when a new host starts in the same JVM (tests do that).
     */
    public static void setServer(Server newServer) {
        // Replaces any earlier server; Bukkit's own throws when a server is already set.
        server = newServer;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return server.createInventory(holder, size, title);
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static boolean isPrimaryThread() {
        return server.isPrimaryThread();
    }

    public static Logger getLogger() {
        return server.getLogger();
    }
}
