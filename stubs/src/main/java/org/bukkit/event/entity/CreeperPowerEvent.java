// Stand-in for Bukkit: lightning is about to charge a creeper.
package org.bukkit.event.entity;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.LightningStrike;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's event, this carries no power cause.
 */
public class CreeperPowerEvent extends Event implements Cancellable {
    private final Creeper entity;
    private final LightningStrike lightning;
    private boolean cancelled;

    public CreeperPowerEvent(Creeper entity, LightningStrike lightning) {
        this.entity = entity;
        this.lightning = lightning;
    }

    public Creeper getEntity() {
        return entity;
    }

    public LightningStrike getLightning() {
        return lightning;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
