// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit.configuration;

/**
 * A root section that may have defaults for the paths it does not set.
 */
public interface Configuration extends ConfigurationSection {

    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
