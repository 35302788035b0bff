/*
 * Spawns copies of stacked entities and runs a repeating task that merges nearby stacks. The task
 * collects every valid living entity in all worlds and passes the list to EntityManager.joinStack.
 * Entities given to addAsNew sit in the shared STACKED set and are left out of the next pass only,
 * because the set is cleared after each run.
 */
package mc.balzarian.mobbundle.entities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mc.balzarian.mobbundle.Main;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Slime;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class SpawningManager {
	// Entities that are skipped by the next timed stacking pass
	private final static Set<LivingEntity> STACKED = new HashSet<LivingEntity>();
	private static BukkitTask task;

	public static void initialize() {
		run();
	}

	public static LivingEntity newEntity(LivingEntity le, int s) {
		return newEntity(le, s, false);
	}

	public static LivingEntity newEntity(LivingEntity le, int s, boolean copyPowered) {
		// The copy has the same type and location as the source; size, colour, age, stack type and
		// stack count are then copied over.
		LivingEntity ne = (LivingEntity) le.getWorld().spawnEntity(le.getLocation(), le.getType());

		if (le instanceof Slime)
			((Slime) ne).setSize(((Slime) le).getSize());
		else if (le instanceof Sheep)
			((Sheep) ne).setColor(((Sheep) le).getColor());
		else if (le instanceof Creeper) {
			// Charge is copied only on request, so the default overload always yields an unpowered
			// creeper.
			if (copyPowered)
				((Creeper) ne).setPowered(((Creeper) le).isPowered());
		}

		if (le instanceof Ageable) {
			if (((Ageable) le).isAdult())
				((Ageable) ne).setAdult();
			else
				((Ageable) ne).setBaby();
		}

		// A source with stack type 1 passes it on, through setStackTypeSpawner, to the copy.
		if (EntityManager.getStackType(le) == 1)
			EntityManager.setStackTypeSpawner(ne);

		EntityManager.setStack(ne, s);
		return ne;
	}

	public static void addAsNew(LivingEntity le) {
		STACKED.add(le);
	}

	private static void run() {
		// Any running timer is cancelled first, so calling run again never leaves two passes
		// scheduled.
		if (task != null && !task.isCancelled()) {
			task.cancel();
		}
		// Timed stacking needs both toggles on; otherwise no task is scheduled.
		if (!ConfigManager.timer_toggle || !ConfigManager.stacking_toggle)
			return;

		// The first pass runs after 50 ticks, then every timer_time ticks.
		task = new BukkitRunnable() {

			List<LivingEntity> l = new ArrayList<LivingEntity>();

			@Override
			public void run() {
				// The list is reused between passes and emptied first, so entities from the last
				// pass are not counted again.
				l.clear();
				for (World w : Bukkit.getWorlds())
					for (LivingEntity le : w.getLivingEntities())
						if (!STACKED.contains(le) && EntityManager.isValid(le))
							l.add(le);
				EntityManager.joinStack(l);
				STACKED.clear();
			}

		}.runTaskTimer(Main.plugin, 50, ConfigManager.timer_time);
	}
}
