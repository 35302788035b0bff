/*
 * Bukkit listener that turns entity events into stack changes through EntityManager. Spawner
 * spawns are marked, and non-player deaths are handed over. Taming, renaming, dyeing and lightning
 * charging split an entity off its stack, and attacks by stacked mobs get scaled damage. A second
 * listener, ITEM_MULTIPLIER, is registered or unregistered on its own by update() according to
 * ConfigManager.multiplier_toggle, and multiplies sheep and chicken drops by stack size.
 */
package mc.balzarian.mobbundle.entities;

import mc.balzarian.mobbundle.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreeperPowerEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.SheepDyeWoolEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Events implements Listener {
	public enum StackType {
		ALL, SPAWNER, NON_SPAWNER;
	}

	/**
	 * Private, so the only instance comes from initialize; calling initialize twice would register
	 * the handlers twice.
	 */
	private Events() {
	}

	public static void initialize() {
		Bukkit.getPluginManager().registerEvents(new Events(), Main.plugin);
	}

	@EventHandler(priority = EventPriority.HIGH)
	private void onSpawnerSpawn(CreatureSpawnEvent event) {
		// Natural, bred or command spawns are left alone, so only mobs from spawners get the
		// spawner stack type.
		if (event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.SPAWNER)
			return;

		EntityManager.setStackTypeSpawner(event.getEntity());
	}

	@EventHandler(priority = EventPriority.HIGH)
	private void onEntityDeath(EntityDeathEvent event) {
		LivingEntity le = event.getEntity();
		// Player deaths never reach EntityManager.die.
		if (le.getType() == EntityType.PLAYER)
			return;
		EntityManager.die(le);
	}

	@EventHandler(priority = EventPriority.HIGH)
	private void onEntityTame(EntityTameEvent event) {
		LivingEntity le = event.getEntity();
		EntityManager.unstackTamed(le);
	}

	// Splits an entity off the stack when a player uses a named item on it
	@EventHandler(priority = EventPriority.HIGH)
	private void onEntityName(PlayerInteractEntityEvent event) {
		Entity entity = event.getRightClicked();
		if (!(entity instanceof LivingEntity))
			return;
		LivingEntity le = (LivingEntity) entity;

		Player player = event.getPlayer();

		// The item is read from the hand that made the interaction, so off-hand name tags are seen
		// too.
		ItemStack item = player.getInventory().getItem(event.getHand());
		if (item == null)
			return;

		if (!item.hasItemMeta())
			return;

		ItemMeta meta = item.getItemMeta();

		if (!meta.hasDisplayName())
			return;

		String name = meta.getDisplayName();

		String cn = le.getCustomName();
		// Giving an entity the name it already has changes nothing, so the entity stays in its
		// stack.
		if (cn != null && cn.equals(name))
			return;

		EntityManager.unstackNamed(le);
	}

	// Multiplies dropped items by the stack size of the dropping entity
	public static final ItemMultiplyExecuter ITEM_MULTIPLIER = new ItemMultiplyExecuter();

	static class ItemMultiplyExecuter implements Listener {
		/**
		 * Tracks whether this listener is currently registered, so update() never registers it
		 * twice or unregisters it when absent.
		 */
		private boolean registered;

		private ItemMultiplyExecuter() {
		}

		public void update() {
			// update() must be called again after the config flag changes for the change to take
			// effect.
			if (ConfigManager.multiplier_toggle) {
				if (!registered)
					Bukkit.getPluginManager().registerEvents(this, Main.plugin);
				registered = true;
			} else {
				if (registered)
					HandlerList.unregisterAll(this);
				registered = false;
			}
		}

		@EventHandler(priority = EventPriority.HIGH)
		private void onEntityDropItem(EntityDropItemEvent event) {
			Entity entity = event.getEntity();
			if (!(entity instanceof LivingEntity))
				return;
			LivingEntity le = (LivingEntity) entity;

			// Drops from every other living entity keep their normal amount.
			if (!(entity instanceof Sheep || entity instanceof Chicken))
				return;

			Item drop = event.getItemDrop();

			ItemStack item = drop.getItemStack();
			// A drop of 1 from a sheep whose stack is 5 becomes 5 items.
			item.setAmount(item.getAmount() * EntityManager.getStack(le));
			drop.setItemStack(item);
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	private void onSheepDye(SheepDyeWoolEvent event) {
		EntityManager.unstackDyed(event.getEntity());
	}

	@EventHandler(priority = EventPriority.HIGH)
	private void onCreeperCharge(CreeperPowerEvent event) {
		Creeper e = event.getEntity();
		// Only lightning striking an unpowered creeper is handled here; other power changes pass
		// through untouched.
		if (event.getLightning() == null || e.isPowered())
			return;

		// The charge is cancelled so the event does not power the creeper itself, and the stack is
		// handed to unstackCharged instead.
		event.setCancelled(true);

		EntityManager.unstackCharged(e);
	}

	@EventHandler(priority = EventPriority.HIGH)
	private void onEntityAttack(EntityDamageByEntityEvent event) {
		Entity entity = event.getDamager();
		// Players are excluded, so only mob attacks are scaled.
		if (!(entity instanceof LivingEntity) || entity instanceof Player)
			return;
		if (!ConfigManager.damage_multiply)
			return;
		LivingEntity le = (LivingEntity) entity;

		// s counts the extra mobs beyond the first; a stack of 1 gives 0 and leaves damage
		// unchanged.
		int s = EntityManager.getStack(le) - 1;
		if (s > 0) {
			// For a stack of 3 and a damage_multiplier of 0.5, s is 2 and damage is multiplied by
			// 2.0.
			double damage = event.getDamage() * (1.0 + ConfigManager.damage_multiplier * s);
			event.setDamage(damage);
		}
	}
}
