/*
 * Entry point of the Bukkit plugin. onEnable stores the instance in the static plugin field first,
 * because the managers it starts next read Main.plugin. It then initializes config, language,
 * events, entities and spawning in that order. Command execution and tab completion are passed
 * straight to CommandManager, and a metrics object is created at start-up.
 */
package mc.balzarian.mobbundle;

import java.util.List;

import mc.balzarian.mobbundle.entities.ConfigManager;
import mc.balzarian.mobbundle.entities.EntityManager;
import mc.balzarian.mobbundle.entities.Events;
import mc.balzarian.mobbundle.entities.SpawningManager;
import mc.balzarian.mobbundle.utils.CommandManager;
import mc.balzarian.mobbundle.utils.LangManager;
import mc.balzarian.mobbundle.utils.Utils;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    // General
    private static final double PLUGIN_VERSION = 2.5;

    // Server
    public static final String SERVER_VERSION = version();

    // Internal
    public static Plugin plugin;

    // ===============================================
    // Runtime
    // ===============================================

    public void onEnable() {
        // Must come first: ConfigManager.loadConfig and EntityManager.initialize both dereference
        // Main.plugin.
        plugin = this;
        // The callback ignores any non-numeric string and prints a console notice only when the
        // parsed value is greater than PLUGIN_VERSION, so "2.6" prints and "2.5" does not.
        Utils.check(81840, (string) -> {
            if (!Utils.isDouble(string)) return;
            double version = Double.parseDouble(string);
            if (version > PLUGIN_VERSION) {
                Bukkit.getConsoleSender().sendMessage("[MobBundle] A new version is available: v" + version + "! To download visit: https://www.spigotmc.org/resources/mobbundle.81840/");
            }
        });
        initializeMetrics();
        ConfigManager.initialize();
        LangManager.initialize();
        Events.initialize();
        EntityManager.initialize();
        SpawningManager.initialize();
    }

    // ===============================================
    // Commands
    // ===============================================

    public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
        CommandManager.onCommand(sender, command, label, arguments);
        // Always returns true, so the platform never falls back to printing the command's usage
        // text, whatever CommandManager did.
        return true; 
    }

    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] arguments) {
        return CommandManager.onTabComplete(sender, command, alias, arguments);
    }

    // ===============================================
    // Metrics
    // ===============================================

    private void initializeMetrics() {
        // Constructing the Metrics object is all that is done; the instance is not kept.
        new Metrics(this, 8729);
    }

    // ===============================================
    // Utilities
    // ===============================================

    private static String version() {
        // Takes the last dot-separated segment of the server implementation's package name, so a
        // package "a.b.c" yields "c". A name with no dot is returned whole, since lastIndexOf
        // gives -1 and the substring then starts at 0.
        String ver = Bukkit.getServer().getClass().getPackage().getName();
        return ver.substring(ver.lastIndexOf('.') + 1);
    }

}
