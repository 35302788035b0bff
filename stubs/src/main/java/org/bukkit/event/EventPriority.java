// Stand-in for Bukkit: the order handlers are called in, lowest first.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGH
}
