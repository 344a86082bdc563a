// Part of a stand-in for PlaceholderAPI, written from the plug-in's calls; not the real thing.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

/**
 * Knows one placeholder, %player_name%.
 */
public final class PlaceholderAPI {

    private PlaceholderAPI() {}

    /** A null player leaves the text as it is. */
    public static String setPlaceholders(Player player, String text) {
        if (player == null || text == null) {
            return text;
        }
        return text.replace("%player_name%", player.getName());
    }
}
