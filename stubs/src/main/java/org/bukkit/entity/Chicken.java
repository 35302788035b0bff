// Stand-in for Bukkit: a chicken.
package org.bukkit.entity;

public interface Chicken extends Ageable {
}
