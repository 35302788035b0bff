/*
 * Keeps mob stack sizes in each entity's persistent data under a "stack" key, with a "stack_type"
 * key that marks spawner mobs. It merges matching mobs of one type within the configured radius
 * into a single entity that carries the combined count. joinStack defers join by one tick, and
 * join finds a partner through getNear, which applies isValid, the per-kind filter and the limit.
 * It then either folds one mob into the other or, when a limit is set, fills one to the cap and
 * leaves the rest on the other. The unstack methods split a stack when one member is tamed, dyed,
 * named or charged, spawning the remainder through SpawningManager.newEntity. initialize must run
 * first, because every data access uses the keys it creates.
 */
package mc.balzarian.mobbundle.entities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import mc.balzarian.mobbundle.Main;
import mc.balzarian.mobbundle.utils.EntityStacker;
import mc.balzarian.mobbundle.utils.LangManager;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Tameable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

public final class EntityManager {

    // Stackers
    private static final EntityStacker STACKER_INTO = (le, s, ne, o) -> {
        // Called as (entity to remove, its count, keeper, unused): the first entity is removed and
        // its count is added to the keeper's.
        le.remove();
        addStack(ne, s);
    };
    
    /**
     * Called as (a, count for a, b, count for b): both counts are overwritten. This is used to
     * fill one mob to the limit and leave the rest on the other.
     */
    private static final EntityStacker STACKER_OVER = (le, s, ne, o) -> {
        setStack(ne, o);
        setStack(le, s);
    };

    // Reject Entities
    private static final Set<LivingEntity> REJECT = new HashSet<>();

    // NamespacedKeys
    private static NamespacedKey key_stack, key_type;

    // ===============================================
    // Initialize
    // ===============================================

    public static void initialize() {
        // Needs Main.plugin, so it runs after onEnable has assigned it.
        key_stack = new NamespacedKey(Main.plugin, "stack");
        key_type = new NamespacedKey(Main.plugin, "stack_type");
    }

    // ===============================================
    // Stack Type
    // ===============================================

    public static int getStackType(LivingEntity le) {
        PersistentDataContainer data = le.getPersistentDataContainer();
        // An absent key reads as 0, the unmarked case; only setStackTypeSpawner writes 1.
        return data.getOrDefault(key_type, PersistentDataType.INTEGER, 0);
    }

    public static void setStackTypeSpawner(LivingEntity le) {
        PersistentDataContainer data = le.getPersistentDataContainer();
        data.set(key_type, PersistentDataType.INTEGER, 1);
    }

    // ===============================================
    // Stack
    // ===============================================

    public static int getStack(LivingEntity le) {
        PersistentDataContainer data = le.getPersistentDataContainer();
        // A mob with no stack key counts as one.
        return data.getOrDefault(key_stack, PersistentDataType.INTEGER, 1);
    }

    public static void clearStack(LivingEntity le) {
        PersistentDataContainer data = le.getPersistentDataContainer();
        // After removal hasStack is false and getStack returns 1, which also makes isNamed treat
        // the custom name as a real name.
        data.remove(key_stack);
    }

    public static boolean hasStack(LivingEntity le) {
        PersistentDataContainer data = le.getPersistentDataContainer();
        return data.has(key_stack, PersistentDataType.INTEGER);
    }

    public static void setStack(LivingEntity le, int s) {
        PersistentDataContainer data = le.getPersistentDataContainer();
        data.set(key_stack, PersistentDataType.INTEGER, s);
        updateName(le);
    }

    public static void addStack(LivingEntity le, int s) {
        PersistentDataContainer data = le.getPersistentDataContainer();
        // A missing key counts as 1, so adding 2 to an untouched mob stores 3.
        int total = data.getOrDefault(key_stack, PersistentDataType.INTEGER, 1) + s;
        data.set(key_stack, PersistentDataType.INTEGER, total);
        updateName(le);
    }

    public static void removeStack(LivingEntity le, int s) {
        PersistentDataContainer data = le.getPersistentDataContainer();
        int total = data.getOrDefault(key_stack, PersistentDataType.INTEGER, 1) - s;
        // Never stores less than 1: a stack of 2 minus 5 gives -3, which is stored as 1.
        data.set(key_stack, PersistentDataType.INTEGER, total <= 0 ? 1 : total);
        updateName(le);
    }

    /**
     * Runs one tick after the death. If the dead mob still passes isValid (ignoring its dead
     * state) and carried more than one, a new entity with the count minus one is spawned, so a
     * stack of 5 leaves one of 4.
     */
    public static void die(LivingEntity le) { new BukkitRunnable() { public void run() {
        if (!isValid(le, false)) return;
        int s = getStack(le);
        if (s - 1 <= 0) return;
        SpawningManager.newEntity(le, s - 1, true);
    }}.runTaskLater(Main.plugin, 1); }

    public static void unstackTamed(LivingEntity le) {
        if (!isValid(le)) return;
        // isNamed treats an empty name as no name, and hiding the name removes the stack label.
        setNullName(le);
        int s = getStack(le);
        clearStack(le);
        if (s - 1 <= 0) return;
        // A tamed mob from a stack of 4 stays single, and a new mob carries the other 3.
        SpawningManager.newEntity(le, s - 1);
    }

    public static void unstackDyed(LivingEntity le) {
        if (!isValid(le)) return;
        int s = getStack(le);
        // The dyed mob keeps 1 and is queued to join a matching stack. joinStack waits a tick, so
        // the remainder spawned below already exists when the join runs.
        setStack(le, 1);
        joinStack(le);
        if (s - 1 > 0) SpawningManager.newEntity(le, s - 1);
    }

    public static void unstackNamed(LivingEntity le) {
        if (!isValid(le)) return;
        int s = getStack(le);
        // Without the stack key the mob counts as named in isNamed, so with filter_named on it no
        // longer joins stacks.
        clearStack(le);
        le.setCustomNameVisible(false);
        if (s - 1 > 0) SpawningManager.newEntity(le, s - 1);
    }

    public static void unstackCharged(Creeper le) {
        if (!isValid(le)) return;
        // REJECT blocks repeated calls for the same creeper for 30 ticks after a split.
        if (REJECT.contains(le)) return;
        // The creeper is added to REJECT before setPowered, so a nested call made during the
        // change returns at the guard.
        reject(le, 30); le.setPowered(true);
        int s = getStack(le);
        setStack(le, 1);
        joinStack(le);
        if (s - 1 > 0) {
            LivingEntity ne = SpawningManager.newEntity(le, s - 1);
            ((Creeper) ne).setPowered(false);
            reject(ne, 30);
        }
    }

    // ===============================================
    // Stacking
    // ===============================================

    public static void joinStack(LivingEntity le) {
        if (!isStackingToggled()) return;
        // Deferred by one tick; the stacking toggle is checked when joinStack is called, not when
        // the task runs.
        new BukkitRunnable() { public void run() {
            join(le);
        }}.runTaskLater(Main.plugin, 1);
    }

    public static void joinStack(List<LivingEntity> list) {
        if (!isStackingToggled()) return;
        new BukkitRunnable() { public void run() {
            // One task joins the list in order, so each join sees the merges made by the earlier
            // ones. Entities removed by those merges report isDead, so isValid rejects them.
            for (LivingEntity le : list) join(le);
        }}.runTaskLater(Main.plugin, 1);
    }

    // ===============================================
    // Utilities
    // ===============================================

    private static boolean isStackingToggled() {
        return ConfigManager.stacking_toggle;
    }

    private static void join(LivingEntity le) {
        if (!isValid(le)) return;
        LivingEntity ne = getNear(le);
        if (ne == null) {
            // With no partner, the name is refreshed and a stack key is written if absent, so the
            // mob no longer counts as named. The mob is then handed to SpawningManager.addAsNew.
            updateName(le);
            if (!hasStack(le)) setStack(le, 1);
            SpawningManager.addAsNew(le);
            return;
        }
        int s = getStack(le);
        int o = getStack(ne);
        // With a limit l, k is the room left on le. If ne holds more than k, le is filled to l and
        // ne keeps o minus k; otherwise ne is merged into le. Example with l=64: s=60, o=10 gives
        // k=4, so le becomes 64 and ne 6; s=10, o=5 removes ne and le becomes 15.
        if (ConfigManager.stacking_limit_toggle) {
            int l = ConfigManager.stacking_limit_amount;
            // A le that is already full takes nothing more.
            if (l == s) return;
            int k = l - s;
            if (o > k) STACKER_OVER.stack(le, l, ne, o - k);
            else STACKER_INTO.stack(ne, o, le, s);
        } else {
            // Without a limit the larger stack survives: s=3, o=7 removes le and gives ne 10. On a
            // tie, le survives.
            if (s < o) STACKER_INTO.stack(le, s, ne, o);
            else STACKER_INTO.stack(ne, o, le, s);
        }
    }

    public static boolean isValid(LivingEntity le, boolean d) {
        // Passing false for d skips the dead check; die uses this because its entity is already
        // dead.
        if (d &&  le.isDead()) return false;
        if (!isValid(le.getType())) return false;
        if (ConfigManager.filter_tamed && le instanceof Tameable && ((Tameable) le).isTamed()) return false;
        if (ConfigManager.filter_leashed && le.isLeashed()) return false;
        if (ConfigManager.filter_named && isNamed(le)) return false;
        // With SPAWNER only marked mobs stack and with NON_SPAWNER only unmarked ones; ALL lets
        // both through.
        if (ConfigManager.stack_type == Events.StackType.SPAWNER && getStackType(le) == 0) return false;
        if (ConfigManager.stack_type == Events.StackType.NON_SPAWNER && getStackType(le) == 1) return false;
        return true;
    }

    public static boolean isValid(LivingEntity le) {
        return isValid(le, true);
    }

    private static boolean isValid(EntityType type) {
        // Players never stack, and neither does any type in the ignore list.
        return type != EntityType.PLAYER && !ConfigManager.IGNORE.contains(type);
    }

    private static boolean isNamed(LivingEntity le) {
        String name = le.getCustomName();
        // A custom name counts only on mobs without a stack key, since stacked mobs carry the
        // generated stack name.
        if (name == null || name.isEmpty() || hasStack(le)) return false;
        return true;
    }

    private static boolean isLimit(LivingEntity le) {
        // Stacks at or above the cap are skipped as partners.
        if (ConfigManager.stacking_limit_toggle && getStack(le) >= ConfigManager.stacking_limit_amount) return true;
        return false;
    }

    private static void updateName(LivingEntity le) {
        int stack = getStack(le);
        // Each flag only ever turns naming on: with name_visible off, a name that is already
        // visible is not hidden here.
        if (ConfigManager.name_toggle) le.setCustomName(LangManager.mob_name(le, stack));
        if (ConfigManager.name_visible) le.setCustomNameVisible(true);
    }

    private static void setNullName(LivingEntity le) {
        le.setCustomName("");
        le.setCustomNameVisible(false);
    }

    private static Predicate<LivingEntity> getFilter(LivingEntity le) {
        Predicate<LivingEntity> filter = e -> true;
        // Only one of the slime, sheep and creeper filters applies, checked in that order.
        // MagmaCube is a Slime subtype in the API, so the casts hold.
        if (ConfigManager.filter_slime_size && (le instanceof Slime || le instanceof MagmaCube)) filter = e -> (e instanceof Slime) && ((Slime) e).getSize() == ((Slime) le).getSize();
        else if (ConfigManager.filter_sheep_color && le instanceof Sheep) filter = e -> (e instanceof Sheep) && ((Sheep) e).getColor() == ((Sheep) le).getColor();
        else if (ConfigManager.filter_creeper_charge && le instanceof Creeper) filter = e -> (e instanceof Creeper) && ((Creeper) e).isPowered() == ((Creeper) le).isPowered();
        // Adds an age match for Ageable mobs on top of the chosen filter, so babies join only
        // babies and adults only adults.
        return ConfigManager.filter_baby && le instanceof Ageable ? filter.and(e -> ((Ageable) e).isAdult() == ((Ageable) le).isAdult()) : filter;
    }

    private static LivingEntity getNear(LivingEntity le) {
        Predicate<LivingEntity> filter = getFilter(le);
        // Scans every living entity in the world and returns the first match, not the nearest.
        for (LivingEntity e : le.getWorld().getLivingEntities()) {
            if (e.equals(le)) continue;
            if (e.isDead()) continue;
            if (e.getType() != le.getType()) continue;
            // Strict bound: with radius 16, a mob exactly 16 blocks away (distance squared 256) is
            // excluded.
            if (e.getLocation().distanceSquared(le.getLocation()) >= ConfigManager.radius_squared) continue;
            if (!isValid(e)) continue;
            if (!filter.test(e)) continue;
            if (isLimit(e)) continue;
            return e;
        }
        return null;
    }

    /**
     * Holds the entity in REJECT and removes it after t ticks; while it is present, unstackCharged
     * returns early for it.
     */
    private static void reject(LivingEntity le, int t) {
        REJECT.add(le);
        new BukkitRunnable() { public void run() {
            REJECT.remove(le);
        }}.runTaskLater(Main.plugin, t);
    }

}
