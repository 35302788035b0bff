// Stand-in for Bukkit: a world and its mobs.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public interface World {
    List<LivingEntity> getLivingEntities();

    Entity spawnEntity(Location location, EntityType type);
}
