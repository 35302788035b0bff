/*
 * Loads message texts from lang.yml in the plug-in's data folder, adds built-in defaults and
 * converts & colour codes to chat colours. initialize must run first: it sets the file, loads it,
 * saves it so missing default keys reach disk, then update reloads it and recomputes the shared
 * prefix. Until then, lang and prefix are null.
 */
package mc.balzarian.mobbundle.utils;

import java.io.File;
import java.io.IOException;

import mc.balzarian.mobbundle.Main;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;

public final class LangManager {

    // Messages
    public static String prefix;

    // Internal
    private static FileConfiguration lang;
    private static File lf;

    // ===============================================
    // Initialization
    // ===============================================

    public static void initialize() {
        lf = new File(Main.plugin.getDataFolder(), "lang.yml");
        loadLang();
        // A failed save is swallowed; the defaults still hold in memory through copyDefaults.
        try { lang.save(lf); } catch (IOException e) {}
        update();
    }

    public static void update() {
        loadLang();
        updatePrefix();
    }

    public static void updatePrefix() {
        prefix = color(lang.getString("Prefix"));
    }

    // ===============================================
    // Messages
    // ===============================================

    public static String mob_name(LivingEntity le, int stack) {
        String name = "";
        // ENDER_DRAGON becomes Ender Dragon: each underscore-separated word keeps its first letter
        // and lowercases the rest.
        for (String w : le.getType().name().split("_"))
            name += (name.isEmpty() ? "" : " ") + w.charAt(0) + w.substring(1).toLowerCase();
        // With the default template, a stack of 5 zombies gives &e5x &fZombie before colouring.
        return color(lang.getString("Mob.Name").replace("%amount%", String.valueOf(stack)).replace("%mob%", name));
    }

    // ===============================================
    // Files
    // ===============================================

    private static void loadLang() {
        lang = YamlConfiguration.loadConfiguration(lf);
        lang.addDefault("Prefix", "&6[MobBundle] ");
        lang.addDefault("Mob.Name", "&e%amount%x &f%mob%");
        lang.options().copyDefaults(true);
    }

    // ===============================================
    // Utilities
    // ===============================================

    private static String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

}
