// Stand-in for Bukkit: the values a plug-in keeps on an entity, by key.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        // Type ignored here and in getOrDefault; Bukkit also needs the stored value to match it.
        return values.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T, Z> Z getOrDefault(NamespacedKey key, PersistentDataType<T, Z> type, Z def) {
        return values.containsKey(key) ? (Z) values.get(key) : def;
    }

    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        values.put(key, value);
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    // The host's: each entry as key=value
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        values.forEach((k, v) -> b.append(' ').append(k).append('=').append(v));
        return b.toString().trim();
    }
}
