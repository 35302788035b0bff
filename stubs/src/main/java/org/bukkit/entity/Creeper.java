// Stand-in for Bukkit: a creeper, charged by lightning.
package org.bukkit.entity;

public interface Creeper extends LivingEntity {
    boolean isPowered();

    void setPowered(boolean value);
}
