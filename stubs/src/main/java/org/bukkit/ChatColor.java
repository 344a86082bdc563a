// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Chat formatting codes: the section sign followed by one code character.
 */
public enum ChatColor {
    BLACK('0', true),
    DARK_BLUE('1', true),
    DARK_GREEN('2', true),
    DARK_AQUA('3', true),
    DARK_RED('4', true),
    DARK_PURPLE('5', true),
    GOLD('6', true),
    GRAY('7', true),
    DARK_GRAY('8', true),
    BLUE('9', true),
    GREEN('a', true),
    AQUA('b', true),
    RED('c', true),
    LIGHT_PURPLE('d', true),
    YELLOW('e', true),
    WHITE('f', true),
    MAGIC('k', false),
    BOLD('l', false),
    STRIKETHROUGH('m', false),
    UNDERLINE('n', false),
    ITALIC('o', false),
    RESET('r', false);

    public static final char COLOR_CHAR = '\u00A7';

    private static final String CODES = "0123456789abcdefklmnor";
    private static final Pattern STRIP_PATTERN = Pattern.compile(COLOR_CHAR + ".", Pattern.DOTALL);

    private final char code;
    private final boolean color;

    ChatColor(char code, boolean color) {
        this.code = code;
        this.color = color;
    }

    public char getChar() {
        return code;
    }

    /** True for the 16 colours, false for the format codes and RESET. */
    public boolean isColor() {
        return color;
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }

    /**
     * Replaces altChar followed by a valid code (either case) with the section sign and the
     * lower-case code; other occurrences of altChar are kept.
     */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length - 1; i++) {
            char next = Character.toLowerCase(chars[i + 1]);

            if (chars[i] == altChar && CODES.indexOf(next) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = next;
            }
        }

        return new String(chars);
    }

    /** Removes every section sign together with the character after it; null stays null. */
    public static String stripColor(String input) {
        if (input == null) {
            return null;
        }

        // Strips the sign plus any next character; Bukkit's strips it only before a valid code
        // character.
        return STRIP_PATTERN.matcher(input).replaceAll("");
    }
}
