// Stand-in for a Minecraft server's entity: one proxy over its type's interfaces, keeping its properties by name.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Tameable;
import org.bukkit.persistence.PersistentDataContainer;

final class Mob implements InvocationHandler {
    // What a new mob of each kind is: adult, size 1, white, unpowered, untamed, unleashed, unnamed
    private static final Object[][] DEFAULTS = { { LivingEntity.class, "customNameVisible", false },
            { LivingEntity.class, "leashed", false }, { Ageable.class, "adult", true }, { Slime.class, "size", 1 },
            { Sheep.class, "color", DyeColor.WHITE }, { Creeper.class, "powered", false }, { Tameable.class, "tamed", false } };

    final int id;
    final Entity entity;
    final Map<String, Object> props = new LinkedHashMap<>();
    private final Host host;
    private final EntityType type;
    private final Location loc;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private boolean dead;

    Mob(Host host, int id, EntityType type, Location loc) {
        this.host = host;
        this.id = id;
        this.type = type;
        this.loc = loc;
        entity = (Entity) Proxy.newProxyInstance(Mob.class.getClassLoader(), new Class<?>[] { kind(type) }, this);
        for (Object[] d : DEFAULTS)
            if (((Class<?>) d[0]).isInstance(entity))
                props.put((String) d[1], d[2]);
    }

    static Mob of(Entity e) {
        return (Mob) Proxy.getInvocationHandler(e);
    }

    private static Class<?> kind(EntityType t) {
        switch (t) {
        case SHEEP: return Sheep.class;
        case CHICKEN: return Chicken.class;
        case CREEPER: return Creeper.class;
        case SLIME: return Slime.class;
        case MAGMA_CUBE: return MagmaCube.class;
        // A wolf proxy implements only Tameable, and a cow, pig or zombie only Ageable, unlike
        // Bukkit, where each of them has its own entity interface.
        case WOLF: return Tameable.class;
        case COW: case PIG: case ZOMBIE: return Ageable.class;
        case PLAYER: return Player.class;
        case DROPPED_ITEM: return Item.class;
        case LIGHTNING: return LightningStrike.class;
        default: return LivingEntity.class;
        }
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) {
        String n = m.getName();
        switch (n) {
        case "equals": return proxy == a[0];
        case "hashCode": return id;
        case "toString": return type + " " + id;
        case "getType": return type;
        case "getWorld": return host;
        case "getLocation": return loc;
        case "getPersistentDataContainer": return data;
        case "isDead": return dead;
        case "remove":
            dead = true;
            host.remove(id);
            return null;
        case "setAdult":
        case "setBaby":
            props.put("adult", n.equals("setAdult"));
            return null;
        case "sendMessage":
            host.print("player: " + a[0]);
            return null;
        case "playSound":
            host.print("sound: " + a[1]);
            return null;
        default:
        }
        // Any other setter only records its first argument, e.g. setSize(3) stores size=3;
        // Bukkit's setters act on the live entity and may validate.
        if (n.startsWith("set")) {
            props.put(prop(n.substring(3)), a[0]);
            return null;
        }
        // A getter with nothing stored returns null, so one with a primitive return type, such as
        // getHealth, throws NullPointerException from the proxy; Bukkit answers from the real
        // entity.
        return props.get(prop(n.substring(n.startsWith("is") ? 2 : 3)));
    }

    private static String prop(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // A line of the console's list
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(id + " " + type + " x=" + loc.getX());
        Object name = props.get("customName");
        b.append(name == null ? " unnamed" : " \"" + name + "\"").append((Boolean) props.get("customNameVisible") ? " shown" : " hidden");
        props.forEach((k, v) -> {
            if (!k.startsWith("customName"))
                b.append(' ').append(k).append('=').append(v);
        });
        return b.append(' ').append(data).toString().trim();
    }
}
