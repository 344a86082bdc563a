package pelvolio.com.gui;

import org.bukkit.ChatColor;

/**
 * Translates '&' colour codes into the section-sign codes the client shows.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Returns null for null input.
     */
    public static String colorize(String text) {
        if (text == null) {
            return null;
        }
        // Only an '&' followed by a valid colour or format code is replaced; any other '&' stays
        // as written.
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
