/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) { return type.getComplexType().isInstance(values.get(key)); }

    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object v = values.get(key);
        // A value stored under another type gives null here, whereas Bukkit throws
        // IllegalArgumentException.
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
    }

    public Set<NamespacedKey> getKeys() { return values.keySet(); }
    public boolean isEmpty() { return values.isEmpty(); }
    public void copyFrom(PersistentDataContainer other) { values.putAll(other.values); }
    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
