// Stand-in for Bukkit: a command that a plug-in's plugin.yml declares.
package org.bukkit.command;

public final class PluginCommand extends Command {
    public PluginCommand(String name) {
        super(name);
    }
}
