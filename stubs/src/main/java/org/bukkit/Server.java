// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The running server; the stand-in host (standin.ConsoleServer) implements it.
 */
public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Inventory createInventory(InventoryHolder holder, int size, String title);

    /** Exact name, case ignored, online players only. */
    Player getPlayer(String name);

    Collection<? extends Player> getOnlinePlayers();

    boolean isPrimaryThread();

    Logger getLogger();

    /** Used by JavaPlugin.getCommand. */
    PluginCommand getPluginCommand(String name);
}
