/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit;

/**
 * Chat colours. Only the constants that the plug-in names.
 */
public enum ChatColor {
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    GREEN('a');

    public static final char COLOR_CHAR = '\u00A7';

    private final String code;

    ChatColor(char code) {
        this.code = new String(new char[] {COLOR_CHAR, code});
    }

    @Override
    public String toString() {
        return code;
    }
}
