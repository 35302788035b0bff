// Stand-in for a Minecraft server: loads the plug-in, keeps one world with its mobs, ticks its tasks and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Tameable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.CreeperPowerEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.SheepDyeWoolEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class Host implements Server, World, PluginManager, BukkitScheduler {
    private final File plugins;
    private final PrintStream out;
    private final ConsoleCommandSender console = m -> print("console: " + m);
    private final Map<Integer, Mob> mobs = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Player player;
    private JavaPlugin plugin;
    private volatile long now;
    private int ids;

    public Host(File plugins, PrintStream out) {
        this.plugins = plugins;
        this.out = out;
        Mob p = new Mob(this, 0, EntityType.PLAYER, new Location(0, 0, 0));
        p.props.put("inventory", new PlayerInventory());
        player = (Player) p.entity;
    }

    public static void main(String[] args) throws Exception {
        Host h = new Host(new File("plugins"), System.out);
        h.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = in.readLine()) != null && !l.trim().equals("stop");)
            h.run(l);
        h.plugin.setEnabled(false);
        System.exit(0);
    }

    // Reads plugin.yml from the class path, sets the server, then loads and enables the main class
    public void load() throws Exception {
        Map<String, Object> yml;
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        Bukkit.setServer(this);
        Object cmds = yml.get("commands");
        if (cmds instanceof Map)
            for (Object k : ((Map<?, ?>) cmds).keySet())
                commands.put(k.toString(), new PluginCommand(k.toString()));
        String name = (String) yml.get("name"), version = String.valueOf(yml.get("version"));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new PluginDescriptionFile(name, version), new File(plugins, name));
        plugin.setEnabled(true);
        print("Enabled " + name + " v" + version);
    }

    // ===============================================
    // Console
    // ===============================================

    public void run(String line) {
        String[] a = line.trim().split(" ");
        try {
            if (a[0].startsWith("/")) {
                PluginCommand c = command(a[0].substring(1));
                plugin.onCommand(player, c, c.getName(), Arrays.copyOfRange(a, 1, a.length));
                return;
            }
            switch (a[0]) {
            case "tab": {
                String[] t = line.replaceFirst("^\\s*tab\\s+/?", "").split(" ", -1);
                PluginCommand c = command(t[0]);
                print("tab: " + plugin.onTabComplete(player, c, c.getName(), Arrays.copyOfRange(t, 1, t.length)));
                break;
            }
            case "spawn": {
                EntityType t = EntityType.valueOf(a[1].toUpperCase());
                int n = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                double x = a.length > 3 ? Double.parseDouble(a[3]) : 0;
                SpawnReason r = a.length > 4 && a[4].equals("spawner") ? SpawnReason.SPAWNER : SpawnReason.NATURAL;
                StringBuilder b = new StringBuilder("spawned");
                for (int i = 0; i < n; i++)
                    b.append(' ').append(spawn(new Location(x, 0, 0), t, r).id);
                print(b.toString());
                break;
            }
            case "set": {
                Mob m = Mob.of(mob(a[1], Entity.class));
                String p = a[2].equals("name") ? "customName" : a[2], v = rest(a, 3);
                Object old = m.props.get(p);
                if (old == null && !p.equals("customName"))
                    throw new IllegalArgumentException("unknown property: " + a[2]);
                m.props.put(p, old instanceof Integer ? Integer.valueOf(v) : old instanceof Boolean ? Boolean.valueOf(v)
                        : old instanceof DyeColor ? DyeColor.valueOf(v.toUpperCase()) : v);
                break;
            }
            case "tick":
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--)
                    tick();
                break;
            case "list":
                for (Mob m : new ArrayList<>(mobs.values()))
                    print(m.toString());
                break;
            case "kill": {
                LivingEntity le = mob(a[1], LivingEntity.class);
                HandlerList.call(new EntityDeathEvent(le));
                le.remove();
                break;
            }
            case "tame": {
                Tameable t = mob(a[1], Tameable.class);
                HandlerList.call(new EntityTameEvent(t));
                Mob.of(t).props.put("tamed", true);
                break;
            }
            case "dye": {
                Sheep s = mob(a[1], Sheep.class);
                DyeColor c = DyeColor.valueOf(a[2].toUpperCase());
                HandlerList.call(new SheepDyeWoolEvent(s));
                s.setColor(c);
                break;
            }
            case "nametag": {
                LivingEntity le = mob(a[1], LivingEntity.class);
                ItemStack item = new ItemStack(1);
                ItemMeta meta = new ItemMeta();
                meta.setDisplayName(rest(a, 2));
                item.setItemMeta(meta);
                player.getInventory().setItem(EquipmentSlot.HAND, item);
                HandlerList.call(new PlayerInteractEntityEvent(player, le, EquipmentSlot.HAND));
                le.setCustomName(rest(a, 2));
                break;
            }
            case "lightning": {
                Creeper c = mob(a[1], Creeper.class);
                LightningStrike l = (LightningStrike) spawn(c.getLocation(), EntityType.LIGHTNING, null).entity;
                if (!HandlerList.call(new CreeperPowerEvent(c, l)).isCancelled())
                    c.setPowered(true);
                break;
            }
            case "attack":
                print("damage " + HandlerList.call(new EntityDamageByEntityEvent(mob(a[1], LivingEntity.class), Double.parseDouble(a[2]))).getDamage());
                break;
            case "drop": {
                LivingEntity le = mob(a[1], LivingEntity.class);
                Item item = (Item) spawn(le.getLocation(), EntityType.DROPPED_ITEM, null).entity;
                item.setItemStack(new ItemStack(Integer.parseInt(a[2])));
                HandlerList.call(new EntityDropItemEvent(le, item));
                print("dropped " + item.getItemStack().getAmount());
                break;
            }
            default:
                print("unknown line: " + line);
            }
        } catch (RuntimeException e) {
            print(e instanceof ArrayIndexOutOfBoundsException ? "missing words: " + line : "error: " + e.getMessage());
        }
    }

    private PluginCommand command(String name) {
        PluginCommand c = commands.get(name.toLowerCase());
        if (c == null)
            throw new IllegalArgumentException("unknown command: " + name);
        return c;
    }

    private <T> T mob(String id, Class<T> kind) {
        Mob m = mobs.get(Integer.valueOf(id));
        if (m == null || !kind.isInstance(m.entity))
            throw new IllegalArgumentException("no " + kind.getSimpleName() + " with id " + id);
        return kind.cast(m.entity);
    }

    private static String rest(String[] a, int from) {
        return String.join(" ", Arrays.copyOfRange(a, from, a.length));
    }

    // Living mobs join the world; a reason announces them with a CreatureSpawnEvent
    private Mob spawn(Location loc, EntityType type, SpawnReason reason) {
        Mob m = new Mob(this, ++ids, type, loc);
        if (m.entity instanceof LivingEntity)
            mobs.put(m.id, m);
        if (reason != null)
            HandlerList.call(new CreatureSpawnEvent((LivingEntity) m.entity, reason));
        return m;
    }

    void remove(int id) {
        mobs.remove(id);
    }

    synchronized void print(String s) {
        out.println(s.replaceAll("\u00a7.", ""));
    }

    // Runs each task that is due, then keeps the repeating ones for their next period
    private void tick() {
        now++;
        for (Task t : tasks) {
            if (t.cancelled || t.due > now)
                continue;
            try {
                t.task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (t.period > 0)
                t.due += t.period;
            else
                t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }

    // ===============================================
    // Server
    // ===============================================

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        // Looks up the exact plugin.yml name only, so an alias or a different case gives null;
        // Bukkit's command map also resolves those.
        return commands.get(name);
    }

    @Override
    public List<World> getWorlds() {
        return Collections.singletonList(this);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public boolean getOnlineMode() {
        // Always false here; Bukkit reports the server's online-mode setting.
        return false;
    }

    @Override
    public String getVersion() {
        // A fixed text here, whereas Bukkit reports the running server's own version.
        return "stand-in (MC: 1.16.5)";
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // Always the one built-in player, whereas Bukkit lists only players actually connected,
        // possibly none.
        return Collections.singletonList(player);
    }

    // ===============================================
    // World, plug-in manager and scheduler
    // ===============================================

    @Override
    public List<LivingEntity> getLivingEntities() {
        // The built-in player is never put in mobs, so it is left out, whereas a Bukkit world
        // includes its players among its living entities.
        List<LivingEntity> l = new ArrayList<>();
        for (Mob m : mobs.values())
            l.add((LivingEntity) m.entity);
        return l;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type, SpawnReason.CUSTOM).entity;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored: handlers go into the one shared list with no check that
        // the plugin is enabled, unlike Bukkit.
        HandlerList.register(listener);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of zero or less runs the task only once here; Bukkit turns a zero period into
        // one tick, so such a task repeats every tick.
        Task t = new Task(task, now + Math.max(delay, 1), period);
        tasks.add(t);
        return t;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Each call starts its own daemon thread at once and returns a task not tied to it, so
        // cancel has no effect; Bukkit runs async tasks from a pool, and a cancel before they
        // start stops them.
        Thread th = new Thread(task, plugin.getName() + " async");
        th.setDaemon(true);
        th.start();
        return new Task(task, 0, 0);
    }

    private static final class Task implements BukkitTask {
        final Runnable task;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Runnable task, long due, long period) {
            this.task = task;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
