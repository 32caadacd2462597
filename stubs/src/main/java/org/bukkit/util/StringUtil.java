/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    private StringUtil() {}

    /** Adds to collection every original that starts with token, ignoring case. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        // A null argument throws NullPointerException here, while Bukkit checks it and throws
        // IllegalArgumentException.
        for (String s : originals) if (s.regionMatches(true, 0, token, 0, token.length())) collection.add(s);
        return collection;
    }
}
