/*
 * Shared helpers: an asynchronous update check against a resource feed, parsing of numbers and
 * enum names that reports failure instead of throwing, and chat lines built on LangManager.prefix.
 * The enum helpers give null for a bad name, except getStackType, which falls back to ALL. The
 * message helpers need LangManager initialized first, or the prefix shows as null.
 */
package mc.balzarian.mobbundle.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import mc.balzarian.mobbundle.Main;
import mc.balzarian.mobbundle.entities.Events;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public final class Utils {

    // SpigotMC's update address, up to the resource id; -Dmobbundle.update-url points it elsewhere
    private static final String UPDATE_URL = System.getProperty("mobbundle.update-url", "https://api.spigotmc.org/legacy/update.php?resource=");

    // ===============================================
    // Updates
    // ===============================================

    public static void check(int resource, Consumer<String> consumer) {
        // The fetch runs on a Bukkit async worker, so the consumer is called there, not on the
        // server thread.
        Bukkit.getScheduler().runTaskAsynchronously(Main.plugin, () -> {
            try (InputStream in = new URL(UPDATE_URL + resource).openStream(); Scanner s = new Scanner(in)) {
                // Only the first whitespace-separated token of the reply is passed on; an empty
                // reply calls nothing.
                if (s.hasNext()) consumer.accept(s.next());
            }
            catch (IOException e) { Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "[MobBundle] " + ChatColor.DARK_RED + "Could not check for updates!"); }
        });
    }

    // ===============================================
    // Parsing
    // ===============================================

    public static boolean isDouble(String s) {
        try { Double.parseDouble(s); return true; }
        catch (NumberFormatException e) { return false; }
    }

    public static boolean isInteger(String s) {
        // Values past the int range, such as 3000000000, fail to parse and give false.
        try { Integer.parseInt(s); return true; }
        catch (NumberFormatException e) { return false; }
    }

    public static EntityType getEntityType(String s) {
        // The name must match the constant exactly: ZOMBIE gives the type, zombie gives null.
        return valueOf(EntityType.class, s);
    }

    public static boolean isEntityType(String s) {
        return getEntityType(s) != null;
    }

    public static Events.StackType getStackType(String s) {
        Events.StackType type = valueOf(Events.StackType.class, s);
        return type == null ? Events.StackType.ALL : type;
    }

    public static boolean isStackType(String s) {
        return valueOf(Events.StackType.class, s) != null;
    }

    private static <E extends Enum<E>> E valueOf(Class<E> c, String s) {
        // Enum.valueOf throws for an unknown name and for null; both end here as null.
        try { return Enum.valueOf(c, s); }
        catch (IllegalArgumentException | NullPointerException e) { return null; }
    }

    // ===============================================
    // Messages
    // ===============================================

    public static String help(Command c, String sub, String... options) {
        // For a command named mb, help(c, "set", "*amount", "type") gives /mb set <amount|type>: a
        // leading * is dropped from the shown option.
        String usage = "/" + c.getName() + (sub == null ? "" : " " + sub) + " <";
        for (int i = 0; i < options.length; i++)
            usage += (i > 0 ? "|" : "") + (options[i].startsWith("*") ? options[i].substring(1) : options[i]);
        return LangManager.prefix + ChatColor.YELLOW + usage + ">";
    }

    public static void info(Player p, String message, boolean sound) {
        p.sendMessage(LangManager.prefix + ChatColor.GREEN + message);
        if (sound) p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
    }

    public static void warning(Player p, String message) {
        p.sendMessage(LangManager.prefix + ChatColor.RED + message);
    }

}
