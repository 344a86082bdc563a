// Part of a stand-in console host, not a Minecraft server: written from the plug-in's calls.
package standin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * A plugin that is only present, such as PlaceholderAPI (its one call is the static
 * me.clip.placeholderapi.PlaceholderAPI.setPlaceholders).
 */
public class NamedPlugin implements Plugin {
    private final String name;
    private final File dataFolder;
    private final Logger logger;

    NamedPlugin(String name, File dataFolder, Logger logger) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
