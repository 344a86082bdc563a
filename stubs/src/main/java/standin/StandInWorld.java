// Part of a stand-in console host, not a Minecraft server: written from the plug-in's calls.
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The one world, "world". Drops are printed as "[world] dropped MATERIAL xN near NAME".
 */
public class StandInWorld implements World {
    private final ConsoleServer server;

    StandInWorld(ConsoleServer server) {
        this.server = server;
    }

    @Override
    public void dropItem(Location location, ItemStack item) {
        server.print("[world] dropped " + item.getType().name() + " x" + item.getAmount() + " near " + near(location));
    }

    @Override
    public void dropItemNaturally(Location location, ItemStack item) {
        // No random offset is added here, unlike Bukkit; the drop prints as a plain one.
        dropItem(location, item);
    }

    /** The player whose location this is, else the coordinates. */
    private String near(Location location) {
        for (Player player : server.getOnlinePlayers()) {
            if (player.getLocation() == location) {
                return player.getName();
            }
        }
        return location.getX() + "," + location.getY() + "," + location.getZ();
    }
}
