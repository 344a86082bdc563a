// Part of a stand-in console host, not a Minecraft server: written from the plug-in's calls.
package standin;

import org.bukkit.plugin.Plugin;

/**
 * A plugin that is only present, such as PlaceholderAPI (its one call is the static
 * me.clip.placeholderapi.PlaceholderAPI.setPlaceholders).
 */
public class NamedPlugin implements Plugin {
    private final String name;

    NamedPlugin(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
