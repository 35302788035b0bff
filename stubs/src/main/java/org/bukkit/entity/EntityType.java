// Stand-in for Bukkit: the kinds of entity.
package org.bukkit.entity;

public enum EntityType {
    /**
     * Only fourteen kinds exist here, far fewer than Bukkit's.
     */
    DROPPED_ITEM(false), LIGHTNING(false), ARMOR_STAND(true), CHICKEN(true), COW(true), CREEPER(true),
    ENDER_DRAGON(true), MAGMA_CUBE(true), PIG(true), PLAYER(true), SHEEP(true), SLIME(true), WOLF(true), ZOMBIE(true);

    private final boolean alive;

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }
}
