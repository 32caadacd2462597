/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit;

import java.util.regex.Pattern;

public final class NamespacedKey {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (!NAMESPACE.matcher(namespace).matches()) throw new IllegalArgumentException("Invalid namespace: " + namespace);
        if (!KEY.matcher(key).matches()) throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** "namespace:key", or a bare key in the minecraft namespace; null when invalid. */
    public static NamespacedKey fromString(String s) {
        String[] p = s.split(":", 2);
        try {
            return p.length == 2 ? new NamespacedKey(p[0], p[1]) : minecraft(p[0]);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getKey() { return key; }
    @Override public String toString() { return namespace + ":" + key; }
    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}
