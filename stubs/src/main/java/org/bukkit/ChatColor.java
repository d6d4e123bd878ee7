// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {
    }

    /** Turns altChar plus a colour or format code (0-9, a-f, k-o, r) into the section-sign form. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altChar)) + "(?i)([0-9a-fk-or])", "\u00a7$1");
    }

    /** Drops colour codes, for the console's plain output. */
    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
