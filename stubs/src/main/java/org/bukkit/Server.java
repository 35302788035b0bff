// Stand-in for Bukkit: the server a plug-in runs in.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);

    List<World> getWorlds();

    BukkitScheduler getScheduler();

    boolean getOnlineMode();

    String getVersion();

    String getName();

    Collection<? extends Player> getOnlinePlayers();
}
