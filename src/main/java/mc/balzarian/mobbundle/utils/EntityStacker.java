/*
 * Functional interface: one method receiving two living entities, each paired with an int.
 */
package mc.balzarian.mobbundle.utils;

import org.bukkit.entity.LivingEntity;

@FunctionalInterface
public interface EntityStacker {
	
	public void stack(LivingEntity stacker, int sAmt, LivingEntity stacked, int dAmt);
	
}
