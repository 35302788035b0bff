// Stand-in for Bukkit: a slime of a size.
package org.bukkit.entity;

public interface Slime extends LivingEntity {
    int getSize();

    void setSize(int size);
}
