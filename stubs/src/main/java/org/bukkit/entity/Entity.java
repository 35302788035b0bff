// Stand-in for Bukkit: a thing in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public interface Entity {
    void remove();

    boolean isDead();

    EntityType getType();

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean flag);

    PersistentDataContainer getPersistentDataContainer();

    World getWorld();

    Location getLocation();
}
