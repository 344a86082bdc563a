// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * The stand-in host's implementation is standin.StandInPlayer.
 */
public interface Player extends HumanEntity {

    boolean isOnline();

    World getWorld();

    Location getLocation();
}
