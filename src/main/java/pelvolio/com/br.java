/*
 * Declares an empty JavaPlugin subclass with no members of its own.
 */
package pelvolio.com;

import org.bukkit.plugin.java.JavaPlugin;

public final class br extends JavaPlugin {
}
