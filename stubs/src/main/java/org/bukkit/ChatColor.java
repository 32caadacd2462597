/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit;

public final class ChatColor {
    private ChatColor() {}

    /** Each altChar followed by a colour or format code (0-9, a-f, k-o, r, x) becomes a section sign. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == altChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(c[i + 1]) >= 0) {
                c[i] = '\u00a7';
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }
}
