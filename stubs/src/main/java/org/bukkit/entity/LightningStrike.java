// Stand-in for Bukkit: a bolt of lightning.
package org.bukkit.entity;

public interface LightningStrike extends Entity {
}
