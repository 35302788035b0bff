// Stand-in for Bukkit: a configuration of dotted paths over nested sections, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    final Map<Object, Object> root = new LinkedHashMap<>();
    final Map<Object, Object> defaults = new LinkedHashMap<>();
    final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public abstract void save(File file) throws IOException;

    public YamlConfigurationOptions options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        set(defaults, path, value);
    }

    public void set(String path, Object value) {
        set(root, path, value);
    }

    public boolean isSet(String path) {
        // Defaults are never consulted here; Bukkit's isSet counts them when copyDefaults is on.
        return get(root, path) != null;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object o = get(path);
        return o instanceof Boolean ? (Boolean) o : def;
    }

    public int getInt(String path) {
        Object o = get(path);
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    public double getDouble(String path) {
        Object o = get(path);
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    public String getString(String path) {
        Object o = get(path);
        // A section gives null here, whereas Bukkit returns its toString.
        return o == null || o instanceof Map ? null : o.toString();
    }

    public List<String> getStringList(String path) {
        List<String> l = new ArrayList<>();
        Object o = get(path);
        // Every element is kept through String.valueOf, maps and nulls included; Bukkit keeps only
        // strings and primitive wrappers.
        if (o instanceof List)
            for (Object e : (List<?>) o)
                l.add(String.valueOf(e));
        return l;
    }

    private Object get(String path) {
        Object o = get(root, path);
        return o != null ? o : get(defaults, path);
    }

    private static Object get(Map<Object, Object> m, String path) {
        Object o = m;
        for (String k : path.split("\\.")) {
            if (!(o instanceof Map))
                return null;
            o = ((Map<?, ?>) o).get(k);
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    private static void set(Map<Object, Object> m, String path, Object value) {
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object o = m.get(keys[i]);
            if (!(o instanceof Map))
                m.put(keys[i], o = new LinkedHashMap<>());
            m = (Map<Object, Object>) o;
        }
        if (value == null)
            m.remove(keys[keys.length - 1]);
        else
            m.put(keys[keys.length - 1], value);
    }

    // Writes into the first map each default that it does not hold yet
    @SuppressWarnings("unchecked")
    static void merge(Map<Object, Object> to, Map<Object, Object> from) {
        for (Map.Entry<Object, Object> e : from.entrySet()) {
            Object o = to.get(e.getKey());
            if (e.getValue() instanceof Map) {
                if (!(o instanceof Map))
                    to.put(e.getKey(), o = new LinkedHashMap<>());
                merge((Map<Object, Object>) o, (Map<Object, Object>) e.getValue());
            } else if (o == null) {
                to.put(e.getKey(), e.getValue());
            }
        }
    }
}
