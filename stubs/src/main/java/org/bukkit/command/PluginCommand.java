/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command of plugin.yml; runs through its executor and tab completer. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, Plugin owner) {
        super(name);
        this.usage = usage;
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Throws with no executor set; the server falls back to the plug-in's own onCommand.
        if (!owner.isEnabled() || executor == null) {
            throw new IllegalStateException("Cannot execute command '" + label + "': plug-in " + owner.getName() + " is disabled or set no executor");
        }
        boolean ok = executor.onCommand(sender, this, label, args);
        if (!ok && usage != null) sender.sendMessage(usage.replace("<command>", label));
        return ok;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> list = completer == null || !owner.isEnabled() ? null : completer.onTabComplete(sender, this, alias, args);
        return list == null ? List.of() : list;
    }
}
