// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Base of the plug-in's main class. The stand-in host creates it, then calls initStandIn and
 * enables it.
 */
public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    /** Stand-in only: the host names the plugin and gives it its data folder and logger. */
    public final void initStandIn(String name, File dataFolder, Logger logger) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /** Stand-in only: set by the host around onEnable and onDisable. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final String getName() {
        return name;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /** config.yml in the data folder, with the bundled config.yml as its defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        File file = new File(dataFolder, "config.yml");
        try {
            getConfig().save(file);
        } catch (IOException e) {
            logger.severe("Could not save config to " + file + ": " + e.getMessage());
        }
    }

    /** Writes the bundled config.yml when the data folder has none. */
    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies a bundled file into the data folder; an existing file is kept unless replace. */
    public void saveResource(String resourcePath, boolean replace) {
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        }
        File out = new File(dataFolder, resourcePath);
        try (InputStream source = in) {
            if (out.exists() && !replace) {
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(source, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + e.getMessage());
        }
    }

    /** The bundled file's stream, or null when there is none. */
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public PluginCommand getCommand(String name) {
        return Bukkit.getServer().getPluginCommand(name);
    }
}
