// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {

    String getName();

    Logger getLogger();

    File getDataFolder();

    boolean isEnabled();
}
