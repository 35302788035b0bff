// Stand-in for Bukkit: an animal that a player can tame.
package org.bukkit.entity;

public interface Tameable extends Ageable {
    boolean isTamed();
}
