// Stand-in for Bukkit: a sheep and its wool's colour.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Sheep extends Ageable {
    DyeColor getColor();

    void setColor(DyeColor color);
}
