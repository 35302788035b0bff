// Stand-in for Bukkit: a mob or a player.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    boolean isLeashed();
}
