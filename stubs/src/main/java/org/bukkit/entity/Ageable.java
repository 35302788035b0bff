// Stand-in for Bukkit: a mob that is a baby or an adult.
package org.bukkit.entity;

public interface Ageable extends LivingEntity {
    boolean isAdult();

    void setAdult();

    void setBaby();
}
