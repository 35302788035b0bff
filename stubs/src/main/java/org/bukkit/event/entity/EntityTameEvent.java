// Stand-in for Bukkit: a player tames a mob.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityTameEvent extends Event {
    private final LivingEntity entity;

    public EntityTameEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
