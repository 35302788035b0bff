// Stand-in for Bukkit: the type of a value kept in a persistent data container.
package org.bukkit.persistence;

public interface PersistentDataType<T, Z> {
    PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<Integer, Integer>() {
    };
}
